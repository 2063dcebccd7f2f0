package com.cyvetec.comic.rest;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.rest.model.BaseModel;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.RetrofitErrorUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback split into success and failure. A reply is a success when its HTTP status is
 * 2xx and, for a model body, its envelope code is ERROR_NONE.code.
 */
public abstract class RCallback<T> implements Callback<T> {

    private static final String TAG = "RCallback";

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        T body = response.body();
        if (!response.isSuccessful()) {
            failure(new KKResponseError(response.code()));
        } else if (body instanceof BaseModel && RetrofitErrorUtil.hasError((BaseModel) body)) {
            failure(new KKResponseError(((BaseModel) body).internalCode));
        } else {
            success(body, new KKResponse(response.code(), call.request().url().toString()));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        failure(new KKResponseError(0, KKMHApp.getInstance().getString(R.string.error_network)));
    }

    public abstract void success(T result, KKResponse response);

    public void failure(KKResponseError error) {
        LogUtil.logWithTag(TAG, "failure " + error.getCode() + " " + error.getErrorMessage());
    }
}
