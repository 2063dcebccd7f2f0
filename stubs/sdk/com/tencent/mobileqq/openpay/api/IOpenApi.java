// Stand-in for the QQ wallet open-pay SDK (com.tencent.mobileqq.openpay.api.IOpenApi). Members keep the names the
// app calls them by; a(intent, listener) hands an answer that came back in an intent to the listener.
package com.tencent.mobileqq.openpay.api;

import android.content.Intent;

import com.tencent.mobileqq.openpay.data.pay.PayApi;

public interface IOpenApi {
    boolean isMobileQQInstalled();

    boolean isMobileQQSupportApi(String api);

    boolean execApi(PayApi api);

    boolean a(Intent intent, IOpenApiListener listener);
}
