// Stand-in for the QQ wallet open-pay SDK (com.tencent.mobileqq.openpay.api.OpenApiFactory). Billing is not rebuilt:
// the API it makes finds mobile QQ through the package manager, and answers every pay request unpaid, sending the
// answer, which names the order (sp_billno), back to the app under the request's callback scheme.
package com.tencent.mobileqq.openpay.api;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public class OpenApiFactory {

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String EXTRA_RET_CODE = "openpay_ret_code";
    private static final String EXTRA_PAY_DATA = "openpay_pay_data";
    /** The answer to every request here: the pay did not take place. */
    private static final int RET_UNPAID = -2;

    public static IOpenApi getInstance(final Context context, final String appId) {
        return new IOpenApi() {
            @Override
            public boolean isMobileQQInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean isMobileQQSupportApi(String api) {
                return "pay".equals(api) && isMobileQQInstalled();
            }

            @Override
            public boolean execApi(PayApi api) {
                if (!api.checkParams()) {
                    return false;
                }
                Intent answer = new Intent(Intent.ACTION_VIEW, Uri.parse(api.callbackScheme + "://pay"));
                answer.setPackage(context.getPackageName());
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                answer.putExtra(EXTRA_RET_CODE, RET_UNPAID);
                answer.putExtra(EXTRA_PAY_DATA, "sp_billno=" + api.serialNumber);
                try {
                    context.startActivity(answer);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean a(Intent intent, IOpenApiListener listener) {
                if (intent == null || listener == null || !intent.hasExtra(EXTRA_RET_CODE)) {
                    return false;
                }
                PayResponse response = new PayResponse();
                response.c = intent.getIntExtra(EXTRA_RET_CODE, RET_UNPAID);
                response.k = intent.getStringExtra(EXTRA_PAY_DATA);
                listener.a(response);
                return true;
            }
        };
    }
}
