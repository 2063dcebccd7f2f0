/*
 * Carries out the actions of the topic description row: like, comment, favourite, share, and
 * moving to the previous or next comic. Most log an analytics event and call back into the
 * activity. Previous and next also track the move and open another comic detail screen, or show a
 * first- or last-comic toast when there is no such comic.
 */
package com.cyvetec.comic.ui;

import com.cyvetec.comic.R;
import com.cyvetec.comic.business.comic.ComicDetailManager;
import com.cyvetec.comic.business.tracker.ComicPageTracker;
import com.cyvetec.comic.ui.adapter.ComicDetailAdapter;
import com.cyvetec.comic.util.UIUtil;
import com.umeng.analytics.MobclickAgent;

class ComicDetailTopicDescriptionClickListener implements ComicDetailAdapter.TopicDescriptionViewHolderClickListener {
    final ComicDetailActivity activity;

    ComicDetailTopicDescriptionClickListener(ComicDetailActivity comicDetailActivity) {
        this.activity = comicDetailActivity;
    }

    @Override
    public void onLikeClick() {
        MobclickAgent.onEvent(this.activity, "Cartoon Detail_like");
        this.activity.toggleLike();
    }

    @Override
    public void onCommentClick() {
        MobclickAgent.onEvent(this.activity, "cartoon_detail_post");
        // If focus moves to the comment box, ComicDetailFocusChangeListener animates comment mode
        // in.
        this.activity.requestViewFocus(this.activity.mCommentEdit);
    }

    @Override
    public void onFavouriteClick() {
        // No analytics event is logged here. The favourite toggle gets the current comic detail
        // and the activity's favListener.
        ComicDetailManager.toggleFavourite(this.activity, this.activity.comicDetail, this.activity.favListener);
    }

    @Override
    public void onShareClick() {
        MobclickAgent.onEvent(this.activity, "cartoon_detail_share");
        this.activity.share();
    }

    @Override
    public void onPreviousClick() {
        MobclickAgent.onEvent(this.activity, "cartoon_detail_previousl_page");
        // A previous comic ID of 0 means there is no earlier comic, so the first-comic toast shows
        // instead.
        if (this.activity.comicDetail.getPrevious_comic_id() != 0) {
            ComicPageTracker.trackLastComic(this.activity.comicDetail);
            // Previous uses launchFromTopicInternal and next uses launchWithResponse, which also
            // takes detailCache. Both pass the topic ID, the current comic's title,
            // skipTopPosition and fromTopicHistory.
            ComicDetailActivity.launchFromTopicInternal(this.activity, this.activity.topicId, this.activity.comicDetail.getPrevious_comic_id(), this.activity.comicDetail.getTitle(), this.activity.skipTopPosition, this.activity.fromTopicHistory);
            return;
        }
        UIUtil.showToast(this.activity, R.string.first_comic);
    }

    @Override
    public void onNextClick() {
        MobclickAgent.onEvent(this.activity, "cartoon_detail_next_page");
        // An ID of 0 again means there is no neighbour, which here brings the last-comic toast.
        if (this.activity.comicDetail.getNext_comic_id() != 0) {
            ComicPageTracker.trackNextComic(this.activity.comicDetail);
            ComicDetailActivity.launchWithResponse(this.activity, this.activity.topicId, this.activity.comicDetail.getNext_comic_id(), this.activity.comicDetail.getTitle(), this.activity.skipTopPosition, this.activity.fromTopicHistory, this.activity.detailCache);
            return;
        }
        UIUtil.showToast(this.activity, R.string.last_comic);
    }
}
