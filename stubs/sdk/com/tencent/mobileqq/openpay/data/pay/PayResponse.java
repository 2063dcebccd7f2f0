// Stand-in for the QQ wallet open-pay SDK (com.tencent.mobileqq.openpay.data.pay.PayResponse): the answer to a pay
// request. Fields keep the names the app reads them by.
package com.tencent.mobileqq.openpay.data.pay;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public class PayResponse extends BaseResponse {
    /** The pay data, "name=value" pairs joined by "&". */
    public String k;
}
