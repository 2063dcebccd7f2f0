/*
 * Singleton facade over PayInterface. Each public method builds the matching Retrofit call,
 * wrapping values as text parts through toRequestBody where the endpoint is multipart, and
 * enqueues it so the result reaches the caller's Callback asynchronously. The base URL is fixed
 * once, when the single instance is built, from the staging flag and then the server override.
 */
package com.cyvetec.comic.rest;

import com.cyvetec.comic.rest.model.API.AutoPayTopicsResponse;
import com.cyvetec.comic.rest.model.API.ComicPayInfoResponse;
import com.cyvetec.comic.rest.model.API.ComicPayResultResponse;
import com.cyvetec.comic.rest.model.API.CrabKKCoinResponse;
import com.cyvetec.comic.rest.model.API.CreatePayOrderResponse;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
import com.cyvetec.comic.rest.model.API.GrabKKCoinResultResponse;
import com.cyvetec.comic.rest.model.API.PayedTopicsResponse;
import com.cyvetec.comic.rest.model.API.QueryPayOrderResponse;
import com.cyvetec.comic.rest.model.API.ReChargesResponse;
import com.cyvetec.comic.rest.model.API.WalletResponse;
import com.cyvetec.comic.util.NetWorkUtil;

import retrofit2.Call;
import retrofit2.Callback;

public class PayRestClient extends BaseRestClient {

    /**
     * Lazy holder: the instance, with its Retrofit client and base URL, is built on the first
     * call, and class initialisation makes that happen once even under concurrent calls.
     */
    public static PayRestClient getInstance() {
        return SingletonInstance.instance;
    }

    private PayInterface api;

    /**
     * Writes the static baseUrl shared with other BaseRestClient subclasses. isStaging is read
     * only here, so changing it later does not move this client.
     */
    PayRestClient() {
        if (NetWorkUtil.isStaging) {
            baseUrl = "https://p.staging.comic-app.example/";
        } else {
            baseUrl = "https://pay.comic-app.example/";
        }
        baseUrl = server(baseUrl);
        // Created once here and shared by every call on the singleton.
        api = createRetrofit(baseUrl).create(PayInterface.class);
    }

    public void recharge(Callback<ReChargesResponse> callback) {
        Call<ReChargesResponse> reChargesCall = api.recharge();
        reChargesCall.enqueue(callback);
    }

    /**
     * Only pay_info goes through toRequestBody, so a null becomes an empty text part; the numbers
     * are passed as they are, for the converter to encode.
     */
    public void createPayOrder(int pay_type, int pay_source, int good_type, long good_id, String pay_info, Callback<CreatePayOrderResponse> callback ) {
        Call<CreatePayOrderResponse> createPayOrderCall = api.createPayOrder(
                pay_type,
                pay_source,
                good_type,
                good_id,
                toRequestBody(pay_info));
        // enqueue returns at once, and the outcome reaches callback on Retrofit's callback
        // executor, which on Android is the main thread.
        createPayOrderCall.enqueue(callback);
    }

    public void getPayOrder(String order_id, Callback<QueryPayOrderResponse> callback) {
        Call<QueryPayOrderResponse> getpayOrder = api.getpayOrder(toRequestBody(order_id));
        getpayOrder.enqueue(callback);
    }

    public void getWalletInfo(Callback<WalletResponse> callback) {
        Call<WalletResponse> walletInfoCall = api.getWalletInfo();
        walletInfoCall.enqueue(callback);
    }


    public void getPayedTopics(long since, int limit, Callback<PayedTopicsResponse> callback) {
        Call<PayedTopicsResponse> payedTopics = api.getPayedTopics(since, limit);
        payedTopics.enqueue(callback);
    }

    public void getAutoPayTopics(long since, int limit, Callback<AutoPayTopicsResponse> callback) {
        Call<AutoPayTopicsResponse> autoPayTopics = api.getAutoPayTopics(since, limit);
        autoPayTopics.enqueue(callback);
    }


    public void cancelAutoPay(long topic_id, Callback<EmptyDataResponse> callback) {
        Call<EmptyDataResponse> cancelAutoPay = api.cancelAutoPay(topic_id);
        cancelAutoPay.enqueue(callback);
    }

    public void getComicPayInfo(long comic_id, long topic_id, Callback<ComicPayInfoResponse> callback) {
        Call<ComicPayInfoResponse> comicPayInfo = api.getComicPayInfo(comic_id, topic_id);
        comicPayInfo.enqueue(callback);
    }

    /**
     * Each argument is turned into a string before wrapping, e.g. auto_pay true becomes the part
     * "true" and target_id 42 becomes "42". A null target_type or saEvent is sent as an empty
     * part.
     */
    public void getComicPayResult(long target_id, String target_type, boolean auto_pay, int source, int selling_kkb,String saEvent, Callback<ComicPayResultResponse> callback) {
        Call<ComicPayResultResponse> comicPayResultCall = api.getComicPayResultResponse(
                toRequestBody(String.valueOf(target_id)),
                toRequestBody(target_type),
                toRequestBody(String.valueOf(auto_pay)),
                toRequestBody(String.valueOf(source)),
                toRequestBody(String.valueOf(selling_kkb)),
                toRequestBody(saEvent));
        comicPayResultCall.enqueue(callback);
    }

    /**
     * The arguments are passed as activityId, sourceId, topicId, comicId, which puts topicId in
     * the topic_id part and comicId in comic_id.
     */
    public void crabKKCoin(long activityId, int sourceId, long topicId, long comicId, Callback<CrabKKCoinResponse> callback) {
        Call<CrabKKCoinResponse> crabKKCoinCall = api.crabKKCoin(
                toRequestBody(String.valueOf(activityId)),
                toRequestBody(String.valueOf(sourceId)),
                toRequestBody(String.valueOf(topicId)),
                toRequestBody(String.valueOf(comicId)));
        crabKKCoinCall.enqueue(callback);
    }

    /**
     * A GET, so thirdId travels as a query value; Retrofit leaves out a null query parameter.
     */
    public void getGrabKKCoinResult(long activityId, String thirdId, Callback<GrabKKCoinResultResponse> callback) {
        Call<GrabKKCoinResultResponse> crabKKCoinResultCall = api.getGrabKKCoinResultResponse(activityId, thirdId);
        crabKKCoinResultCall.enqueue(callback);
    }

    private static class SingletonInstance {
        private static final PayRestClient instance = new PayRestClient();
    }
}
