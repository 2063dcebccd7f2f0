/*
 * Runs the pay flow for one comic. requestComicPay fetches pay info, and PayInfoCallback decides
 * whether the comic counts as free, is paid silently by auto-pay, or needs the pay layer shown.
 * Payment goes through payComic and PayResultCallback. The grab-coin path runs grabKKCoin, then
 * GrabCallback, then a delayed ResultCallback that asks for pay info again on success. State for
 * each screen lives in the creator's string-keyed counts: some are one-shot flags read by the next
 * showPayLayer, and others are retry counters that turn a repeated server result into an alert.
 * Static listeners hear about successful payments and grabs.
 */
package com.cyvetec.comic.business.comic;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.business.tracker.ComicPageTracker;
import com.cyvetec.comic.pay.RechargeManager;
import com.cyvetec.comic.pay.RechargeTracker;
import com.cyvetec.comic.pay.ui.view.ComicPayLayer;
import com.cyvetec.comic.pay.ui.view.GrabKKCoinLayer;
import com.cyvetec.comic.rest.PayRestClient;
import com.cyvetec.comic.rest.model.API.ComicDetailResponse;
import com.cyvetec.comic.rest.model.API.ComicPayInfoResponse;
import com.cyvetec.comic.rest.model.API.ComicPayResultResponse;
import com.cyvetec.comic.rest.model.API.CrabKKCoinResponse;
import com.cyvetec.comic.rest.model.API.GrabKKCoinResultResponse;
import com.cyvetec.comic.ui.AutoPayManagerActivity;
import com.cyvetec.comic.ui.listener.IProgressShowListener;
import com.cyvetec.comic.ui.listener.OnConfirmListener;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.ThreadPoolUtils;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.Utility;
import com.cyvetec.library.ui.view.toast.SmartToast;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 漫画付费管理
 */
public final class ComicPayManager {

    /**
     * Created by the first addPayListener and never set back to null. Every method that reads or
     * changes it is static synchronized, so they all lock on the class.
     */
    private static ArrayList<OnComicPayListener> s_listeners;

    /**
     * Fired from PayResultCallback after a successful payment (both methods) and from the grab
     * result step on success (onPayFinished only).
     */
    public interface OnComicPayListener {
        void onComicPaid(long comicId);
        void onPayFinished();
    }

    public static synchronized void addPayListener(OnComicPayListener listener) {
        if (listener == null) {
            return;
        }
        if (null == s_listeners) {
            s_listeners = new ArrayList<>();
        } else if (s_listeners.contains(listener)){
            // Duplicate registrations are ignored, so a listener is notified at most once per
            // event.
            return;
        }
        s_listeners.add(listener);
    }

    public static synchronized void removePayListener(OnComicPayListener listener) {
        if (s_listeners == null || listener == null) {
            return;
        }
        // Removing a listener that was never added leaves the list unchanged.
        s_listeners.remove(listener);
    }

