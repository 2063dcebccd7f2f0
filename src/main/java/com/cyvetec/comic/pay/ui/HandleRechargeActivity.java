/*
 * Bridges WeChat and QQ payment SDK callbacks into RechargeManager, and routes the manager's
 * recharge events to abstract hooks that subclasses implement. onCreate registers a listener with
 * the RechargeManager singleton, then passes the launch intent to both SDK handles; onNewIntent
 * passes later intents the same way. The SDKs answer through onResp or a, which turn the response
 * into notifyOrderResult or notifyResult calls. The listener is removed in onDestroy.
 */
package com.cyvetec.comic.pay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cyvetec.comic.pay.RechargeManager;
import com.cyvetec.comic.pay.RechargeManager.RechargePayChangeListener;
import com.cyvetec.comic.pay.RechargeManager.RechargeResult;
import com.cyvetec.comic.ui.base.GestureBaseActivity;
import com.cyvetec.comic.util.LogUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public abstract class HandleRechargeActivity extends GestureBaseActivity implements IWXAPIEventHandler, IOpenApiListener {
    /**
     * SDK handles taken from RechargeManager in initPayApis; they are null until onCreate has run
     * it.
     */
    private IOpenApi openApi;
    private IWXAPI wxApi;
    /**
     * Kept in a field so onDestroy can remove the same instance that was added.
     */
    private RechargePayChangeListener rechargeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerRechargeListener();
        initPayApis(); //初始化支付相关的接口
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return this payment callback rather
        // than the launch intent.
        setIntent(intent);
        // Each SDK inspects the intent and, if it holds a response, calls back a or onResp on this
        // activity.
        openApi.a(intent, this);
        wxApi.handleIntent(intent, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the manager stops calling hooks on a destroyed activity.
        RechargeManager.getInstance().removeListener(rechargeListener);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // 微信支付
        if (baseResp.getType() == 5) {
            // Code 0 reports success, -2 is ignored silently, and any other code reports a failure
            // without an order id.
            if (baseResp.errCode == 0) {
                // Stays empty if the response is not a PayResp, so success is still reported with
                // an empty id.
                String orderId = "";
                if (baseResp instanceof PayResp) {
                    PayResp payResp = (PayResp) baseResp;
                    orderId = payResp.extData;
                }
                // 微信支付成功
                RechargeManager.getInstance().notifyOrderResult(orderId, RechargeResult.SUCCESS);
            } else if (baseResp.errCode == -2) {
                // 用户取消微信支付
            } else {
                // 微信支付失败
                RechargeManager.getInstance().notifyResult(RechargeResult.FAILED);
            }
        }
    }

	@Override
    public void a(BaseResponse baseResponse) {
        if (baseResponse instanceof PayResponse) {
            PayResponse payResponse = (PayResponse) baseResponse;
            // Field c of 0 reports success, -1 is ignored silently, and any other value reports a
            // failure.
            if (payResponse.c == 0) {
                String transactionId = "";
                String payData = payResponse.k;
                // 从返回数据中取出 sp_billno 的值作为订单号
                if (!TextUtils.isEmpty(payData)) {
                    try {
                        // Example: k of "a%3D1%26sp_billno%3DX9" decodes to "a=1&sp_billno=X9",
                        // and the loop sets transactionId to "X9"; when several pairs match, the
                        // last one wins.
                        String[] config = URLDecoder.decode(payData, "UTF-8").split("&");
                        for (String str : config) {
                            if (!TextUtils.isEmpty(str) && str.startsWith("sp_billno")) {
                                String[] sp_billnoArr = str.split("=");
                                // "sp_billno=" splits to a single piece because trailing empty
                                // strings are dropped, so the id stays empty.
                                if (sp_billnoArr.length > 1) {
                                    transactionId = sp_billnoArr[1];
                                }
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        // On a decode failure the id stays empty, but success is still reported
                        // below.
                        e.printStackTrace();
                    }
                }
                // QQ支付成功
                RechargeManager.getInstance().notifyOrderResult(transactionId, RechargeResult.SUCCESS);
            } else if (payResponse.c == -1) {
                // 用户取消QQ支付
            } else {
                // QQ支付失败
                RechargeManager.getInstance().notifyResult(RechargeResult.FAILED);
            }
        } else {
            // Any response that is not a PayResponse is treated as a failed payment.
            RechargeManager.getInstance().notifyResult(RechargeResult.FAILED);
        }
    }

    /**
     * Always returns true; it must run after the listener is registered, because handling the
     * intent here can produce callbacks.
     */
    public boolean initPayApis() {
        openApi = RechargeManager.getInstance().getQqApi();
        openApi.a(getIntent(), this);

        wxApi = RechargeManager.getInstance().getWxApi();
        wxApi.handleIntent(getIntent(), this);
        return true;
    }

    private void registerRechargeListener() {
        // Anonymous listener that logs each result and forwards both events to the subclass's
        // abstract hooks.
        rechargeListener = new RechargePayChangeListener() {
            @Override
            public void onRechargeResult(String kkOrderId, RechargeResult rechargeResult) {
                LogUtil.log("rechargeResult : " + rechargeResult+ " kkOrderId " + kkOrderId);
                HandleRechargeActivity.this.onRechargeResult(kkOrderId, rechargeResult);
            }

            @Override
            public void onRechargeChanged(RechargeResult rechargeResult, long deltaChange, long afterTotalChange) {
                HandleRechargeActivity.this.onRechargeChanged(rechargeResult, deltaChange, afterTotalChange);
            }
        };
        RechargeManager.getInstance().addListener(rechargeListener);
    }

    /**
     * 充值结果回调
     * @param kkOrderId kkOrderId
     * @param rechargeResult 充值结果
     */
    public abstract void onRechargeResult(String kkOrderId, RechargeResult rechargeResult);

    /**
     * 充值变化回调
     * @param rechargeResult 结果
     * @param deltaChange 本次变化
     * @param afterTotalChange 变化后的总数
     */
    public abstract void onRechargeChanged(RechargeResult rechargeResult, long deltaChange, long afterTotalChange);
}
