/*
 * Routes clicks on the comic detail screen's views to activity actions, choosing by view ID. Each
 * of the three page-guide areas first hides the guide overlay, then scrolls to the top, toggles
 * the action bar, or checks for the bottom. The bottom-bar buttons log analytics events and then
 * share, open the comment list or send a comment. Every branch returns right after its action, and
 * unknown IDs do nothing.
 */
package com.cyvetec.comic.ui;

import android.view.View;

import com.cyvetec.comic.R;
import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.entity.ReadAllComicCommentsModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.umeng.analytics.MobclickAgent;

class ComicDetailClickListener implements View.OnClickListener {
    final ComicDetailActivity activity;

    ComicDetailClickListener(ComicDetailActivity comicDetailActivity) {
        this.activity = comicDetailActivity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_comic_page_guide_top_area:
                // 8 is View.GONE, so any tap on the guide overlay removes it before that area's
                // own action runs.
                this.activity.mLayoutComicPageGuide.setVisibility(8);
                this.activity.scrollToTop();
                return;
            case R.id.layout_comic_page_guide_middle_area:
                this.activity.mLayoutComicPageGuide.setVisibility(8);
                // Works as a toggle: a hidden action bar is shown and a visible one is hidden.
                if (this.activity.isActionBarHidden()) {
                    this.activity.showActionBar();
                    return;
                } else {
                    this.activity.hideActionBar();
                    return;
                }
            case R.id.layout_comic_page_guide_bottom_area:
                this.activity.mLayoutComicPageGuide.setVisibility(8);
                this.activity.checkNearBottom();
                return;
            case R.id.bg_comment:
                // Tapping the dimmed comment background takes focus off the comment box. When
                // focus changes, ComicDetailFocusChangeListener animates comment mode out.
                this.activity.clearViewFocus(this.activity.mCommentEdit);
                return;
            case R.id.comment_share:
                MobclickAgent.onEvent(this.activity, "Cartoon Detail_bottom bar_share");
                this.activity.share();
                return;
            case R.id.comment_count_layout:
                ReadAllComicCommentsModel readAllComicCommentsModel = (ReadAllComicCommentsModel) KKTrackAgent.getInstance().getModel(EventType.ReadAllComicComments);
                readAllComicCommentsModel.TriggerPage = "ComicPage";
                readAllComicCommentsModel.TriggerItem = 0;
                // The activity's comicId is written first so the event has an ID before comic
                // detail loads. Once detail exists, it is overwritten by the detail's own ID.
                readAllComicCommentsModel.ComicID = this.activity.comicId;
                if (this.activity.comicDetail != null) {
                    readAllComicCommentsModel.ComicID = this.activity.comicDetail.getId();
                    readAllComicCommentsModel.ComicName = this.activity.comicDetail.getTitle();
                    readAllComicCommentsModel.ComicOrderNumber = this.activity.comicDetail.getSerial_no();
                    // Author ID and nickname are filled only when both the topic and its user
                    // exist.
                    if (!(this.activity.comicDetail.getTopic() == null || this.activity.comicDetail.getTopic().getUser() == null)) {
                        readAllComicCommentsModel.AuthorID = this.activity.comicDetail.getTopic().getUser().getId();
                        readAllComicCommentsModel.NickName = this.activity.comicDetail.getTopic().getUser().getNickname();
                    }
                    readAllComicCommentsModel.LikeNumber = this.activity.comicDetail.getLikes_count();
                    readAllComicCommentsModel.CommentNumber = this.activity.comicDetail.getComments_count();
                }
                MobclickAgent.onEvent(this.activity, "Cartoon Detail_bottom bar_comment");
                // The tracking model is filled before the comment list opens.
                this.activity.openCommentList();
                return;
            case R.id.comment_send_layout:
                MobclickAgent.onEvent(this.activity, "cartoon_detail_bottom_bar_post");
                this.activity.sendComment();
                return;
            default:
                return;
        }
    }
}
