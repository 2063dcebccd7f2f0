package com.cyvetec.comic.rest;

import com.google.gson.JsonObject;
import com.cyvetec.comic.rest.model.BaseResponseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback for calls whose data is read as plain JSON. Either the model or the exception
 * is null.
 */
public abstract class JsonCallback implements Callback<JsonObject> {

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        if (response.isSuccessful() && response.body() != null) {
            onResponse(new BaseResponseModel(response.body()), null);
        } else {
            onResponse(null, new KKRestException(response.code(), response.message()));
        }
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        onResponse(null, new KKRestException(t));
    }

    public abstract void onResponse(BaseResponseModel model, KKRestException exception);
}