    public static synchronized void notifyComicPaid(long comicId) {
        if (s_listeners == null) {
            return;
        }
        // Listeners are called in registration order while the class lock is held.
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

    private static void showAlert(final ComicPayLayer.IPayLayerCreator creator, int msgId) {
        // Every alert shown this way finishes the hosting activity once the user confirms, so the
        // repeated-result paths end the screen instead of retrying.
        UIUtil.showConfirmDialog(creator.getActivity(), msgId, new FinishOnConfirm(creator));
    }

    /**
     * The creator is passed here as the progress listener; a null listener is skipped.
     */
    private static void showProgress(IProgressShowListener listener) {
        if(listener != null) {
            listener.showProgress(true);
        }
    }

    /**
     * Package-private so the nested callbacks can undo showProgress when their request ends.
     */
    static void hideProgress(IProgressShowListener listener) {
        if(listener != null) {
            listener.showProgress(false);
        }
    }

    public static final void dismissPayLayer(ComicPayLayer.IPayLayerCreator creator) {
        // The creator gets result 100 only while the layer is showing; with no layer showing this
        // does nothing.
        if (ComicPayLayer.isShowing(creator)) {
            creator.onResult(100, new Object[0]);
        }
    }

    public static final void showComicPay(ComicPayLayer.IPayLayerCreator creator,
            final ComicDetailResponse response) {
        Activity activity = creator.getActivity();
        if (Utility.isActivityGone(activity)) {
            return;
        }
        // The new request runs later on the UI thread and only if the layer is still showing then,
        // so a layer closed in the meantime is not reopened.
        activity.runOnUiThread(new RequestPayIfShowing(creator, response));
    }

    private static boolean isFlagSet(ComicPayLayer.IPayLayerCreator creator, String key) {
        // A flag counts as set only at exactly 1; a count of 0 or 2 reads as unset.
        return creator.getCount(key) == 1;
    }

    public static void requestComicPay(final ComicPayLayer.IPayLayerCreator creator,
            final ComicDetailResponse response) {
        if (Utility.isActivityGone(creator.getActivity())) {
            return;
        }

        // No detail response, or one the user may already view, needs no payment, so the layer is
        // hidden and no request is sent.
        if (response == null || response.isCanView()) {
            ComicPayLayer.hide(creator);
            return;
        }

        // The pay info request carries the comic id and topic id; PayInfoCallback picks the next
        // step from the reply.
        PayRestClient.getInstance().getComicPayInfo(response.getId(), response.getTopicId(),
                new PayInfoCallback(creator, response));
    }

    static void routePayInfo(ComicPayLayer.IPayLayerCreator creator,
                             ComicDetailResponse response, ComicPayInfoResponse payInfo) {
        // Reached only for an auto-pay reply without the force flag. With enough balance the comic
        // is paid silently with autoPay true; otherwise the layer is shown so the user can log in
        // or recharge.
        if(payInfo.getStatus() == ComicPayInfoResponse.Icon.STATUS_ENOUGH) {
            payComic(creator, response, true, payInfo);
        }
        else {
            showPayLayer(creator, response, payInfo);
        }
    }

    static void showPayLayer(final ComicPayLayer.IPayLayerCreator creator,
            final ComicDetailResponse response, final ComicPayInfoResponse payInfo) {
        // The actions object captures this payInfo, so later button clicks act on the status that
        // was current when the layer was shown.
        ComicPayLayer layer = ComicPayLayer.show(creator, payInfo,
                new PayLayerActions(payInfo, creator, response),
                UIUtil.getDimensionPixelSize(R.dimen.toolbar_height));

        // The grab-success flag is checked first. When both flags are set, only it is handled here
        // and the login flag waits for a later call.
        if (isFlagSet(creator, "KEY_FLAG_GRAB_KK_COIN_SUCCESS")) { // 从抢币返回
            layer.setGrabLayerData(true, false, payInfo.getGrabKKCoinIcon(),
                    UIUtil.getString(R.string.grab_success), "");
            // Clearing the flag makes the success message appear once, on the first layer shown
            // after the grab.
            creator.setCount("KEY_FLAG_GRAB_KK_COIN_SUCCESS", 0);
        } else if (isFlagSet(creator, "KEY_FLAG_LOGIN_FROM_GRAB")
                && payInfo.showGrabKKCoinLayout()) { // 从登录返回
            // After a login started by a grab, the grab resumes only when the layer is
            // offering the grab layout.
            grabKKCoin(creator, response, payInfo);
            // The flag is cleared only in this branch. If the grab layout is not offered, the flag
            // stays at 1 and is checked again by the next showPayLayer.
            creator.setCount("KEY_FLAG_LOGIN_FROM_GRAB", 0);
        }
        // Tracked on every show; getStatusText gives null for a status it does not list.
        ComicPageTracker.trackPayPopup(response, getStatusText(payInfo));
        if(payInfo.showGrabKKCoinLayout()){
            ComicPageTracker.trackGiveCoinShow(response.getTopicName(), response.getTitle());
        }
    }

    /**
     * Sends the pay request. autoPay is true when called from routePayInfo, and is the layer's
     * auto-pay selection when the user presses pay.
     */
    private static void payComic(final ComicPayLayer.IPayLayerCreator creator,
            final ComicDetailResponse response, final boolean autoPay,
            final ComicPayInfoResponse payInfo) {
        // Forcing the layer makes an auto-pay look like a manual one: the button is disabled and
        // progress shown until PayResultCallback.finishProgress undoes both. A silent auto-pay
        // touches neither.
        final boolean forceShowLayer =
                isFlagSet(creator, "KEY_FLAG_FORCE_SHOW_COMIC_PAY_LAYER");
        if (!autoPay || forceShowLayer) {
            ComicPayLayer.enablePayButton(creator, false);
            showProgress(creator);
        }
        // Tracking runs before the request so its returned id can be sent with the payment.
        String trackId = ComicPageTracker.trackUserPay(response, payInfo.getPayment());
        // autoPay and forceShowLayer are stored in the callback, so finishProgress undoes exactly
        // what was done above even if the flag changes before the reply.
        PayRestClient.getInstance().getComicPayResult(response.getId(), "comic", autoPay,
                ComicPayResultResponse.API_SOURCE_COMIC_DETAIL,
                payInfo.getPayment(), trackId,
                new PayResultCallback(autoPay, forceShowLayer, creator, response, payInfo));
    }

    // 客户端错误码
    private static final void handlePayResultCode(int errorCode,
            final ComicPayLayer.IPayLayerCreator creator, final ComicDetailResponse response,
            final boolean autoPay) {
        // Receives the server's internal code after handleResponseError has reported the pay reply
        // as an error; autoPay here is the pay info's auto-pay setting.
        switch (errorCode) {
            case ComicPayResultResponse.PAY_RESULT_CODE_10001:
                // Worked case: the first 10001 finds count 0, stores 1, shows a toast, sends
                // result 100 and hides the layer. A later 10001 on the same creator finds 1 and
                // shows the alert that finishes the activity.
                int count = creator.getCount("KEY_COUNT_ALREADY_PAID");

                if (count >= 1) {
                    showAlert(creator, R.string.alert_content_paid);
                } else {
                    creator.setCount("KEY_COUNT_ALREADY_PAID", count + 1);
                    Toast.makeText(creator.getActivity(),
                            R.string.comic_pay_paid, Toast.LENGTH_SHORT).show();
                    creator.onResult(100, new Object[0]);
                    ComicPayLayer.hide(creator);
                }
                break;
            case ComicPayResultResponse.PAY_RESULT_CODE_10002:
                showAlert(creator, R.string.comic_pay_failure_comic_not_exist);
                break;
            case ComicPayResultResponse.PAY_RESULT_CODE_10004:
                // Manual or forced-layer payments show a toast every time and always request pay
                // info again; only a silent auto-pay is limited by the counter.
                if (!autoPay || isFlagSet(creator,
                        "KEY_FLAG_FORCE_SHOW_COMIC_PAY_LAYER")) {
                    Toast.makeText(creator.getActivity(),
                            R.string.comic_pay_price_changed, Toast.LENGTH_SHORT).show();
                } else {
                    // The count is stored before the check. The first silent 10004 sees 0, stores
                    // 1 and requests again; the second sees 1, stores 2, and shows the alert
                    // without requesting.
                    count = creator.getCount("KEY_COUNT_PRICE_CHANGED");
                    creator.setCount("KEY_COUNT_PRICE_CHANGED", count + 1);
                    if (count >= 1) {
                        showAlert(creator, R.string.alert_content_price_changed);
                        return;
                    }
                }
                // Proceeds as long as the activity is still there, fetching pay info again through
                // requestComicPay.
                creator.getActivity().runOnUiThread(new RequestPayIfActive(creator, response));
                break;
            case ComicPayResultResponse.PAY_RESULT_CODE_10005:
                // Same split as 10004: visible payments show a toast each time, and a silent
                // auto-pay is counted.
                if (!autoPay || isFlagSet(creator,
                        "KEY_FLAG_FORCE_SHOW_COMIC_PAY_LAYER")) {
                    Toast.makeText(creator.getActivity(), R.string.error_code_10005,
                        Toast.LENGTH_SHORT).show();
                } else {
                    // This tally is separate from the KEY_COUNT_COMIC_FREED count kept by
                    // PayInfoCallback for a zero payment.
                    count = creator.getCount("KEY_FLAG_COMIC_FREED");
                    // The first silent 10005 stores 1 and falls through to result 100; the second
                    // stores 2 and shows the alert instead.
                    creator.setCount("KEY_FLAG_COMIC_FREED", count + 1);
                    if (count >= 1) {
                        showAlert(creator, R.string.alert_content_comic_freed);
                        return;
                    }
                }
                // Reached by every manual or forced 10005 and by the first silent one.
                creator.onResult(100, new Object[0]);
                break;
            case ComicPayResultResponse.PAY_RESULT_CODE_11003:
                // 11003, 11004 and 11005 each show their alert at once with no counter, so
                // confirming any of them finishes the activity.
                showAlert(creator, R.string.alert_content_balance_changed);
                break;
            case ComicPayResultResponse.PAY_RESULT_CODE_11004:
                showAlert(creator, R.string.out_of_daily_pay);
                break;
            case ComicPayResultResponse.PAY_RESULT_CODE_11005:
                showAlert(creator, R.string.account_frozen);
                break;
            default:
                // Any code not listed gets only a generic failure toast and closes nothing.
                Toast.makeText(creator.getActivity(),
                        R.string.comic_pay_failure, Toast.LENGTH_SHORT).show();
        }
    }

    private static void showFirstAutoPayToast(final Activity activity) {
        SmartToast toast = new SmartToast(activity, R.layout.first_auto_pay_toast, "showFirstAutoPayToast");
        toast.setMode(1);
        toast.setWidth(UIUtil.getDimensionPixelSize(R.dimen.dimens_325dp));
        toast.setHeight(UIUtil.getDimensionPixelSize(R.dimen.dimens_70dp));
        toast.setSideMargin(UIUtil.getDimensionPixelSize(R.dimen.dimens_20dp));
        toast.setVerticalMargin(UIUtil.getDimensionPixelSize(R.dimen.dimens_70dp));
        // The toast stays for 5000 ms unless its close button hides it first.
        toast.setDuration(5000);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        // One listener serves both buttons and tells them apart by view id.
        FirstAutoPayToastClicks listener = new FirstAutoPayToastClicks(activity, toast);
        toast.findView(R.id.reset_manual_pay).setOnClickListener(listener);
        toast.findView(R.id.right_button).setOnClickListener(listener);
        toast.show();
    }

    private static String getStatusText(ComicPayInfoResponse payInfo) {
        String statusText = null;
        // Statuses not listed leave the text null, which is returned as is.
        switch (payInfo.getStatus()){
            case ComicPayInfoResponse.Icon.STATUS_NOT_LOGIN:
                statusText="未登录";
                break;
            // Not charged and not enough share one label, just as they share the recharge action
            // in PayLayerActions.
            case ComicPayInfoResponse.Icon.STATUS_NOT_CHARGED:
            case ComicPayInfoResponse.Icon.STATUS_NOT_ENOUGH:
                statusText="充值";
                break;
            case ComicPayInfoResponse.Icon.STATUS_ENOUGH:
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
     * GrabCallback.dismissLoading.
     */
    static void grabKKCoin(final ComicPayLayer.IPayLayerCreator creator,
                           final ComicDetailResponse response,
                           final ComicPayInfoResponse payInfo) {
        if(payInfo.getStatus() == ComicPayInfoResponse.Icon.STATUS_NOT_LOGIN){
            KKAccountManager.logoutAndRedirect(creator.getActivity());
            creator.setCount("KEY_FLAG_LOGIN_FROM_GRAB",1);
            return;
        }
        ComicPayLayer.enableGrabButton(creator, false);
        showProgress(creator);
        // The request carries the grab info id from the pay info plus the topic and comic ids.
        // GrabCallback keeps payInfo so the result step can reuse that grab info id.
        PayRestClient.getInstance().crabKKCoin(payInfo.getGrabKKCoinInfoId(), 1,
            response.getTopicId(), response.getId(),
            new GrabCallback(creator, payInfo, response));
    }

    /**
     * Confirm handler for every showAlert. It holds only the creator and finishes the creator's
     * activity.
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

    /**
     * Posted by showComicPay.
     */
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
            // If the layer was hidden between posting and running, this does nothing.
            if (ComicPayLayer.isShowing(creator)) {
                ComicPayManager.requestComicPay(creator, response);
            }
        }
    }

    /**
     * Posted by handlePayResultCode after a price change.
     */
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
            // The reset button opens AutoPayManagerActivity and leaves the toast up; only
            // right_button hides it.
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

    /**
     * Handles the pay info reply from requestComicPay and picks one of three routes: free comic,
     * silent auto-pay through routePayInfo, or the pay layer.
     */
    private static final class PayInfoCallback
        implements Callback<ComicPayInfoResponse> {

        final ComicPayLayer.IPayLayerCreator creator;
        final ComicDetailResponse response;

        PayInfoCallback(ComicPayLayer.IPayLayerCreator iPayLayerCreator, ComicDetailResponse comicDetailResponse) {
            creator = iPayLayerCreator;
            response = comicDetailResponse;
        }

        @Override
        public void onResponse(Call<ComicPayInfoResponse> call, Response<ComicPayInfoResponse> response1) {
            if (Utility.isActivityGone(creator.getActivity())) {
                return;
            }
            // A null reply, one that handleResponseError reports as an error, or a null body ends
            // here with no layer change.
            if (response1 != null && !RetrofitErrorUtil.handleResponseError(creator.getActivity(), response1)) {
                ComicPayInfoResponse comicpayinforesponse = response1.body();
                if (comicpayinforesponse != null) {
                    // A payment of zero or less counts as freed. Worked case: the first time finds
                    // count 0, stores 1 and sends result 100; the next time finds 1, stores 2 and
                    // shows the alert.
                    if (comicpayinforesponse.getPayment() <= 0) {
                        int count = creator.getCount("KEY_COUNT_COMIC_FREED");
                        creator.setCount("KEY_COUNT_COMIC_FREED", count + 1);
                        if (count >= 1) {
                            if (!Utility.isActivityGone(creator.getActivity())) {
                                ComicPayManager.showAlert(creator, R.string.alert_content_comic_freed);
                            }
                            return;
                        } else {
                            creator.onResult(100, new Object[0]);
                        }
                    } else if (comicpayinforesponse.isAutoPay() && !ComicPayManager.isFlagSet(creator, "KEY_FLAG_FORCE_SHOW_COMIC_PAY_LAYER")) {
                        // Auto-pay goes to routePayInfo only when the force flag is not 1. With
                        // the flag set, the user sees the layer even for an auto-pay comic.
                        ComicPayManager.routePayInfo(creator, response, comicpayinforesponse);
                    } else {
                        ComicPayManager.showPayLayer(creator, response, comicpayinforesponse);
                    }
                }
            }
        }

        @Override
        public void onFailure(Call<ComicPayInfoResponse> call, Throwable throwable) {
            if (Utility.isActivityGone(creator.getActivity())) {
                return;
            } else {
                // Nothing needs undoing here, because requestComicPay shows no progress and
                // disables no button.
                RetrofitErrorUtil.handleFailure(creator.getActivity());
                return;
            }
        }
    }

    /**
     * Actions for a layer shown by showPayLayer. The status acted on comes from the pay info
     * captured when the layer was shown, not from a fresh request.
     */
    private static final class PayLayerActions implements ComicPayLayer.OnPayLayerActionListener {

        final ComicPayInfoResponse payInfo;
        final ComicPayLayer.IPayLayerCreator creator;
        final ComicDetailResponse response;

        PayLayerActions(ComicPayInfoResponse comicpayinforesponse, ComicPayLayer.IPayLayerCreator iPayLayerCreator, ComicDetailResponse comicDetailResponse) {
            payInfo = comicpayinforesponse;
            creator = iPayLayerCreator;
            response = comicDetailResponse;
        }

        @Override
        public void onPayButtonClick(ComicPayLayer comicpaylayer) {
            switch (payInfo.getStatus()) {
                case ComicPayInfoResponse.Icon.STATUS_NOT_LOGIN:
                    KKAccountManager.logoutAndRedirect(creator.getActivity());
                    // Logging in from the pay button clears the grab-login flag, so showPayLayer
                    // does not start a grab when the user returns.
                    creator.setCount("KEY_FLAG_LOGIN_FROM_GRAB", 0);
                    break;
                case ComicPayInfoResponse.Icon.STATUS_NOT_CHARGED:
                case ComicPayInfoResponse.Icon.STATUS_NOT_ENOUGH:
                    // Both trackers fire before the recharge center opens.
                    RechargeTracker.trackReadCheckout("ComicPage", response);
                    RechargeTracker.trackRechargePageView(response, payInfo);
                    RechargeManager.getInstance().startRechargeCenter(creator.getActivity(), 2);
                    break;

                case ComicPayInfoResponse.Icon.STATUS_ENOUGH:
                    // The layer's auto-pay selection sets autoPay. If it is selected and the force
                    // flag is not 1, payComic neither disables the button nor shows progress.
                    ComicPayManager.payComic(creator, response, comicpaylayer.isAutoPaySelected(), payInfo);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onGrabButtonClick() {
            ComicPayManager.grabKKCoin(creator, response, payInfo);
            // The click is tracked after grabKKCoin, even when that call redirects to login.
            ComicPageTracker.trackGiveCoinClick(response.getTopicName(), response.getTitle());
        }
    }

    /**
     * Handles the payment reply. After the activity check, every exit either calls finishProgress
     * or shows an alert that finishes the activity.
     */
    private static final class PayResultCallback implements Callback<ComicPayResultResponse> {

        final boolean autoPay;
        final boolean forceShowLayer;
        final ComicPayLayer.IPayLayerCreator creator;
        final ComicDetailResponse response;
        final ComicPayInfoResponse payInfo;

        PayResultCallback(boolean autoPay, boolean forceShowLayer, ComicPayLayer.IPayLayerCreator iPayLayerCreator, ComicDetailResponse comicDetailResponse, ComicPayInfoResponse comicpayinforesponse) {
            this.autoPay = autoPay;
            this.forceShowLayer = forceShowLayer;
            creator = iPayLayerCreator;
            response = comicDetailResponse;
            payInfo = comicpayinforesponse;
        }

        private void finishProgress() {
            // Uses the same condition as payComic with the values stored at that time, so progress
            // and the button are restored only when payComic changed them.
            if (!autoPay || forceShowLayer) {
                ComicPayManager.hideProgress(creator);
                ComicPayLayer.enablePayButton(creator, true);
            }
        }

        @Override
        public void onResponse(Call<ComicPayResultResponse> call, Response<ComicPayResultResponse> response1) {
            // Starts true and is cleared on success for a manual or forced-layer payment; the
            // consume tracker receives it.
            boolean autoPaid = true;
            if (Utility.isActivityGone(creator.getActivity())) {
                return;
            }
            if (response1 == null) {
                Toast.makeText(creator.getActivity(), R.string.comic_pay_failure, Toast.LENGTH_SHORT).show();
                finishProgress();
                return;
            }
            ComicPayResultResponse comicpayresultresponse = response1.body();
            if (comicpayresultresponse == null) {
                Toast.makeText(creator.getActivity(), R.string.comic_pay_failure, Toast.LENGTH_SHORT).show();
                finishProgress();
                return;
            }
            if (RetrofitErrorUtil.handleResponseError(creator.getActivity(), response1, true)) {
                // An error reply still carries a body, whose internalCode selects the handling;
                // progress is finished afterwards.
                ComicPayManager.handlePayResultCode(comicpayresultresponse.internalCode, creator, response, payInfo.isAutoPay());
                finishProgress();
                return;
            }
            if (comicpayresultresponse.isPaySuccess()) {
                // The layer is hidden before the counter check, so a repeated success still closes
                // it.
                ComicPayLayer.hide(creator);
                int count = creator.getCount("KEY_COUNT_PAY_SUCCESS");
                // Worked case: the first success on this creator finds 0, stores 1 and goes on. A
                // later one finds 1 and shows the alert, skipping the result, toasts, tracking and
                // listener notifications.
                if (count >= 1) {
                    ComicPayManager.showAlert(creator, R.string.alert_content_paid);
                    return;
                }
                creator.setCount("KEY_COUNT_PAY_SUCCESS", count + 1);
                creator.onResult(100, new Object[0]);
                // The first-auto-pay toast takes the place of the plain success toast, which shows
                // only when the pay info is not auto-pay or the layer was forced.
                if (comicpayresultresponse.isFirstAutoPay()) {
                    ComicPayManager.showFirstAutoPayToast(creator.getActivity());
                } else
                if (!payInfo.isAutoPay() || forceShowLayer) {
                    Toast.makeText(creator.getActivity(), R.string.comic_pay_success, Toast.LENGTH_SHORT).show();
                }
                // autoPaid stays true only for a silent auto-pay.
                if (!autoPay || forceShowLayer) {
                    autoPaid = false;
                }
                ComicPageTracker.trackConsume(response, comicpayresultresponse, autoPaid);
                // Listeners are notified last, after the result is sent and the payment is
                // tracked.
                ComicPayManager.notifyComicPaid(response.getId());
                ComicPayManager.notifyPayFinished();
            } else {
                Toast.makeText(creator.getActivity(), R.string.comic_pay_failure, Toast.LENGTH_SHORT).show();
            }
            finishProgress();
        }

        @Override
        public void onFailure(Call<ComicPayResultResponse> call, Throwable throwable) {
            if (Utility.isActivityGone(creator.getActivity())) {
                return;
            } else {
                // Progress is restored before the failure handler runs.
                finishProgress();
                RetrofitErrorUtil.handleFailure(creator.getActivity());
                return;
            }
        }
    }

    /**
     * First step of a grab. crabKKCoin returns a third id, and 1000 ms later ResultCallback
     * fetches the result with it. Loading stays on across both requests.
     */
    private static final class GrabCallback
        implements Callback<CrabKKCoinResponse> {

        final ComicPayLayer.IPayLayerCreator creator;
        final ComicPayInfoResponse payInfo;
        final ComicDetailResponse response;

        GrabCallback(ComicPayLayer.IPayLayerCreator iPayLayerCreator, ComicPayInfoResponse comicpayinforesponse, ComicDetailResponse comicDetailResponse) {
            creator = iPayLayerCreator;
            payInfo = comicpayinforesponse;
            response = comicDetailResponse;
        }

        /**
         * Undoes the disabled button and progress set by grabKKCoin. Every end of the grab calls
         * it, except when the activity is gone.
         */
        final void dismissLoading() {
            ComicPayManager.hideProgress(creator);
            ComicPayLayer.enableGrabButton(creator, true);
        }

        final void showGrabResult(String message) {
            // If the layer is already gone, the message is dropped.
            ComicPayLayer comicpaylayer = ComicPayLayer.getLayer(creator);
            if (comicpaylayer != null) {
                comicpaylayer.setGrabLayerData(true, false, "", message, "");
            }
        }

        final void showGrabFailed() {
            showGrabResult(UIUtil.getString(R.string.grab_fail));
        }

        @Override
        public void onResponse(Call<CrabKKCoinResponse> call, Response<CrabKKCoinResponse> response1) {
            if (Utility.isActivityGone(creator.getActivity())) {
                return;
            }
            if (response1 == null) {
                dismissLoading();
                showGrabFailed();
                return;
            }
            CrabKKCoinResponse crabkkcoinresponse = response1.body();
            if (crabkkcoinresponse == null) {
                dismissLoading();
                showGrabFailed();
                return;
            }
            // GrabErrors may show a message for the specific code on the layer; in every error
            // case only loading is dismissed here.
            if (RetrofitErrorUtil.handleResponseError(creator.getActivity(), response1, new GrabErrors(this))) {
                dismissLoading();
                return;
            } else {
                // Loading is not dismissed here; ResultCallback does it when the result call
                // ends.
                ThreadPoolUtils.runOnMainThreadDelayed(new RequestResult(this, crabkkcoinresponse), 1000L);
                return;
            }
        }

        @Override
        public void onFailure(Call<CrabKKCoinResponse> call, Throwable throwable) {
            if (Utility.isActivityGone(creator.getActivity())) {
                return;
            } else {
                dismissLoading();
                RetrofitErrorUtil.handleFailure(creator.getActivity());
                return;
            }
        }

        /**
         * Runs on the main thread through RequestResult and reuses the grab info id from the same
         * payInfo as the first step.
         */
        final void grabWithThirdId(String thirdId) {
            PayRestClient.getInstance().getGrabKKCoinResult(payInfo.getGrabKKCoinInfoId(), thirdId, new ResultCallback(this));
        }

        /**
         * Catches codes 11006 through 11012 and 11015 and shows their message on the layer. Any
         * other code returns false and gets nothing from here.
         */
        private static class GrabErrors implements RetrofitErrorUtil.Interceptor {
            final GrabCallback owner;

            GrabErrors(GrabCallback callback) {
                this.owner = callback;
            }

            @Override
            public boolean intercept(int code) {
                if (code != RetrofitErrorUtil.IERROR_TYPE.ERROR_CODE_11006.code
                        && code != RetrofitErrorUtil.IERROR_TYPE.ERROR_CODE_11007.code
                        && code != RetrofitErrorUtil.IERROR_TYPE.ERROR_CODE_11008.code
                        && code != RetrofitErrorUtil.IERROR_TYPE.ERROR_CODE_11009.code
                        && code != RetrofitErrorUtil.IERROR_TYPE.ERROR_CODE_11010.code
                        && code != RetrofitErrorUtil.IERROR_TYPE.ERROR_CODE_11011.code
                        && code != RetrofitErrorUtil.IERROR_TYPE.ERROR_CODE_11012.code
                        && code != RetrofitErrorUtil.IERROR_TYPE.ERROR_CODE_11015.code) {
                    return false;
                }
                owner.showGrabResult(RetrofitErrorUtil.IERROR_TYPE.getMessage(code));
                return true;
            }
        }

        /**
         * Holds the first reply so the third id is read only when the delayed run happens.
         */
        private static class RequestResult implements Runnable {

            final GrabCallback owner;
            final CrabKKCoinResponse crabResponse;

            RequestResult(GrabCallback callback, CrabKKCoinResponse crabkkcoinresponse) {
                owner = callback;
                crabResponse = crabkkcoinresponse;
            }

            @Override
            public void run() {
                owner.grabWithThirdId(crabResponse.getThirdId());
            }
        }

        /**
         * Second step of a grab: handles the result fetched with the third id.
         */
        private static class ResultCallback
            implements Callback<GrabKKCoinResultResponse> {

            final GrabCallback owner;

            ResultCallback(GrabCallback callback) {
                owner = callback;
            }

            @Override
            public void onResponse(Call<GrabKKCoinResultResponse> call, Response<GrabKKCoinResultResponse> response) {
                if (Utility.isActivityGone(owner.creator.getActivity())) {
                    return;
                }
                if (response == null) {
                    owner.dismissLoading();
                    owner.showGrabFailed();
                    return;
                }
                GrabKKCoinResultResponse grabkkcoinresultresponse = response.body();
                if (grabkkcoinresultresponse == null) {
                    owner.dismissLoading();
                    owner.showGrabFailed();
                    return;
                }
                // ResultErrors shows a message for 11013 and 11014; loading is dismissed for every
                // error.
                if (RetrofitErrorUtil.handleResponseError(owner.creator.getActivity(), response, new ResultErrors(this))) {
                    owner.dismissLoading();
                    return;
                } else {
                    // On success the order matters. Loading goes off, the result layer shows, the
                    // success flag is set to 1, and only then is pay info requested, so a
                    // showPayLayer reached from that request reads the flag.
                    owner.dismissLoading();
                    GrabKKCoinLayer.show(owner.creator, grabkkcoinresultresponse);
                    owner.creator.setCount("KEY_FLAG_GRAB_KK_COIN_SUCCESS", 1);
                    ComicPayManager.requestComicPay(owner.creator, owner.response);
                    ComicPageTracker.trackGiveCoinSuccess(owner.response.getTopicName(), owner.response.getTitle(), grabkkcoinresultresponse.getKbNum());
                    // Only onPayFinished is fired, because no comic was paid.
                    ComicPayManager.notifyPayFinished();
                    return;
                }
            }

            @Override
            public void onFailure(Call<GrabKKCoinResultResponse> call, Throwable throwable) {
                if (Utility.isActivityGone(owner.creator.getActivity())) {
                    return;
                } else {
                    owner.dismissLoading();
                    RetrofitErrorUtil.handleFailure(owner.creator.getActivity());
                    return;
                }
            }

            /**
             * Reaches the GrabCallback through owner.owner, since its own owner is the
             * ResultCallback.
             */
            private static class ResultErrors implements RetrofitErrorUtil.Interceptor {
                final ResultCallback owner;

                ResultErrors(ResultCallback callback) {
                    this.owner = callback;
                }

                @Override
                public boolean intercept(int code) {
                    if (code != RetrofitErrorUtil.IERROR_TYPE.ERROR_CODE_11013.code
                            && code != RetrofitErrorUtil.IERROR_TYPE.ERROR_CODE_11014.code) {
                        return false;
                    }
                    owner.owner.showGrabResult(RetrofitErrorUtil.IERROR_TYPE.getMessage(code));
                    return true;
                }
            }
        }
    }
}
