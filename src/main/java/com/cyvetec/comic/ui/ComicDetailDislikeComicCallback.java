/*
 * Handles the reply to an un-like request for the comic. On success it clears the liked flag on
 * the activity's comic detail, lowers the like count by one and tells likeListener. On failure,
 * while the activity is alive, it shows a cancel-like failure message and passes on to
 * RetrofitErrorUtil.
 */
package com.cyvetec.comic.ui;

import com.cyvetec.comic.R;
import com.cyvetec.comic.rest.model.LikeComicResult;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ComicDetailDislikeComicCallback implements Callback<LikeComicResult> {
    final ComicDetailActivity activity;

    ComicDetailDislikeComicCallback(ComicDetailActivity comicDetailActivity) {
        this.activity = comicDetailActivity;
    }

    @Override
    public void onResponse(Call<LikeComicResult> call, Response<LikeComicResult> response) {
        if (!Utility.isActivityGone(this.activity) && !RetrofitErrorUtil.handleResponseError(this.activity, response)) {
            this.activity.comicDetail.setIs_liked(false);
            // The count is adjusted locally rather than fetched again. For example, 12 likes
            // become 11.
            this.activity.comicDetail.setLikes_count(this.activity.comicDetail.getLikes_count() - 1);
            // The like listener is the one the adapter binds, so the adapter shows the unlike.
            if (this.activity.likeListener != null) {
                this.activity.likeListener.onLikeChanged(false);
            }
        }
    }

    @Override
    public void onFailure(Call<LikeComicResult> call, Throwable t) {
        if (!Utility.isActivityGone(this.activity)) {
            this.activity.showMessage(UIUtil.getString(R.string.cancel_like_failure));
            RetrofitErrorUtil.handleFailure(this.activity);
        }
    }
}
