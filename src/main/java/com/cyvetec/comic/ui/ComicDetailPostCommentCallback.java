/*
 * Handles the reply to posting a comment from the comic detail screen. While the activity is
 * alive, both paths first re-enable the send control. A successful response with a body logs an
 * analytics event, shows a success toast, and empties and unfocuses the comment box. It then
 * broadcasts the new comment with the comic ID through NotifyManager. Failures are reported
 * through RetrofitErrorUtil using the application instance rather than the activity.
 */
package com.cyvetec.comic.ui;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.manager.NotifyManager;
import com.cyvetec.comic.manager.NotifyObject;
import com.cyvetec.comic.rest.model.API.PostCommentResponse;
import com.cyvetec.comic.rest.model.Comment;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.Utility;
import com.umeng.analytics.MobclickAgent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ComicDetailPostCommentCallback implements Callback<PostCommentResponse> {
    final ComicDetailActivity activity;

    ComicDetailPostCommentCallback(ComicDetailActivity comicDetailActivity) {
        this.activity = comicDetailActivity;
    }

    @Override
    public void onResponse(Call<PostCommentResponse> call, Response<PostCommentResponse> response) {
        if (!Utility.isActivityGone(this.activity)) {
            // The send control is re-enabled before the response is checked, so an error reply
            // still leaves it usable.
            this.activity.mSendLayout.setEnabled(true);
            if (response != null) {
                PostCommentResponse postCommentResponse = response.body();
                // Both must hold: handleResponseError returns false and the body is not null.
                // Otherwise the text stays in the box.
                if (!RetrofitErrorUtil.handleResponseError(this.activity, response) && postCommentResponse != null) {
                    MobclickAgent.onEvent(this.activity, "cartoon_detail_post_success");
                    UIUtil.showToast(KKMHApp.getInstance(), UIUtil.getString(R.string.comment_sucess));
                    this.activity.mCommentEdit.setText("");
                    this.activity.clearViewFocus(this.activity.mCommentEdit);
                    Comment comment = postCommentResponse.getComment();
                    // The comic ID goes under the key "topicId" and the posted comment under
                    // "obj1", with type TYPE_COMMENT_COUNT_CHANGE.
                    NotifyManager.getInstance().sendNotify(NotifyManager.TYPE_COMMENT_COUNT_CHANGE,
                            new NotifyObject().putArg("topicId", this.activity.comicId).putArg("obj1", comment));
                }
            }
        }
    }

    @Override
    public void onFailure(Call<PostCommentResponse> call, Throwable t) {
        if (!Utility.isActivityGone(this.activity)) {
            this.activity.mSendLayout.setEnabled(true);
            RetrofitErrorUtil.handleFailure(KKMHApp.getInstance());
        }
    }
}
