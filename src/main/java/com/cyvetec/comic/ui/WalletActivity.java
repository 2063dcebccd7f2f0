/*
 * Shows the wallet's two balances, a frozen-state hint and a bind-phone banner, and links to
 * recharge, purchased topics and auto-pay management. onCreate registers this activity as a
 * WalletManager listener, seeds lastBalance from the cached balance and paints the cached wallet.
 * onResume enforces login, requests a fresh wallet on first load and runs the balance count-up.
 * onWalletChanged and onWalletError update the screen when results arrive. The flags firstLoad,
 * needsLoginCheck and alertShown decide what each resume and callback does, and resetState clears
 * all three. The listener is removed in onDestroy.
 */
package com.cyvetec.comic.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvetec.comic.R;
import com.cyvetec.comic.account.BindPhoneActivity;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.account.manager.WalletManager;
import com.cyvetec.comic.pay.RechargeManager;
import com.cyvetec.comic.pay.RechargeTracker;
import com.cyvetec.comic.rest.model.API.ComicDetailResponse;
import com.cyvetec.comic.rest.model.API.ComicPayInfoResponse;
import com.cyvetec.comic.rest.model.Wallet;
import com.cyvetec.comic.ui.base.GestureBaseActivity;
import com.cyvetec.comic.ui.view.CustomAlertDialog;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.Utility;
import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.entity.ReadMyWalletModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.cyvetec.library.ui.view.CircleProgressView;

public class WalletActivity extends GestureBaseActivity implements View.OnClickListener, WalletManager.WalletChangeListener {

    /**
     * Holds the simple name of GestureBaseActivity, so log lines from this activity carry the base
     * class's name.
     */
    public static final String TAG = GestureBaseActivity.class.getSimpleName();

    @BindView(R.id.btn_wallet_charge) Button mBtnCharge;
    @BindView(R.id.btn_entry_comic_purchase) TextView mBtnEntryForComicPurchase;
    @BindView(R.id.btn_entry_auto_pay_manager) TextView mBtnEntryForAutoPayManager;
    @BindView(R.id.loading_progress) CircleProgressView mLoadingProgress;
    @BindView(R.id.tv_balance_desc) View mViewBalanceDesc;
    @BindView(R.id.view_wallet_frozen_hint) View mViewWalletFrozenHint;
    @BindView(R.id.tv_wallet_balance) TextView mTvWalletBalance;
    @BindView(R.id.tv_wallet_balance_ios) TextView mTvWalletIOSBalance;
    @BindView(R.id.layout_bind_phone) View mLayoutBindPhone;

    /**
     * 500 ms wait used both before the loading spinner stops and before the first balance
     * animation; the count-up itself runs for 1000 ms.
     */
    private final long duration = 500L;
    ValueAnimator balanceAnimator;
    /**
     * The value the next count-up starts from; a negative value is counted from 0.
     */
    long lastBalance;
    private boolean firstLoad = true;
    private boolean needsLoginCheck = false;
    /**
     * True while the error dialog is up; it blocks a second dialog and makes onResume skip loading
     * and animation.
     */
    private boolean alertShown = false;

