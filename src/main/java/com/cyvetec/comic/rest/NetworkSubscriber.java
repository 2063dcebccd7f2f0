/*
 * Turns Retrofit's two callbacks into a body-or-error pair. A non-2xx reply is wrapped in an
 * HttpException and a transport failure is passed on as it is; both go to onError, which by
 * default only logs.
 */
package com.cyvetec.comic.rest;

import com.cyvetec.comic.util.LogUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Retrofit callback that gets either the body of an HTTP 2xx reply or the error.
 */
public abstract class NetworkSubscriber<T> implements Callback<T> {

    private static final String TAG = "NetworkSubscriber";

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            // The body can still be null on a 2xx reply, as with a 204.
            onResponse(response.body());
        } else {
            onError(new HttpException(response));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onError(t);
    }

    public abstract void onResponse(T result);

    public void onError(Throwable e) {
        LogUtil.logWithTag(TAG, "error " + e);
    }
}
