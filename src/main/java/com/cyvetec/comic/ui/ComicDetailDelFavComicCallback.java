/*
 * Handles the reply to a request that removes the comic from favourites. On success, while the
 * activity is alive, it shows a success message, clears the comic's favourite flag and refreshes
 * the adapter's favourite state. On network failure it shows a failure message and passes on to
 * RetrofitErrorUtil.
 */
package com.cyvetec.comic.ui;

import com.cyvetec.comic.R;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ComicDetailDelFavComicCallback implements Callback<EmptyDataResponse> {
    final ComicDetailActivity activity;

    ComicDetailDelFavComicCallback(ComicDetailActivity comicDetailActivity) {
        this.activity = comicDetailActivity;
    }

    @Override
    public void onResponse(Call<EmptyDataResponse> call, Response<EmptyDataResponse> response) {
        // Checked in order: the activity is still alive, a response exists, and
        // handleResponseError returns false. Only then is local state changed.
        if (!Utility.isActivityGone(this.activity) && response != null && !RetrofitErrorUtil.handleResponseError(this.activity, response)) {
            this.activity.showMessage(UIUtil.getString(R.string.unsubscribe_success));
            this.activity.comicDetail.setIs_favourite(false);
            this.activity.adapter.refreshFavouriteState();
        }
    }

    @Override
    public void onFailure(Call<EmptyDataResponse> call, Throwable t) {
        if (!Utility.isActivityGone(this.activity)) {
            this.activity.showMessage(UIUtil.getString(R.string.unsubscribe_failure));
            RetrofitErrorUtil.handleFailure(this.activity);
        }
    }
}