    /**
     * A null context does nothing. The trigger page is written into the shared tracking model
     * before launch, and NEW_TASK lets a non-activity context start the screen.
     */
    public static void start(Context context, String triggerPage) {
        if (context != null) {
            setTriggerPage(triggerPage);
            Intent intent = new Intent(context, WalletActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wallet);
        ButterKnife.bind(this);

        WalletManager.getInstance().addWalletChangeListener(this);

        // Seeding from the cache makes the first count-up run from the cached value to the fresh
        // one, e.g. a cached 120 and a fetched 150 count 120 to 150.
        lastBalance = WalletManager.getInstance().getNiosBalance(this);

        resetState();
        setupViews();
        refreshBalance();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Clearing the flags makes the next onResume request the wallet again, while the cached
        // values are repainted at once.
        resetState();
        refreshBalance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume while logged out, redirectToLogin returning true sets
        // needsLoginCheck. When the user comes back and is still logged out, the screen finishes
        // instead of redirecting again.
        if (needsLoginCheck && !KKAccountManager.isLoggedIn(this)) {
            finish();
            return;
        } else if (KKAccountManager.redirectToLogin(this)) {
            needsLoginCheck = true;
            return;
        }
        needsLoginCheck = false;
        // While the error dialog is showing, its OK action drives the reload instead.
        if (!alertShown) {
            if (firstLoad) {
                loadWallet();
            }
            // Runs on every resume; it returns early when the balance has not changed.
            startBalanceAnimation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WalletManager.getInstance().removeWalletChangeListener(this);
    }

    @Override
    public void onWalletChanged(Wallet wallet) {
        if (isFinishing()) {
            return;
        }

        hideLoadingDelayed();

        // A logout during the request closes the screen.
        if (!KKAccountManager.isLoggedIn(this)) {
            finish();
            return;
        }

        // A null wallet is treated as a failure and offers a retry.
        if (wallet == null) {
            showLoginDialog();
            return;
        }

        // Status 1 shows the frozen hint; any other status hides it.
        if (wallet.getStatus() == 1) {
            showFrozenHint();
        } else {
            hideFrozenHint();
        }

        setIosBalance(wallet.getIos_balance());

        // The first wallet is tracked once, and its count-up waits 500 ms and runs only if this
        // screen is still on top. Later changes animate at once, again only when this screen is on
        // top.
        if (firstLoad) {
            trackWalletPage();
            mTvWalletBalance.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Utility.isTopActivity(WalletActivity.this, WalletActivity.class.getName())) {
                        startBalanceAnimation();
                    }
                }
            }, duration);
        } else {
            if (Utility.isTopActivity(this, WalletActivity.class.getName())) {
                startBalanceAnimation();
            }
        }
        // Once cleared, later resumes do not request the wallet again until resetState runs.
        firstLoad = false;
    }

    @Override
    public void onWalletError() {
        if (Utility.isActivityGone(this)) {
            return;
        }
        hideLoadingDelayed();
        showLoginDialog();
    }

    @Override
    public void onBindPhoneRequired() {
        setBindPhoneVisible(true);
    }

    /**
     * Makes the next onResume behave like a first visit: it loads the wallet, with no pending
     * login check and no dialog.
     */
    final void resetState() {
        alertShown = false;
        firstLoad = true;
        needsLoginCheck = false;
    }

    private void setupViews() {
        mLoadingProgress.setProgressColorRes(R.color.theme_primary);
        mBtnCharge.setOnClickListener(this);
        mBtnEntryForComicPurchase.setOnClickListener(this);
        mBtnEntryForAutoPayManager.setOnClickListener(this);
        mLayoutBindPhone.setOnClickListener(this);
        setBindPhoneVisible(false);
    }

    /**
     * Paints the cached wallet without animation and leaves lastBalance unchanged. With no cached
     * wallet it shows zeros and hides the frozen hint.
     */
    private void refreshBalance() {
        Wallet wallet = WalletManager.getInstance().getWallet(WalletActivity.this);
        if (wallet == null) {
            setBalances(0L, 0L);
            hideFrozenHint();
        } else {
            setBalances(wallet.getNios_balance(), wallet.getIos_balance());
            if (wallet.getStatus() == 1) {
                showFrozenHint();
            } else {
                hideFrozenHint();
            }
        }
    }

    private void showLoginDialog() {
        // Shows the dialog at most once, and only while this screen is on top. OK clears the flags
        // and reloads; cancel closes the screen.
        if (!alertShown && Utility.isTopActivity(this, getClass().getName())) {
            alertShown = true;
            WalletManager.showErrorDialog(this, false, new CustomAlertDialog.CustomAlertDialogAction() {
                @Override
                public void onCancel() {
                    finish();
                }

                @Override
                public void onOk() {
                    resetState();
                    loadWallet();
                }
            });
        }
    }

    /**
     * Starts the spinner. hideLoadingDelayed stops it when onWalletChanged or onWalletError runs.
     */
    final void loadWallet() {
        WalletManager.getInstance().requestWallet(this, false);
        mLoadingProgress.start();
    }

    private void hideLoadingDelayed() {
        mLoadingProgress.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!Utility.isActivityGone(WalletActivity.this)) {
                    mLoadingProgress.stop();
                }
            }
        }, duration);
    }

    /**
     * Counts the main balance up or down from lastBalance to the manager's balance. Example:
     * lastBalance 100 and a balance of 160 give a delta of 60, so the text reads 130 at fraction
     * 0.5.
     */
    final void startBalanceAnimation() {
        if (balanceAnimator == null) {
            initBalanceAnimator();
        }
        // Cancelling fires onAnimationCancel and then onAnimationEnd. When the balance is known,
        // the end listener sets lastBalance to it, so an interrupted count jumps to the final
        // value and the delta below comes out as zero.
        if (balanceAnimator.isRunning()) {
            balanceAnimator.cancel();
        }
        final long balance = WalletManager.getInstance().getNiosBalance(WalletActivity.this);
        // -1 marks an unknown balance, so nothing is animated; any lower value is skipped as well.
        if (balance > -1) {
            final long startValue = lastBalance < 0 ? 0 : lastBalance;
            lastBalance = balance;
            // lastBalance is already updated, so a zero delta still records the new target.
            final long delta = balance - startValue;
            if (0 == delta) {
                return;
            }
            // Only the listener holding the current start value and delta may stay attached; an
            // old one would keep writing stale numbers.
            balanceAnimator.removeAllUpdateListeners();
            balanceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (Utility.isActivityGone(WalletActivity.this)) {
                        balanceAnimator.cancel();
                        return;
                    }
                    // The animated fraction runs from 0 to 1 and is scaled by delta, then
                    // truncated to a whole number.
                    long value = startValue + (long) ((float) animation.getAnimatedValue() * delta);
                    mTvWalletBalance.setText(String.valueOf(value));
                }
            });
            balanceAnimator.start();
        }
    }

    private void initBalanceAnimator() {
        // Created once and reused by every call to startBalanceAnimation.
        balanceAnimator = ValueAnimator.ofFloat(0f, 1f);
        balanceAnimator.setDuration(1000L);
        balanceAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Settles the text on the manager's current balance and syncs lastBalance, so
                // later counts start from what is shown.
                if (!Utility.isActivityGone(WalletActivity.this)) {
                    long balance = WalletManager.getInstance().getNiosBalance(WalletActivity.this);
                    if (balance != -1) {
                        lastBalance = balance;
                        mTvWalletBalance.setText(String.valueOf(balance));
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Shows the last target value that was recorded.
                if (!Utility.isActivityGone(WalletActivity.this) && lastBalance != -1) {
                    mTvWalletBalance.setText(String.valueOf(lastBalance));
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void showFrozenHint() {
        // The visibility check makes repeated calls do nothing. The balance and its label are
        // dimmed to 0.4 and 0.8 alpha.
        if (!isFrozenHintVisible()) {
            mViewWalletFrozenHint.setVisibility(View.VISIBLE);
            mViewBalanceDesc.setAlpha(0.8f);
            mTvWalletBalance.setAlpha(0.4f);
        }
    }

    private void hideFrozenHint() {
        if (isFrozenHintVisible()) {
            // INVISIBLE keeps the hint's space in the layout so the balance does not shift.
            mViewWalletFrozenHint.setVisibility(View.INVISIBLE);
            mViewBalanceDesc.setAlpha(1f);
            mTvWalletBalance.setAlpha(1f);
        }
    }

    private boolean isFrozenHintVisible() {
        return mViewWalletFrozenHint.getVisibility() == View.VISIBLE;
    }

    private void setBalances(long nios, long ios) {
        setBalance(nios);
        setIosBalance(ios);
    }

    private void setBalance(long balance) {
        // -1 or any lower value is shown as 0.
        if (balance <= -1) {
            balance = 0;
        }

        mTvWalletBalance.setText(String.valueOf(balance));
    }

    private void setIosBalance(long iosBalance) {
        // A zero or negative secondary balance is hidden but keeps its layout space.
        if (iosBalance <= 0) {
            mTvWalletIOSBalance.setVisibility(View.INVISIBLE);
        } else {
            mTvWalletIOSBalance.setVisibility(View.VISIBLE);
            mTvWalletIOSBalance.setText(UIUtil.getString(R.string.wallet_ios_balance_desc,iosBalance));
        }
    }

    private void setBindPhoneVisible(boolean visible) {
        // GONE removes the banner from the layout entirely.
        mLayoutBindPhone.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.e(TAG, "requestCode=" + requestCode + ",resultCode=" + resultCode + ",data=" + data);
        // 21 is the request code used when opening the bind-phone screen
        if (requestCode == 21) {
            // Only RESULT_OK hides the banner; a cancelled bind leaves it showing.
            boolean success = resultCode == Activity.RESULT_OK;
            if (success) {
                setBindPhoneVisible(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_wallet_charge:
                // Two tracking events are sent before the recharge center opens.
                RechargeTracker.trackReadCheckout("MyWalletPage", null);
                RechargeTracker.trackRechargePageView((ComicDetailResponse) null, (ComicPayInfoResponse) null);
                RechargeManager.getInstance().startRechargeCenter(this, 1);
                break;
            case R.id.btn_entry_comic_purchase:
                PayedTopicsActivity.start(this, "MyWalletPage");
                break;
            case R.id.btn_entry_auto_pay_manager:
                AutoPayManagerActivity.start(this);
                break;
            case R.id.layout_bind_phone:
                BindPhoneActivity.startForResult(this, 21);
                break;
            default:
                break;
        }
    }

    /**
     * Static so that start can call it before the activity exists. It writes into the shared
     * ReadMyWallet model, which trackWalletPage later sends.
     */
    private static void setTriggerPage(String triggerPage) {
        ReadMyWalletModel model = (ReadMyWalletModel) KKTrackAgent.getInstance().getModel(EventType.ReadMyWallet);
        model.TriggerPage = triggerPage;
    }

    private void trackWalletPage() {
        // Adds the balance at tracking time to the model that already holds the trigger page, then
        // sends the event.
        ReadMyWalletModel model = (ReadMyWalletModel) KKTrackAgent.getInstance().getModel(EventType.ReadMyWallet);
        model.LatestBalance = WalletManager.getInstance().getNiosBalance(this);
        KKTrackAgent.getInstance().track(this, EventType.ReadMyWallet);
    }
}
