package com.cyvetec.comic.business.comic;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.business.tracker.ComicPageTracker;
import com.cyvetec.comic.pay.ui.view.ComicPayLayer;
import com.cyvetec.comic.rest.PayRestClient;
import com.cyvetec.comic.rest.model.API.ComicDetailResponse;
import com.cyvetec.comic.rest.model.API.ComicPayInfoResponse;
import com.cyvetec.comic.ui.AutoPayManagerActivity;
import com.cyvetec.comic.ui.listener.IProgressShowListener;
import com.cyvetec.comic.ui.listener.OnConfirmListener;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.Utility;
import com.cyvetec.library.ui.view.toast.SmartToast;

import java.util.ArrayList;

/**
 * 漫画付费管理
 */
public final class ComicPayManager {

    /**
     * Created on the first add. Null means no listener was ever registered, and every notify and
     * remove then does nothing.
     */
    private static ArrayList<OnComicPayListener> s_listeners;

    /**
     * A paid result fires onComicPaid and then onPayFinished. A successful grab fires
     * onPayFinished alone.
     */
    public interface OnComicPayListener {
        void onComicPaid(long comicId);
        void onPayFinished();
    }

    // Bridges to the private helpers for the callback classes of this package
    static void access$3000(int errorCode, ComicPayLayer.IPayLayerCreator creator, ComicDetailResponse response,
            boolean autoPay) {
        handlePayResultCode(errorCode, creator, response, autoPay);
    }

    static void access$3100(Activity activity) {
        showFirstAutoPayToast(activity);
    }

    static void access$3200(ComicPayLayer.IPayLayerCreator creator, int msgId) {
        showAlert(creator, msgId);
    }

    static void access$3400(ComicPayLayer.IPayLayerCreator creator, ComicDetailResponse response, boolean autoPay,
            ComicPayInfoResponse payInfo) {
        payComic(creator, response, autoPay, payInfo);
    }

    static boolean access$3600(ComicPayLayer.IPayLayerCreator creator, String key) {
        return isFlagSet(creator, key);
    }

    /**
     * Null listeners are ignored, and a listener already present is not added twice, so it hears
     * each event once. All listener methods lock the class, so adds, removes and notifies from
     * different threads don't interleave.
     */
    public static synchronized void addPayListener(OnComicPayListener listener) {
        if (listener == null) {
            return;
        }
        if (null == s_listeners) {
            s_listeners = new ArrayList<>();
        } else if (s_listeners.contains(listener)){
            return;
        }
        s_listeners.add(listener);
    }

    public static synchronized void removePayListener(OnComicPayListener listener) {
        if (s_listeners == null || listener == null) {
            return;
        }
        s_listeners.remove(listener);
    }

    /**
     * Listeners run in the order they were added, while the class lock is held.
     */
    public static synchronized void notifyComicPaid(long comicId) {
        if (s_listeners == null) {
            return;
        }
        for (OnComicPayListener listener : s_listeners) {
            listener.onComicPaid(comicId);
        }
    }

    public static synchronized void notifyPayFinished() {
        if (s_listeners == null) {
            return;
        }
        for (OnComicPayListener listener : s_listeners) {
            listener.onPayFinished();
        }
    }

    /**
     * Confirming the dialog finishes the host activity, not just the layer.
     */
    private static void showAlert(final ComicPayLayer.IPayLayerCreator creator, int msgId) {
        UIUtil.showConfirmDialog(creator.getActivity(), msgId, new FinishOnConfirm(creator));
    }

    private static void showProgress(IProgressShowListener listener) {
        if(listener != null) {
            listener.showProgress(true);
        }
    }

    static void hideProgress(IProgressShowListener listener) {
        if(listener != null) {
            listener.showProgress(false);
        }
    }

    /**
     * Issues action 100 only while the layer is showing. handlePayResultCode issues the same
     * action without this check.
     */
    public static final void dismissPayLayer(ComicPayLayer.IPayLayerCreator creator) {
        if (ComicPayLayer.isShowing(creator)) {
            creator.onResult(100, new Object[0]);
        }
    }

