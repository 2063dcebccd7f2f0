package com.cyvetec.comic.rest.model;

/**
 * A recharge order. pay_status 2 or 3 means the payment went through.
 */
public class PayOrder extends BaseModel {

    private String order_id;
    private int pay_status;
    private long recharge_value;

    public String getOrder_id() {
        return order_id;
    }

    public int getPay_status() {
        return pay_status;
    }

    public long getRecharge_value() {
        return recharge_value;
    }
}
