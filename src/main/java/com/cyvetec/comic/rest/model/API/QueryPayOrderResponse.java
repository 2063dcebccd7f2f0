/*
 * Carries the reply of a recharge order query: Gson fills the order and the wallet from the
 * "pay_order" and "charge_wallet" keys, and the getters hand them back as read.
 */
package com.cyvetec.comic.rest.model.API;

import com.google.gson.annotations.SerializedName;
import com.cyvetec.comic.rest.model.BaseModel;
import com.cyvetec.comic.rest.model.ChargeWallet;
import com.cyvetec.comic.rest.model.PayOrder;

/**
 * 充值订单查询业务数据: the order's state and the wallet after it
 */
public class QueryPayOrderResponse extends BaseModel {

    @SerializedName("pay_order")
    private PayOrder payOrder;

    @SerializedName("charge_wallet")
    private ChargeWallet chargeWallet;

    public PayOrder getPayOrder() {
        return payOrder;
    }

    public ChargeWallet getChargeWallet() {
        return chargeWallet;
    }
}
