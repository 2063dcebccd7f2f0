/*
 * Shows the recharge goods and wallet balance, lets the user pick a good and a pay type, creates a
 * pay order and hands it to RechargeManager, then confirms the order with the server.
 * loadRechargeData fetches the goods, stores the response and binds it to the adapter. A good
 * click checks the stored limits before opening the pay-types dialog, whose click runs
 * createOrder. After payment, onRechargeResult starts queryOrderStatus with attempt 1. Pending
 * results go through handleOrderStatus and the handler, which raise the attempt count until it
 * passes MSG_CONFIRM_ORDER_MAX, and settled results are passed to RechargeManager.notifyAmounts.
 */
package com.cyvetec.comic.pay.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.account.manager.WalletManager;
import com.cyvetec.comic.pay.RechargeManager;
import com.cyvetec.comic.pay.RechargeTracker;
import com.cyvetec.comic.pay.ui.adapter.RechargeGoodsDetailAdapter;
import com.cyvetec.comic.pay.ui.view.PayTypesChooseDialog;
import com.cyvetec.comic.pay.ui.view.RechargeFailedDialog;
import com.cyvetec.comic.pay.ui.view.RechargeGetOrderStatusDialog;
import com.cyvetec.comic.pay.ui.view.RechargeLoadingView;
import com.cyvetec.comic.pay.ui.view.RechargeSucceedView;
import com.cyvetec.comic.rest.PayRestClient;
import com.cyvetec.comic.rest.model.API.CreatePayOrderResponse;
import com.cyvetec.comic.rest.model.API.QueryPayOrderResponse;
import com.cyvetec.comic.rest.model.API.ReChargesResponse;
import com.cyvetec.comic.rest.model.ChargeWallet;
import com.cyvetec.comic.rest.model.PayType;
import com.cyvetec.comic.rest.model.Recharge;
import com.cyvetec.comic.rest.model.RechargeGood;
import com.cyvetec.comic.ui.listener.OnConfirmListener;
import com.cyvetec.comic.ui.view.CustomAlertDialog;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.NoLeakHandler;
import com.cyvetec.comic.util.NoLeakHandlerInterface;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.Utility;
import com.cyvetec.library.ui.view.CircleProgressView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RechargeCenterActivity extends HandleRechargeActivity implements NoLeakHandlerInterface {

    /**
     * Callback from the goods adapter for a tapped good; it gets the pay types offered for that
     * good.
     */
    public interface PayGoodOnClickListener {
        void onPayGoodClick(List<PayType> payTypes, RechargeGood good);
    }

    /**
     * Callback from the pay-types dialog; the chosen type and good go straight to createOrder.
     */
    public interface PayTypeOnClickListener {
        void onPayTypeClick(PayType payType, RechargeGood good);
    }

    /**
     * Click on the failure dialog; here it reopens the pay-types dialog so the user can pay again.
     */
    public interface PayResultOnClickListener {
        void onPayResultClick();
    }

    /**
     * Retry button on the order-status dialog; it restarts the status query with the attempt count
     * reset to 1.
     */
    public interface RechargeOrderStatusViewOnClickListener {
        void onRetryClick();
    }

    /**
     * Message codes for handleMessage: one re-queries an order's status, the other closes the
     * screen after a successful recharge.
     */
    private static final int MSG_CONFIRM_ORDER_STATUS = 0;
    private static final int MSG_HIDE_RECHARGE_VIEW = 1;
    /**
     * Not a message code but the attempt limit, checked as orderSync > 3. Starting from 1, a
     * pending order is queried with counts 1, 2 and 3; the fourth message carries 4 and opens the
     * retry dialog instead of querying.
     */
    private static final int MSG_CONFIRM_ORDER_MAX = 3;

    @BindView(R.id.recharge_center_loading_progress)
    CircleProgressView mCircleProgressView;
    @BindView(R.id.recharge_content)
    RelativeLayout mRechargeContent;
    @BindView(R.id.recharge_center_kb_balance_count)
    TextView mKBBalanceView;
    @BindView(R.id.recharge_center_goods_detail_view)
    RecyclerView mGoodsView;
    /**
     * Shown while a pay order is being created and dismissed when that request answers.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Kept as a field and reused, so the failure dialog can show it again with the same good and
     * pay types.
     */
    PayTypesChooseDialog payTypesDialog;
    private RechargeGoodsDetailAdapter goodsAdapter;
    private RechargeLoadingView loadingView;
    /**
     * paySource and payInfo come from the launching intent and are passed unchanged to
     * createPayOrder. If there is no intent they stay 0 and null.
     */
    private int paySource;
    private String payInfo;
    /**
     * Created in onCreate before any request. It sends its messages back to handleMessage through
     * this activity.
     */
    private NoLeakHandler handler;
    /**
     * Last successful goods response. It is null until loading succeeds, and good clicks read its
     * forbidden and frozen flags.
     */
    ReChargesResponse rechargeResponse;

    // 监听Account变化
    KKAccountManager.KKAccountChangeListener accountChangeListener = new KKAccountManager.KKAccountChangeListener() {
        @Override
        public void onAccountChanged(KKAccountManager.KKAccountAction action) {
            // Only REMOVE is handled; other account actions leave the screen open.
            switch (action) {
                case REMOVE:
                    if (!Utility.isActivityGone(RechargeCenterActivity.this)) {
                        finish();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_center);
        ButterKnife.bind(this);
        // 注册登录监听器
        KKAccountManager.getInstance().addAccountChangeListener(accountChangeListener);
        // 记录进入支付中心的余额
        RechargeTracker.trackReadCheckoutBalance(RechargeCenterActivity.this,
                WalletManager.getInstance().getNiosBalance(RechargeCenterActivity.this));
        // The handler must exist before any status callback or success callback posts a message to
        // it.
        initHandler();
        initViews();
        // Has to run after initViews, because loading reads goodsAdapter and the bound views.
        loadRechargeData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 移除登录监听
        KKAccountManager.getInstance().removeAccountChangeListener(accountChangeListener);
    }

    @Override
    public boolean initPayApis() {
        // Short-circuits, so the parent's pay APIs are not set up while the activity is finishing.
        return !isFinishing() && super.initPayApis();
    }

    @Override
    public void onRechargeResult(String kkOrderId, RechargeManager.RechargeResult result) {
        // A successful result from the pay flow is not trusted as is. It starts the server status
        // check with attempt 1, and every other result is treated as a cancel.
        if (RechargeManager.RechargeResult.SUCCESS.equals(result)) {
            queryOrderStatus(kkOrderId, 1);
        } else {
            RechargeFailedDialog dialog = new RechargeFailedDialog(RechargeCenterActivity.this, new PayResultOnClickListener() {
                @Override
                public void onPayResultClick() {
                    if (payTypesDialog != null && payTypesDialog.isReadyToShow()) {
                        payTypesDialog.show();
                    }
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // A failure is tracked with a balance of 0.
            RechargeTracker.trackRechargeResult(this, 0, false, "用户取消购买");
        }

    }

    @Override
    public void onRechargeChanged(RechargeManager.RechargeResult result, final long rechargeAmount, final
    long balance) {
        // On SUCCESS the new balance is shown and a success view is laid over the content, and the
        // activity closes itself 2000 ms later through MSG_HIDE_RECHARGE_VIEW. A failure is only
        // tracked.
        if (!Utility.isActivityGone(this)) {
            if (RechargeManager.RechargeResult.SUCCESS.equals(result)) {
                LogUtil.info("onRechargePayCallback SUCCESS.");
                mKBBalanceView.setText(String.valueOf(balance));
                RechargeSucceedView view = new RechargeSucceedView(this);
                view.setOnMoneyInfo(new RechargeSucceedView.OnMoneyInfo() {
                    @Override
                    public long getBalance() {
                        return balance;
                    }

                    @Override
                    public long getRechargeAmount() {
                        return rechargeAmount;
                    }
                });
                view.show(mRechargeContent);
                RechargeTracker.trackRechargeResult(this, balance, true, "无法获取");
                handler.sendMessageDelayed(handler.obtainMessage(MSG_HIDE_RECHARGE_VIEW), 2000);
            } else {
                RechargeTracker.trackRechargeResult(this, 0, false, "查询快看服务端订单状态失败");
            }
        }

    }

    private void initHandler() {
        handler = new NoLeakHandler(this);
    }

    private void initViews() {
        // progress bar
        mCircleProgressView.setProgressColorRes(R.color.theme_primary);
        loadingView = new RechargeLoadingView(this);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCanceledOnTouchOutside(false);

        Intent intent = getIntent();
        if (intent != null) {
            // The source defaults to 1 when the extra is absent.
            paySource = intent.getIntExtra("key_intent_pay_source", 1);
            payInfo = intent.getStringExtra("key_intent_pay_info");
        }
        // init pay types dialog
        payTypesDialog = new PayTypesChooseDialog(this);
        // init recharge good adapter
        goodsAdapter = new RechargeGoodsDetailAdapter(RechargeCenterActivity.this, new PayGoodOnClickListener() {
            @Override
            public void onPayGoodClick(List<PayType> payTypes, RechargeGood good) {
                // Clicks with a null good or null pay types are ignored. The forbidden check wins
                // over the frozen check, and while rechargeResponse is still null both checks are
                // skipped and the dialog opens.
                if (good != null && payTypes != null) {
                    if (rechargeResponse != null && rechargeResponse.isRechargeForbidden()) {
                        showMaxLimitDialog();    //充值达到一定限额提示
                    } else if (rechargeResponse != null && rechargeResponse.getChargeWallet() != null && rechargeResponse
                            .getChargeWallet
                                    ().isWalletFrozen()) {
                        showWalletFrozenToast(); //钱包已经被冻结
                    } else {
                        showPayTypesDialog(payTypes, good);
                    }
                }
            }
        });
        // Fixed size lets the RecyclerView skip re-measuring itself when adapter contents change.
        mGoodsView.setHasFixedSize(true);
        mGoodsView.setLayoutManager(new LinearLayoutManager(this));
        mGoodsView.setAdapter(goodsAdapter);
    }

    /**
     * Called from onCreate and again from the OK button of the wallet error dialog.
     * registerRechargeListener only starts the circle progress, and both callbacks stop it.
     */
    final void loadRechargeData() {
        registerRechargeListener();
        PayRestClient.getInstance().recharge(new Callback<ReChargesResponse>() {
            @Override
            public void onResponse(Call<ReChargesResponse> call, Response<ReChargesResponse> response) {
                if (!Utility.isActivityGone(RechargeCenterActivity.this)) {
                    hideCircleProgress();
                    if (response != null && !RetrofitErrorUtil.hasError(RechargeCenterActivity.this, response)) {
                        ReChargesResponse resp = response.body();
                        // Stored before binding, so later good clicks see the forbidden and frozen
                        // flags from this response.
                        rechargeResponse = resp;
                        bindRechargeResponse(resp);
                        ChargeWallet wallet = resp.getChargeWallet();
                        // A non-iOS balance of -1 or below marks a wallet that failed to
                        // initialise. The error dialog either reloads or closes the screen.
                        if (wallet != null && wallet.getNon_ios_balance() <= -1) {
                            refreshWallet(); //钱包初始化失败
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ReChargesResponse> call, Throwable t) {
                if (!Utility.isActivityGone(RechargeCenterActivity.this)) {
                    hideCircleProgress();
                    RetrofitErrorUtil.showError(RechargeCenterActivity.this);
                }
            }
        });
    }

    /**
     * Shows the wallet balance and passes each recharge entry whose type is 1 to the adapter, in
     * list order; entries of other types are skipped.
     */
    private void bindRechargeResponse(ReChargesResponse resp) {
        if (!Utility.isActivityGone(this) && goodsAdapter != null && resp != null) {
            ChargeWallet wallet = resp.getChargeWallet();
            if (wallet != null) {
                mKBBalanceView.setText(String.valueOf(wallet.getNon_ios_balance()));
            }
            List<Recharge> recharges = resp.getRecharges();
            if (recharges != null) {
                for (Recharge recharge : recharges) {
                    if (recharge != null && 1 == recharge.getRechargeType()) {
                        goodsAdapter.setRecharge(recharge);
                    }
                }
            }
        }
    }

    /**
     * Shows the progress dialog, asks RechargeManager for a pay order and starts payment with the
     * returned body. The pay-types dialog is dismissed only after a successful order, so after an
     * error it stays open for another try.
     */
    private void createOrder(final PayType payType, final RechargeGood good) {
        showProgressDialog(UIUtil.getString(R.string.recharge_create_kk_order));
        RechargeManager.getInstance().createPayOrder(payType.getPayType(), paySource, payType.getGoodType(), good
                .getId(), payInfo, new Callback<CreatePayOrderResponse>() {
            @Override
            public void onResponse(Call<CreatePayOrderResponse> call, Response<CreatePayOrderResponse> response) {
                if (!Utility.isActivityGone(RechargeCenterActivity.this)) {
                    dismissProgressDialog();
                    if (response != null && !RetrofitErrorUtil.hasError(RechargeCenterActivity.this, response)) {
                        // The price, value and pay-type title are stored for tracking before
                        // payment starts.
                        RechargeTracker.fillRechargeResult(good.getRealPriceForTrack(), good.getRechargeValue(), payType
                                .getTitle());
                        RechargeManager.getInstance().startPay(RechargeCenterActivity.this, response.body());
                        if (payTypesDialog != null && payTypesDialog.isShowing()) {
                            payTypesDialog.dismiss();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<CreatePayOrderResponse> call, Throwable t) {
                if (!Utility.isActivityGone(RechargeCenterActivity.this)) {
                    dismissProgressDialog();
                    RetrofitErrorUtil.showError(RechargeCenterActivity.this);
                }
            }
        });
    }

    /**
     * Runs only for a non-empty id that RechargeManager reports as the current order, so a retry
     * for an older order only logs. The loading overlay stays up while polling continues.
     */
    private void queryOrderStatus(final String kkOrderId, final int orderSync) {
        if (!TextUtils.isEmpty(kkOrderId) && RechargeManager.getInstance().isCurrentOrder(kkOrderId)) {
            showLoading();
            RechargeManager.getInstance().queryPayOrder(kkOrderId, new Callback<QueryPayOrderResponse>() {
                @Override
                public void onResponse(Call<QueryPayOrderResponse> call, Response<QueryPayOrderResponse> response) {
                    if (!Utility.isActivityGone(RechargeCenterActivity.this)) {
                        // A missing response or body hides the overlay and ends polling without
                        // retrying.
                        if (response == null) {
                            hideLoading();
                        } else {
                            QueryPayOrderResponse queryPayOrderResponse = response.body();
                            if (queryPayOrderResponse == null) {
                                hideLoading();
                            } else {
                                // Internal code 3018 is handled like a closed order, with zero
                                // amounts.
                                if (queryPayOrderResponse.getInternalCode() == 3018) {
                                    handleOrderStatus(3018, kkOrderId, 0, 0, orderSync);
                                } else if (queryPayOrderResponse.getPayOrder() != null && queryPayOrderResponse
                                        .getChargeWallet() != null
                                        && (queryPayOrderResponse.getPayOrder().getPay_status() == 3
                                        || (queryPayOrderResponse.getPayOrder().getPay_status() == 2))) {
                                    handleOrderStatus(queryPayOrderResponse.getPayOrder().getPay_status(),
                                            queryPayOrderResponse.getPayOrder().getOrder_id(), queryPayOrderResponse
                                                    .getPayOrder().getRecharge_value(), queryPayOrderResponse
                                                    .getChargeWallet().getNon_ios_balance(), orderSync);
                                } else {
                                    handleOrderStatus(0, kkOrderId, 0, 0,
                                            orderSync);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<QueryPayOrderResponse> call, Throwable t) {
                    if (!Utility.isActivityGone(RechargeCenterActivity.this)) {
                        hideLoading();
                        // A timeout is recognised from the throwable's text and treated as
                        // pending, so polling goes on. Other failures show an error and stop.
                        if (!TextUtils.isEmpty(t.toString()) && t.toString().contains("SocketTimeoutException")) {
                            //表示支付结果后台还没拿到,继续等待
                            handleOrderStatus(0, kkOrderId, 0, 0, orderSync);
                        } else {
                            RetrofitErrorUtil.showError(RechargeCenterActivity.this);
                        }
                    }
                }
            });
        } else {
            LogUtil.info("ERROR!!! can not get the kk_order_id status: " + kkOrderId);
        }
    }

    /**
     * Attaches the loading overlay to the content area. Like hideLoading, it does nothing while
     * the activity is finishing.
     */
    private void showLoading() {
        if (!isFinishing() && mRechargeContent != null) {
            loadingView.attachTo(mRechargeContent);
        }
    }

    final void hideLoading() {
        if (!isFinishing() && mRechargeContent != null) {
            loadingView.detachFrom(mRechargeContent);
        }
    }

    private void showProgressDialog(String msg) {
        if (!isFinishing() && mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.setMessage(msg);
            mProgressDialog.show();
        }
    }

    /**
     * The message is cleared so the next showProgressDialog starts with only its own text.
     */
    final void dismissProgressDialog() {
        if (!isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.setMessage("");
            mProgressDialog.dismiss();
        }
    }

    /**
     * The click listener is replaced on every call, so the dialog always creates orders for the
     * good most recently tapped.
     */
    private void showPayTypesDialog(List<PayType> payTypes, final RechargeGood good) {
        payTypesDialog.setCanceledOnTouchOutside(false);
        payTypesDialog.setData(payTypes, good, new PayTypeOnClickListener() {
            @Override
            public void onPayTypeClick(PayType payType, RechargeGood good) {
                if (good != null) {
                    RechargeTracker.trackRechargeButtonClick(RechargeCenterActivity.this, good.getRealPriceForTrack());
                    createOrder(payType, good);
                }
            }
        });
        // The view is refreshed after the new data is set, so the dialog shows this good's pay
        // types when it opens.
        payTypesDialog.refreshView();
        payTypesDialog.show();
    }

    /**
     * Confirming the limit message closes the whole screen.
     */
    final void showMaxLimitDialog() {
        UIUtil.showConfirmDialog(this, R.string.recharge_max_limit_desc, new OnConfirmListener() {
            @Override
            public void onConfirm() {
                finish();
            }
        });
    }

    final void showWalletFrozenToast() {
        UIUtil.showToast(RechargeCenterActivity.this, R.string.recharge_wallet_frozen_toast);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_CONFIRM_ORDER_STATUS:
                int orderSync = msg.arg1;
                // The order id comes back as text from msg.obj; a null obj would become "null" and
                // fail the current-order check.
                final String kkOrderId = String.valueOf(msg.obj);
                if (orderSync > MSG_CONFIRM_ORDER_MAX) { //如果重试3次还是拿不到后台的支付结果,弹框提示,点击时重试
                    LogUtil.error("Exception: kk_order_staus sync error!!!");
                    // Once the attempts run out, waiting is reported before the retry dialog
                    // opens. Retry restarts the count at 1, so another three queries are allowed.
                    RechargeManager.getInstance().notifyAmounts(RechargeManager.RechargeResult.WAIT_USER_PAY, 0, 0);
                    hideLoading();
                    RechargeGetOrderStatusDialog dialog = new RechargeGetOrderStatusDialog(this, new
                            RechargeOrderStatusViewOnClickListener() {
                        @Override
                        public void onRetryClick() {
                            queryOrderStatus(kkOrderId, 1);
                        }
                    });
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                } else { //未超过最大重试次数,继续查询
                    queryOrderStatus(kkOrderId, orderSync);
                }
                break;
            case MSG_HIDE_RECHARGE_VIEW:
                LogUtil.info("MSG_HIDE_RECHARGE_VIEW finish");
                finish();
                break;
        }
    }

    /**
     * Maps a pay status to an action. 0 re-queries through the handler, 2 reports success with the
     * amounts, 3 and 3018 report failure with zero amounts, and any other code only hides the
     * loading overlay.
     */
    final void handleOrderStatus(int payStatus, String kkOrderId, long rechargeAmount, long balance, int
            orderSync) {
        switch (payStatus) {
            case 0: //用户支付状态等待,再次请求支付结果
                LogUtil.error("Warning: kk_order_status is wait_user_pay, send request again!!! ");
                // The message is sent at once with no delay, and the loading overlay is left
                // visible while the next query runs.
                Message msg = new Message();
                msg.what = MSG_CONFIRM_ORDER_STATUS;
                // The attempt count rises here, and handleMessage compares it with
                // MSG_CONFIRM_ORDER_MAX.
                msg.arg1 = orderSync + 1;
                msg.obj = kkOrderId;
                handler.sendMessage(msg);
                break;
            case 2: //同步成功:支付成功
                LogUtil.info("order status success.");
                hideLoading();
                RechargeManager.getInstance().notifyAmounts(RechargeManager.RechargeResult.SUCCESS, rechargeAmount,
                        balance);
                break;
            case 3018: // 3018,订单错误
            case 3://同步成功:支付失败, 订单关闭
                LogUtil.info("order status 3018 or closed.");
                hideLoading();
                RechargeManager.getInstance().notifyAmounts(RechargeManager.RechargeResult.FAILED, 0, 0);
                break;
            // The callers above pass only 0, 2, 3 or 3018, so this branch just covers any other
            // code.
            default: //同步错误:网络问题,各种未知问题
                hideLoading();
                break;
        }
    }

    public void registerRechargeListener() {

        if (!Utility.isActivityGone(this)) {
            // Posted to the view's queue so it runs after the view is attached. It checks again
            // that the activity still exists and starts only if the view is not already running.
            mCircleProgressView.post(new Runnable() {
                @Override
                public void run() {
                    if (!Utility.isActivityGone(RechargeCenterActivity.this)) {
                        if (!mCircleProgressView.isRunning()) {
                            mCircleProgressView.start();
                        }
                    }

                }
            });
        }
    }

    public void hideCircleProgress() {
        if (!Utility.isActivityGone(this)) {
            // The stop is delayed by 1000 ms and checks again that the activity still exists.
            mCircleProgressView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!Utility.isActivityGone(RechargeCenterActivity.this)) {
                        mCircleProgressView.stop();
                    }
                }
            }, 1000);
        }
    }

    final void refreshWallet() {
        // Cancel closes the screen and OK reloads the goods.
        WalletManager.showErrorDialog(this, false, new CustomAlertDialog.CustomAlertDialogAction() {
            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onOk() {
                loadRechargeData();
            }
        });
    }

}
