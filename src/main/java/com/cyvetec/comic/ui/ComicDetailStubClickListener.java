/*
 * Receives action-bar stub taps on the comic detail page and acts on the stub index alone. Any
 * index other than 1 or 2 does nothing.
 */
package com.cyvetec.comic.ui;

import com.cyvetec.comic.R;
import com.cyvetec.comic.business.tracker.ComicPageTracker;
import com.cyvetec.comic.ui.view.ActionBar;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.UIUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * Stub 1 (the title) scrolls the list back to the top. Stub 2 opens the topic detail.
 */
class ComicDetailStubClickListener implements ActionBar.OnStubClickListener {
    final ComicDetailActivity activity;

    ComicDetailStubClickListener(ComicDetailActivity comicDetailActivity) {
        this.activity = comicDetailActivity;
    }

    @Override
    public void onStubClick(int i) {
        if (i == 1) {
            if (this.activity.recyclerView != null) {
                // The list may not exist yet.
                this.activity.recyclerView.smoothScrollToPosition(0);
            }
        } else if (i == 2) {
            // Opening the topic records tracking and an analytics event first, then opens the
            // topic. Unlike the recyclerView branch above, comicDetail is read here with no null
            // check, so this path expects the detail to be set.
            ComicPageTracker.trackReadTopic(this.activity.comicDetail, 0, UIUtil.getString(R.string.comic_detail_header_topic));
            MobclickAgent.onEvent(this.activity, "Cartoon Detail_topic detail entrance");
            CommonUtil.openTopicDetailParcel(this.activity, this.activity.comicDetail.getTopic());
        }
    }
}
