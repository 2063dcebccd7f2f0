/*
 * Holds the coin prices of a comic order as Gson reads them; isPaySuccess is true only when
 * pay_status is 2, so any other status, including 0 from a missing key, counts as unpaid.
 */
package com.cyvetec.comic.rest.model;

/**
 * The order a comic purchase creates. Prices are in coins.
 */
public class ComicOrder extends BaseModel {

    public static final int PAY_STATUS_SUCCESS = 2;

    private int order_price;
    private int pay_price;
    private int discount;
    private int pay_status;

    public int getOrderPrice() {
        return order_price;
    }

    public int getPayPrice() {
        return pay_price;
    }

    public int getDiscount() {
        return discount;
    }

    public boolean isPaySuccess() {
        return pay_status == PAY_STATUS_SUCCESS;
    }
}
