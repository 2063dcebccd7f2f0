/*
 * A singleton that creates and queries recharge orders through PayRestClient, launches the Alipay,
 * WeChat or QQ payment SDK for a created order, and passes results on to registered listeners.
 * startPay records the order id that isCurrentOrder later compares against, then dispatches on pay
 * type 1, 2 or 3. For Alipay, the payV2 call is handed to ThreadPoolUtils, and its result map is
 * turned into notifyOrderResult or notifyResult calls. For WeChat and QQ, this class only passes
 * the request to the SDK and reports nothing itself. The listener list is guarded by its own lock.
 */
package com.cyvetec.comic.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.listener.Processor;
import com.cyvetec.comic.pay.ui.RechargeCenterActivity;
import com.cyvetec.comic.rest.PayRestClient;
import com.cyvetec.comic.rest.model.API.CreatePayOrderResponse;
import com.cyvetec.comic.rest.model.API.QueryPayOrderResponse;
import com.cyvetec.comic.rest.model.AliPayOrder;
import com.cyvetec.comic.rest.model.QQPayOrder;
import com.cyvetec.comic.rest.model.WXPayOrder;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.ThreadPoolUtils;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.Utility;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Callback;

public class RechargeManager {
    public static enum RechargeResult {
        SUCCESS,
        FAILED,
        WAIT_USER_PAY
    }

    /**
     * onRechargeChanged receives the values given to notifyAmounts. onRechargeResult receives
     * either an order id or an empty string, together with the outcome.
     */
    public static interface RechargePayChangeListener {
        void onRechargeChanged(RechargeResult result, long paymentsAontent, long KKCoinContent);
        void onRechargeResult(String orderId, RechargeResult result);
    }

    private static final String TAG = "ComicApp " + RechargeManager.class.getSimpleName();

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile RechargeManager instance;

    private final List<RechargePayChangeListener> listeners = new ArrayList<>();

    /**
     * The order id of the last order passed to startPay. It is written through the synchronized
     * setter and compared in isCurrentOrder.
     */
    private String payOrderId;

    /**
     * Both SDK handles are created once, with the application object, when the singleton is built.
     */
    private IWXAPI wxApi = WXAPIFactory.createWXAPI(KKMHApp.getInstance(), "YOUR_WECHAT_APP_ID");
    private IOpenApi qqApi = OpenApiFactory.getInstance(KKMHApp.getInstance(), "YOUR_QQ_APP_ID");

    public static RechargeManager getInstance() {
        if (instance == null) {
            synchronized (RechargeManager.class) {
                if (instance == null) {
                    instance = new RechargeManager();
                }
            }
        }
        return instance;
    }

    private RechargeManager() {
    }

    public IOpenApi getQqApi() {
        return qqApi;
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }

    public void createPayOrder(int payType, int payId, int useCoupon, long cost, String deviceInfo, Callback<CreatePayOrderResponse> callback) {
        PayRestClient.getInstance().createPayOrder(payType, payId, useCoupon, cost, deviceInfo, callback);
    }

    private synchronized void setPayOrderId(String payOrderId) {
        this.payOrderId = payOrderId;
    }

    /**
     * An empty or null argument is never current, even when no order has been stored. Otherwise
     * the ids must match exactly.
     */
    public boolean isCurrentOrder(String payOrderId) {
        if (TextUtils.isEmpty(payOrderId)) {
            return false;
        }
        return payOrderId.equals(this.payOrderId);
    }

    /**
     * Returns silently when the activity is gone or the response is null. The order id is recorded
     * before dispatch, and unknown pay types do nothing.
     */
    public void startPay(final Activity activity, CreatePayOrderResponse response) {
        if (Utility.isActivityGone(activity) || response == null) {
            return;
        }

        // Without a pay_order, the previously stored order id is kept.
        if (response.getPay_order() != null) {
            setPayOrderId(response.getPay_order().getOrder_id());
        }

        switch (response.getPay_type()) {
            case 1:
                startAliPay(activity, response);
                break;
            case 2:
                startWXPay(activity, response);
                break;
            case 3:
                startQQPay(activity, response);
                break;
            default:
                break;
        }
    }

