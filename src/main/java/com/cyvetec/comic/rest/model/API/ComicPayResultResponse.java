/*
 * Holds the result of buying a comic: the order, the payment info and an auto-pay counter, all
 * decoded by Gson. isPaySuccess defers to ComicOrder and is false when no order came back, and
 * isFirstAutoPay reads autoPayTime. The constants are result codes and request values kept here
 * for callers; no method in this class reads them.
 */
package com.cyvetec.comic.rest.model.API;

import com.google.gson.annotations.SerializedName;
import com.cyvetec.comic.rest.model.BaseModel;
import com.cyvetec.comic.rest.model.ComicOrder;
import com.cyvetec.comic.rest.model.PayInfo;

/**
 * 购买漫画返回实体
 */
public class ComicPayResultResponse extends BaseModel {

    public static final int PAY_RESULT_CODE_10001 = 10001;
    public static final int PAY_RESULT_CODE_10002 = 10002;
    public static final int PAY_RESULT_CODE_10004 = 10004;
    public static final int PAY_RESULT_CODE_10005 = 10005;

    public static final int PAY_RESULT_CODE_11003 = 11003;
    public static final int PAY_RESULT_CODE_11004 = 11004;
    public static final int PAY_RESULT_CODE_11005 = 11005;

    public static final String API_TARGET_TYPE_COMIC = "comic";
    public static final int API_SOURCE_COMIC_DETAIL = 1;

    @SerializedName("comic_order")
    private ComicOrder comicOrder;
    @SerializedName("pay_info")
    private PayInfo payInfo;
    /**
     * A missing "auto_pay_time" leaves 0, which isFirstAutoPay treats as the first auto-pay.
     */
    @SerializedName("auto_pay_time")
    private int autoPayTime;

    public ComicOrder getComicOrder() {
        return comicOrder;
    }

    public void setComicOrder(ComicOrder comicOrder) {
        this.comicOrder = comicOrder;
    }


    public PayInfo getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(PayInfo payInfo) {
        this.payInfo = payInfo;
    }

    public int getAutoPayTime() {
        return autoPayTime;
    }

    public void setAutoPayTime(int autoPayTime) {
        this.autoPayTime = autoPayTime;
    }

    public boolean isPaySuccess() {
        // A null order counts as a failed payment instead of throwing.
        return comicOrder != null && comicOrder.isPaySuccess();
    }

    public boolean isFirstAutoPay() {
        // True only for exactly 0, so 1 or any other value means auto-pay has already run.
        return autoPayTime == 0;
    }
}
