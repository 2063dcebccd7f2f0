// Stand-in for the QQ wallet open-pay SDK (com.tencent.mobileqq.openpay.data.base.BaseResponse): an answer.
package com.tencent.mobileqq.openpay.data.base;

public class BaseResponse {
    /** The return code: 0 paid, -1 cancelled, anything else failed. */
    public int c;
}
