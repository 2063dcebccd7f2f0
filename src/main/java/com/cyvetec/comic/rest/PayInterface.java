/*
 * Retrofit declarations for the payment endpoints: recharge goods, order creation and lookup,
 * wallet, purchased and auto-pay topic lists, single-comic price and purchase, and the coin-grab
 * activity. PayRestClient creates it and enqueues each call. The purchase and coin-grab calls take
 * caller-built text parts. crabKKCoin binds its parts by position, so its third argument goes out
 * as topic_id and its fourth as comic_id, whatever the parameter names.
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

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Pay模块接口
 */
public interface PayInterface {

    /**
     * A POST with no parameters or body. A path starting with "/" resolves from the host root of
     * the base URL.
     */
    @POST("/v1/pay/recharge_good/list")
    Call<ReChargesResponse> recharge();

    /**
     * The int and long parts are not RequestBody, so Retrofit encodes them through the Gson
     * converter; only pay_info arrives as text/plain from toRequestBody.
     */
    @Multipart
    @POST("/v1/pay/pay_order/add")
    Call<CreatePayOrderResponse> createPayOrder(@Part("pay_type") int pay_type,
                                                @Part("pay_source") int pay_source,
                                                @Part("good_type") int good_type,
                                                @Part("good_id") long good_id,
                                                @Part("pay_info") RequestBody pay_info);

    /**
     * order_id goes out as a text/plain part, and toRequestBody turns a null id into an empty
     * part.
     */
    @Multipart
    @POST("/v1/pay/pay_order/query/detail_order_id_recharge")
    Call<QueryPayOrderResponse> getpayOrder(@Part("order_id") RequestBody order_id);

    /**
     * A relative path, so unlike the "/"-rooted ones it appends to the base URL's path. With the
     * root base URLs PayRestClient uses, both forms reach the same place.
     */
    @GET("v2/kb/wallet")
    Call<WalletResponse> getWalletInfo();

    /**
     * 获取我已购买的主题列表
     */
    @GET("/v2/comicbuy/get_purchased_topics")
    Call<PayedTopicsResponse> getPayedTopics(@Query("since") long since,
                                             @Query("limit") int limit);

    /**
     * 获取自动扣费列表
     */
    @GET("/v2/comicbuy/auto_pay/list")
    Call<AutoPayTopicsResponse> getAutoPayTopics(@Query("since") long since,
                                                 @Query("limit") int limit);
    /**
     * 取消某主题自动扣费
     */
    @DELETE("/v2/comicbuy/auto_pay")
    Call<EmptyDataResponse> cancelAutoPay(@Query("topic_id") long topic_id);

    /**
     * 获取付费漫单漫信息
     */
    @GET("/v2/comicbuy/get_comic_price")
    Call<ComicPayInfoResponse> getComicPayInfo(@Query("comic_id") long comic_id,
                                               @Query("topic_id") long topic_id);


    /**
     * 扣费支付返回结果
     */
    @Multipart
    @POST("v2/comicbuy/buy")
    Call<ComicPayResultResponse>  getComicPayResultResponse(@Part("target_id") RequestBody target_id,
                                                      @Part("target_type") RequestBody target_type,
                                                      @Part("auto_pay") RequestBody auto_pay,
                                                      @Part("source") RequestBody source,
                                                      @Part("selling_kkb") RequestBody selling_kkb,
                                                      @Part("sa_event") RequestBody saEvent);

    /**
     * 抢快看币返回结果
     */
    @Multipart
    @POST("/v2/kb/activity_assign")
    Call<CrabKKCoinResponse> crabKKCoin(@Part("activity_id") RequestBody activityId,
                                        @Part("source_id") RequestBody sourceId,
                                        @Part("topic_id") RequestBody comicId,
                                        @Part("comic_id") RequestBody topicId);


    /**
     * 获取抢快看币的结果
     */
    @GET("/v2/kb/activity_assign_result")
    Call<GrabKKCoinResultResponse> getGrabKKCoinResultResponse(@Query("activity_id") long activityId,
                                                               @Query("third_id") String thirdId);
}