    private void startAliPay(final Activity activity, CreatePayOrderResponse response) {
        if (response == null || TextUtils.isEmpty(response.getPay_data())) {
            return;
        }

        final AliPayOrder aliPayOrder = response.parse2AliPayOrder();

        if (aliPayOrder != null) {
            final String request_data = aliPayOrder.getRequest_data();
            if (!TextUtils.isEmpty(request_data)) {
                LogUtil.log("startAliPay");
                // process performs the payV2 call and its return value is passed to onResult,
                // which casts it back to the result map.
                ThreadPoolUtils.executeMultiple(new Processor() {
                    @Override
                    public void onResult(Object o) {
                        handlePayResult((Map<String, String>) o);
                    }

                    @Override
                    public Object process() {
                        return pay();
                    }

                    public Map<String, String> pay() {
                        PayTask alipay = new PayTask(activity);
                        return alipay.payV2(request_data, true);
                    }

                    public void handlePayResult(Map<String, String> result) {
                        if ((result != null) && result.containsKey("resultStatus") && result.containsKey("result")) {
                            // Defaulting to 6001 means an unparseable resultStatus is handled like
                            // a cancellation, returning without notifying anyone.
                            int resultStatus = 6001;
                            try {
                                resultStatus = Integer.valueOf(result.get("resultStatus"));
                            } catch (NumberFormatException e) {
                            }
                            // 6001: the user cancelled the payment
                            if (resultStatus == 6001) {
                                return;
                            }
                            // The result string is JSON whose alipay_trade_app_pay_response object
                            // carries out_trade_no, used as the order id.
                            String strRet = result.get("result");
                            if (TextUtils.isEmpty(strRet)) {
                                notifyResult(RechargeResult.FAILED);
                            } else {
                                try {
                                    JSONObject jsonRet = new JSONObject(strRet).getJSONObject("alipay_trade_app_pay_response");
                                    String orderId = jsonRet.getString("out_trade_no");
                                    resultStatus = Integer.valueOf(result.get("resultStatus"));
                                    // Only 9000 reports SUCCESS with the order id. Every other
                                    // status reaching this point reports FAILED with an empty
                                    // order id.
                                    if (resultStatus == 9000) {
                                        notifyOrderResult(orderId, RechargeResult.SUCCESS);
                                    } else {
                                        if (resultStatus != 6001) {
                                            notifyResult(RechargeResult.FAILED);
                                        }
                                    }
                                } catch (NumberFormatException | JSONException e) {
                                    notifyResult(RechargeResult.FAILED);
                                    e.printStackTrace();
                                }
                            }

                        } else {
                            // A null map, or one lacking resultStatus or result, reports FAILED.
                            notifyResult(RechargeResult.FAILED);
                        }
                    }
                });
            }
        }
    }

    /**
     * Copies the parsed order fields into a PayApi request. It sends the request only when QQ is
     * installed, supports the "pay" API and checkParams passes; otherwise it shows the
     * unsupported-payment toast.
     */
    private void startQQPay(Activity activity, CreatePayOrderResponse response) {
        if (response != null && !TextUtils.isEmpty(response.getPay_data())) {

            QQPayOrder qqOrder = response.parse2QQPayOrder();

            if (qqOrder != null) {
                LogUtil.log("startQQPay");
                qqOrder.log();
                PayApi api = new PayApi();
                api.appId = "YOUR_QQ_APP_ID";
                api.serialNumber = qqOrder.getSerialNumber();
                api.callbackScheme = qqOrder.getCallbackScheme();
                api.tokenId = qqOrder.getTokenId();
                api.pubAcc = qqOrder.getPubAcc();
                api.pubAccHint = qqOrder.getPubAccHint();
                api.nonce = qqOrder.getNonce();
                api.timeStamp = qqOrder.getTimeStamp();
                api.bargainorId = qqOrder.getBargainorId();
                api.sig = qqOrder.getSig();
                api.sigType = qqOrder.getSigType();

                if (qqApi.isMobileQQInstalled() && qqApi.isMobileQQSupportApi("pay") && api.checkParams()) {
                    LogUtil.log("startQQPay");
                    qqApi.execApi(api);
                } else {
                    UIUtil.showToast(activity, R.string.pay_unsupport);
                }
            }
        }
    }

