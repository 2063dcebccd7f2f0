/*
 * Handles the reply to a like request for a comment. A successful response shows a short
 * confirming toast, and a network failure goes to RetrofitErrorUtil. Both paths are skipped once
 * the activity is gone, and no comment data is updated locally.
 */
package com.cyvetec.comic.ui;

import android.widget.Toast;

import com.cyvetec.comic.R;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ComicDetailLikeCommentCallback implements Callback<EmptyDataResponse> {
    final ComicDetailActivity activity;

    ComicDetailLikeCommentCallback(ComicDetailActivity comicDetailActivity) {
        this.activity = comicDetailActivity;
    }

    @Override
    public void onResponse(Call<EmptyDataResponse> call, Response<EmptyDataResponse> response) {
        if (!Utility.isActivityGone(this.activity) && response != null && !RetrofitErrorUtil.handleResponseError(this.activity, response)) {
            // Duration 0 is Toast.LENGTH_SHORT.
            Toast.makeText(this.activity, R.string.comment_like_success, 0).show();
        }
    }

    @Override
    public void onFailure(Call<EmptyDataResponse> call, Throwable t) {
        if (!Utility.isActivityGone(this.activity)) {
            RetrofitErrorUtil.handleFailure(this.activity);
        }
    }
}