    /**
     * Returns at once for an invalid activity. The re-request is posted to the UI thread.
     */
    public static final void showComicPay(ComicPayLayer.IPayLayerCreator creator,
            final ComicDetailResponse response) {
        Activity activity = creator.getActivity();
        if (Utility.isActivityGone(activity)) {
            return;
        }
        activity.runOnUiThread(new RequestPayIfShowing(creator, response));
    }

    /**
     * A flag counts as set only when its count is exactly 1. A count of 2 or more reads as unset.
     */
    private static boolean isFlagSet(ComicPayLayer.IPayLayerCreator creator, String key) {
        return creator.getCount(key) == 1;
    }

    /**
     * A null response, or a comic that can already be viewed, hides the layer without asking the
     * server. Otherwise the fetched pay info chooses between auto-pay, the layer and action 100.
     */
    public static void requestComicPay(final ComicPayLayer.IPayLayerCreator creator,
            final ComicDetailResponse response) {
        if (Utility.isActivityGone(creator.getActivity())) {
            return;
        }

        if (response == null || response.isCanView()) {
            ComicPayLayer.hide(creator);
            return;
        }

        PayRestClient.getInstance().getComicPayInfo(response.getId(), response.getTopicId(),
                new ComicPayManager$3(creator, response));
    }

    /**
     * Status 4, the "付费" case in getStatusText, pays at once as an auto-pay. Every other status
     * shows the layer so the user can log in or recharge there.
     */
    static void routePayInfo(ComicPayLayer.IPayLayerCreator creator,
                             ComicDetailResponse response, ComicPayInfoResponse payInfo) {
        if(payInfo.getStatus() == 4) {
            payComic(creator, response, true, payInfo);
        }
        else {
            showPayLayer(creator, response, payInfo);
        }
    }

    static void showPayLayer(final ComicPayLayer.IPayLayerCreator creator,
            final ComicDetailResponse response, final ComicPayInfoResponse payInfo) {
        ComicPayLayer layer = ComicPayLayer.show(creator, payInfo,
                new ComicPayManager$4(payInfo, creator, response),
                UIUtil.getDimensionPixelSize(R.dimen.toolbar_height));

        // Each return flag is reset to 0 once acted on, so showing the layer again repeats neither
        // the grab result nor the grab.
        if (isFlagSet(creator, "KEY_FLAG_GRAB_KK_COIN_SUCCESS")) { // 从抢币返回
            layer.setGrabLayerData(true, false, payInfo.getGrabKKCoinIcon(),
                    UIUtil.getString(R.string.grab_success), "");
            creator.setCount("KEY_FLAG_GRAB_KK_COIN_SUCCESS", 0);
        } else if (isFlagSet(creator, "KEY_FLAG_LOGIN_FROM_GRAB")
                && payInfo.showGrabKKCoinLayout()) { // 从登录返回
            // After a login started by a grab, the grab resumes only when the layer is
            // offering the grab layout.
            grabKKCoin(creator, response, payInfo);
            creator.setCount("KEY_FLAG_LOGIN_FROM_GRAB", 0);
        }
        ComicPageTracker.trackPayPopup(response, getStatusText(payInfo));
        if(payInfo.showGrabKKCoinLayout()){
            ComicPageTracker.trackGiveCoinShow(response.getTopicName(), response.getTitle());
        }
    }

    private static void payComic(final ComicPayLayer.IPayLayerCreator creator,
            final ComicDetailResponse response, final boolean autoPay,
            final ComicPayInfoResponse payInfo) {
        // Forcing the layer makes an auto-pay look like a manual one: the button is disabled and
        // progress shown until $5.finishProgress undoes both. A silent auto-pay touches neither.
        final boolean forceShowLayer =
                isFlagSet(creator, "KEY_FLAG_FORCE_SHOW_COMIC_PAY_LAYER");
        if (!autoPay || forceShowLayer) {
            ComicPayLayer.enablePayButton(creator, false);
            showProgress(creator);
        }
        String trackId = ComicPageTracker.trackUserPay(response, payInfo.getPayment());
        PayRestClient.getInstance().getComicPayResult(response.getId(), "comic", autoPay, 1,
                payInfo.getPayment(), trackId,
                new ComicPayManager$5(autoPay, forceShowLayer, creator, response, payInfo));
    }