    /**
     * Builds a PayReq from the parsed order and sends it only when WeChat is installed and reports
     * at least PAY_SUPPORTED_SDK_INT. Otherwise it shows the unsupported-payment toast.
     */
    private void startWXPay(Activity activity, CreatePayOrderResponse response) {
        if (response != null && !TextUtils.isEmpty(response.getPay_data())) {
            WXPayOrder wxOrder = response.parse2WXPayOrder();
            if (wxOrder != null) {
                LogUtil.log("startWXPay");
                PayReq request = new PayReq();
                request.appId = "YOUR_WECHAT_APP_ID";
                request.partnerId = wxOrder.getPartnerId();
                request.prepayId = wxOrder.getPrepayId();
                request.packageValue = wxOrder.getPackageValue();
                request.nonceStr = wxOrder.getNonceStr();
                request.timeStamp = wxOrder.getTimeStamp();
                if (response.getPay_order() != null) {
                    // extData carries the order id so the payment response can be matched to this
                    // order.
                    request.extData = response.getPay_order().getOrder_id();
                }
                request.sign = wxOrder.getSign();
                request.options = new PayReq.Options();
                request.options.callbackClassName = WXPayOrder.sCallbackClassName;

                if (wxApi.isWXAppInstalled() && wxApi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT) {
                    wxApi.sendReq(request);
                } else {
                    UIUtil.showToast(activity, R.string.pay_unsupport);
                }
            }
        }
    }

    public void queryPayOrder(String orderId, Callback<QueryPayOrderResponse> callback) {
        PayRestClient.getInstance().getPayOrder(orderId, callback);
    }

    /**
     * Does nothing for a user who is not logged in. Otherwise it passes the recharge source and an
     * empty pay-info extra.
     */
    public void startRechargeCenter(Context context, int rechargeSource) {
        if (KKAccountManager.isLoggedIn(context)) {
            Intent i = new Intent();
            i.setClass(context, RechargeCenterActivity.class);
            i.putExtra("key_intent_pay_source", rechargeSource);
            i.putExtra("key_intent_pay_info", "");
            context.startActivity(i);
        }
    }

    /**
     * Null is ignored and a listener already registered is not added twice.
     */
    public void addListener(RechargePayChangeListener l) {
        if (l == null) {
            return;
        }
        synchronized (listeners) {
            if (!listeners.contains(l)) {
                listeners.add(l);
            }
        }
    }

    /**
     * Null is ignored. Removing a listener that is not registered has no effect.
     */
    public void removeListener(RechargePayChangeListener l) {
        if (l == null) {
            return;
        }
        synchronized (listeners) {
            if (listeners.contains(l)) {
                listeners.remove(l);
            }
        }
    }

    /**
     * Listeners are called in registration order, on the caller's thread, while the list lock is
     * held.
     */
    public void notifyOrderResult(String orderId, RechargeResult result) {
        synchronized (listeners) {
            for (RechargePayChangeListener l : listeners) {
                l.onRechargeResult(orderId, result);
            }
        }
    }

    /**
     * Sends an empty string as the order id, for results that have no order attached.
     */
    public void notifyResult(RechargeResult result) {
        synchronized (listeners) {
            for (RechargePayChangeListener l : listeners) {
                l.onRechargeResult("", result);
            }
        }
    }

    /**
     * Forwards the amounts unchanged to each listener's onRechargeChanged.
     */
    public void notifyAmounts(RechargeResult result, long paymentsAontent, long KKCoinContent) {
        synchronized (listeners) {
            for (RechargePayChangeListener l : listeners) {
                l.onRechargeChanged(result, paymentsAontent, KKCoinContent);
            }
        }
    }
}
