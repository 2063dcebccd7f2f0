/*
 * Gson fills the order, its type and a raw pay_data string. pay_data stays unparsed until the
 * caller reads pay_type and picks the one parse method whose class matches it.
 */
package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.model.AliPayOrder;
import com.cyvetec.comic.rest.model.BaseModel;
import com.cyvetec.comic.rest.model.PayOrder;
import com.cyvetec.comic.rest.model.QQPayOrder;
import com.cyvetec.comic.rest.model.WXPayOrder;
import com.cyvetec.comic.util.GsonUtil;

/**
 * 创建充值订单业务数据: the order, and pay_data, the JSON that the pay SDK of pay_type (1 Alipay,
 * 2 WeChat, 3 QQ) is started with.
 */
public class CreatePayOrderResponse extends BaseModel {

    private PayOrder pay_order;
    private int pay_type;
    private String pay_data;

    public PayOrder getPay_order() {
        return pay_order;
    }

    public int getPay_type() {
        return pay_type;
    }

    public String getPay_data() {
        return pay_data;
    }

    /**
     * Each parse method deserializes pay_data anew on every call. Nothing here checks pay_type, so
     * choosing the right method is left to the caller.
     */
    public AliPayOrder parse2AliPayOrder() {
        return GsonUtil.fromJson(pay_data, AliPayOrder.class);
    }

    public WXPayOrder parse2WXPayOrder() {
        return GsonUtil.fromJson(pay_data, WXPayOrder.class);
    }

    public QQPayOrder parse2QQPayOrder() {
        return GsonUtil.fromJson(pay_data, QQPayOrder.class);
    }
}
