package com.cyvetec.comic.rest.model;

/**
 * The Alipay part of a new pay order: the signed order string handed to PayTask.payV2.
 */
public class AliPayOrder extends BaseModel {

    private String request_data;

    public String getRequest_data() {
        return request_data;
    }
}