    // 客户端错误码
    private static final void handlePayResultCode(int errorCode,
            final ComicPayLayer.IPayLayerCreator creator, final ComicDetailResponse response,
            final boolean autoPay) {
        // 10001, 10004 and 10005 are tolerated once per creator. A repeat shows an alert whose
        // confirm finishes the activity instead of going round the flow again.
        switch (errorCode) {
            case 10001:
                int count = creator.getCount("KEY_COUNT_ALREADY_PAID");

                if (count >= 1) {
                    showAlert(creator, R.string.alert_content_paid);
                } else {
                    creator.setCount("KEY_COUNT_ALREADY_PAID", count + 1);
                    Toast.makeText(creator.getActivity(),
                            R.string.comic_pay_paid, Toast.LENGTH_SHORT).show();
                    // First already-paid result: a toast, then action 100 and the layer is hidden.
                    creator.onResult(100, new Object[0]);
                    ComicPayLayer.hide(creator);
                }
                break;
            case 10002:
                showAlert(creator, R.string.comic_pay_failure_comic_not_exist);
                break;
            // Manual or forced pays only get a toast. In both branches, unless the repeat alert
            // returned, pay info is fetched again on the UI thread so the new price is used.
            case 10004:
                if (!autoPay || isFlagSet(creator,
                        "KEY_FLAG_FORCE_SHOW_COMIC_PAY_LAYER")) {
                    Toast.makeText(creator.getActivity(),
                            R.string.comic_pay_price_changed, Toast.LENGTH_SHORT).show();
                } else {
                    count = creator.getCount("KEY_COUNT_PRICE_CHANGED");
                    creator.setCount("KEY_COUNT_PRICE_CHANGED", count + 1);
                    if (count >= 1) {
                        showAlert(creator, R.string.alert_content_price_changed);
                        return;
                    }
                }
                creator.getActivity().runOnUiThread(new RequestPayIfActive(creator, response));
                break;
            case 10005:
                if (!autoPay || isFlagSet(creator,
                        "KEY_FLAG_FORCE_SHOW_COMIC_PAY_LAYER")) {
                    Toast.makeText(creator.getActivity(), R.string.error_code_10005,
                        Toast.LENGTH_SHORT).show();
                } else {
                    // This tally is separate from the KEY_COUNT_COMIC_FREED count kept by $3 for a
                    // zero payment.
                    count = creator.getCount("KEY_FLAG_COMIC_FREED");
                    creator.setCount("KEY_FLAG_COMIC_FREED", count + 1);
                    if (count >= 1) {
                        showAlert(creator, R.string.alert_content_comic_freed);
                        return;
                    }
                }
                creator.onResult(100, new Object[0]);
                break;
            case 11003:
                showAlert(creator, R.string.alert_content_balance_changed);
                break;
            case 11004:
                showAlert(creator, R.string.out_of_daily_pay);
                break;
            case 11005:
                showAlert(creator, R.string.account_frozen);
                break;
            // Unknown codes only toast. The caller re-enables the pay button afterwards.
            default:
                Toast.makeText(creator.getActivity(),
                        R.string.comic_pay_failure, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shown for 5000 ms at the bottom. Both buttons share one listener: one hides the toast, the
     * other opens the auto-pay manager.
     */
    private static void showFirstAutoPayToast(final Activity activity) {
        SmartToast toast = new SmartToast(activity, R.layout.first_auto_pay_toast, "showFirstAutoPayToast");
        toast.setMode(1);
        toast.setWidth(UIUtil.getDimensionPixelSize(R.dimen.dimens_325dp));
        toast.setHeight(UIUtil.getDimensionPixelSize(R.dimen.dimens_70dp));
        toast.setSideMargin(UIUtil.getDimensionPixelSize(R.dimen.dimens_20dp));
        toast.setVerticalMargin(UIUtil.getDimensionPixelSize(R.dimen.dimens_70dp));
        toast.setDuration(5000);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        FirstAutoPayToastClicks listener = new FirstAutoPayToastClicks(activity, toast);
        toast.findView(R.id.reset_manual_pay).setOnClickListener(listener);
        toast.findView(R.id.right_button).setOnClickListener(listener);
        toast.show();
    }

    /**
     * Statuses outside 1 to 4 return null, and the tracker receives that null.
     */
    private static String getStatusText(ComicPayInfoResponse payInfo) {
        String statusText = null;
        switch (payInfo.getStatus()){
            case 1:
                statusText="未登录";
                break;
            case 2:
            case 3:
                statusText="充值";
                break;
            case 4:
                statusText="付费";
                break;
            default:
                break;
        }
        return statusText;
    }

    /**
     * Status 1 sends the user to log in and sets the flag that showPayLayer reads to resume the
     * grab on return. Otherwise the grab button stays disabled and progress shows until
     * $8.dismissLoading.
     */
    static void grabKKCoin(final ComicPayLayer.IPayLayerCreator creator,
                           final ComicDetailResponse response,
                           final ComicPayInfoResponse payInfo) {
        if(payInfo.getStatus() == 1){
            KKAccountManager.logoutAndRedirect(creator.getActivity());
            creator.setCount("KEY_FLAG_LOGIN_FROM_GRAB",1);
            return;
        }
        ComicPayLayer.enableGrabButton(creator, false);
        showProgress(creator);
        PayRestClient.getInstance().crabKKCoin(payInfo.getGrabKKCoinInfoId(), 1,
            response.getTopicId(), response.getId(),
            new ComicPayManager$8(creator, payInfo, response));
    }

    /**
     * Confirming finishes the host activity. Every dialog from showAlert ends this way.
     */
    private static final class FinishOnConfirm implements OnConfirmListener {
        FinishOnConfirm(ComicPayLayer.IPayLayerCreator iPayLayerCreator) {
            creator = iPayLayerCreator;
        }

        final ComicPayLayer.IPayLayerCreator creator;

        @Override
        public void onConfirm() {
            creator.getActivity().finish();
        }
    }

    private static final class RequestPayIfShowing
        implements Runnable {

        final ComicPayLayer.IPayLayerCreator creator;
        final ComicDetailResponse response;

        RequestPayIfShowing(ComicPayLayer.IPayLayerCreator iPayLayerCreator, ComicDetailResponse comicDetailResponse) {
            creator = iPayLayerCreator;
            response = comicDetailResponse;
        }

        @Override
        public void run() {
            // Checked when the runnable runs, not when it was posted. If the layer closed in between,
            // no pay info is fetched.
            if (ComicPayLayer.isShowing(creator)) {
                ComicPayManager.requestComicPay(creator, response);
            }
        }
    }

    private static final class RequestPayIfActive
        implements Runnable {

        final ComicPayLayer.IPayLayerCreator creator;
        final ComicDetailResponse response;

        RequestPayIfActive(ComicPayLayer.IPayLayerCreator iPayLayerCreator, ComicDetailResponse comicDetailResponse) {
            creator = iPayLayerCreator;
            response = comicDetailResponse;
        }

        @Override
        public void run() {
            // Unlike RequestPayIfShowing, this needs only a valid activity, not a showing layer.
            if (!Utility.isActivityGone(creator.getActivity())) {
                ComicPayManager.requestComicPay(creator, response);
            }
        }
    }

    private static final class FirstAutoPayToastClicks
        implements View.OnClickListener {

        final Activity activity;
        final SmartToast toast;
        FirstAutoPayToastClicks(Activity activity, SmartToast toast) {
            this.activity = activity;
            this.toast = toast;
        }

        @Override
        public void onClick(View view) {
            // The right button only hides the toast. reset_manual_pay opens the auto-pay manager and
            // leaves the toast up.
            switch (view.getId()) {
            case R.id.right_button:
                toast.hide();
                break;

            case R.id.reset_manual_pay:
                AutoPayManagerActivity.start(activity);
                break;

            default:
                break;
            }
        }
    }
}
