package com.cyvetec.comic.rest.model;

/**
 * The WeChat part of a new pay order, the fields of a PayReq.
 */
public class WXPayOrder extends BaseModel {

    /**
     * The activity that receives WeChat's pay result.
     */
    public static final String sCallbackClassName = "com.cyvetec.comic.pay.ui.RechargeCenterActivity";

    private String partner_id;
    private String prepay_id;
    private String package_value;
    private String nonce_str;
    private String time_stamp;
    private String sign;

    public String getPartnerId() {
        return partner_id;
    }

    public String getPrepayId() {
        return prepay_id;
    }

    public String getPackageValue() {
        return package_value;
    }

    public String getNonceStr() {
        return nonce_str;
    }

    public String getTimeStamp() {
        return time_stamp;
    }

    public String getSign() {
        return sign;
    }
}
