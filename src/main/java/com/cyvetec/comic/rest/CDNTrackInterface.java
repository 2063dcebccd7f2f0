/*
 * Declares one Retrofit GET to cdnget whose data query value is sent pre-encoded, so Retrofit
 * won't escape it.
 */
package com.cyvetec.comic.rest;

import com.cyvetec.comic.rest.model.API.EmptyDataResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CDNTrackInterface {

    @GET("cdnget")
    Call<EmptyDataResponse> postCDNData (@Query(value = "data", encoded = true) String data);
}
