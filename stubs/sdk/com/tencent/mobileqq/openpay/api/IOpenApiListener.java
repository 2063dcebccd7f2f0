// Stand-in for the QQ wallet open-pay SDK (com.tencent.mobileqq.openpay.api.IOpenApiListener), which no registry
// serves: receives the answer to a pay request. The member keeps the name the app calls it by.
package com.tencent.mobileqq.openpay.api;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public interface IOpenApiListener {
    void a(BaseResponse response);
}
