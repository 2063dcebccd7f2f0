package com.cyvetec.comic.rest;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import okhttp3.Headers;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback that hands the body on in one call. onSuccess gets each HTTP 2xx reply with
 * its headers; onComplete gets every outcome, with a null error for a 2xx reply.
 */
public abstract class KKCallback<T> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            Headers headers = response.headers();
            Header[] result = new Header[headers.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = new BasicHeader(headers.name(i), headers.value(i));
            }
            onSuccess(response.body(), result);
            onComplete(response.body(), null);
        } else {
            onComplete(null, new KKAPIError(response.code(), response.message()));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onComplete(null, new KKAPIError(0, String.valueOf(t)));
    }

    public void onSuccess(T result, Header[] headers) {
    }

    public void onComplete(T result, KKAPIError error) {
    }
}
