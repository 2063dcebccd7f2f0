/*
 * Fills and sends analytics models held by KKTrackAgent for the read-checkout, recharge-button and
 * recharge-result events. The read-checkout and recharge-result events are built in steps.
 * trackReadCheckout or trackRechargePageView first removes the event's model and fills the one
 * returned by getModel. fillRechargeResult adds further fields. trackReadCheckoutBalance or
 * trackRechargeResult sets the last fields and calls track. The button event is filled and sent in
 * a single call.
 */
package com.cyvetec.comic.pay;

import android.content.Context;

import com.cyvetec.comic.rest.model.API.ComicDetailResponse;
import com.cyvetec.comic.rest.model.API.ComicPayInfoResponse;
import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.entity.ClickRechargeButtonModel;
import com.cyvetec.library.tracker.entity.ReadCheckoutModel;
import com.cyvetec.library.tracker.entity.RechargeResultModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;

public class RechargeTracker {
    /**
     * Removes any existing ReadCheckout model before fetching one. It then sets the trigger page
     * and, where present, the topic, comic and author names. Nothing is sent here.
     */
    public static void trackReadCheckout(String triggerPage, ComicDetailResponse response) {
        KKTrackAgent.getInstance().removeModel(EventType.ReadCheckout);
        ReadCheckoutModel readCheckoutModel = (ReadCheckoutModel) KKTrackAgent.getInstance().getModel(EventType.ReadCheckout);
        readCheckoutModel.TriggerPage = triggerPage;
        if (response != null) {
            if (response.getTopic() != null) {
                readCheckoutModel.TopicName = response.getTopicName();
            }
            if (response.getTitle() != null) {
                readCheckoutModel.ComicName = response.getTitle();
            }
            if (response.getNickname() != null) {
                readCheckoutModel.AuthorName = response.getNickname();
            }
        }
    }

    /**
     * Sets the balance on the ReadCheckout model and sends the event.
     */
    public static void trackReadCheckoutBalance(Context context, long accountBalance) {
        ((ReadCheckoutModel) KKTrackAgent.getInstance().getModel(EventType.ReadCheckout)).AccountBalances = accountBalance;
        KKTrackAgent.getInstance().track(context, EventType.ReadCheckout);
    }

    /**
     * The trigger page is always "RechargePage"; the model is filled and sent in one call.
     */
    public static void trackRechargeButtonClick(Context context, long paymentsAccount) {
        ClickRechargeButtonModel clickRechargeButtonModel = (ClickRechargeButtonModel) KKTrackAgent.getInstance().getModel(EventType.ClickRechargeButton);
        clickRechargeButtonModel.TriggerPage = "RechargePage";
        clickRechargeButtonModel.PaymentsAccount = paymentsAccount;
        KKTrackAgent.getInstance().track(context, EventType.ClickRechargeButton);
    }

    /**
     * Resets the RechargeResult model and fills page, names and prices without sending.
     * DiscountRatio is current times 100 over original, so an original price of 100 and a current
     * price of 80 give 80, with IsOnSale true.
     */
    public static void trackRechargePageView(ComicDetailResponse response, ComicPayInfoResponse payInfo) {
        KKTrackAgent.getInstance().removeModel(EventType.RechargeResult);
        RechargeResultModel rechargeResultModel = (RechargeResultModel) KKTrackAgent.getInstance().getModel(EventType.RechargeResult);
        rechargeResultModel.TriggerPage = "RechargePage";
        if (response != null) {
            if (response.getTopicName() != null) {
                rechargeResultModel.TopicName = response.getTopicName();
            }
            if (response.getTitle() != null) {
                rechargeResultModel.ComicName = response.getTitle();
            }
            if (response.getNickname() != null) {
                rechargeResultModel.AuthorName = response.getNickname();
            }
        }
        if (payInfo != null) {
            rechargeResultModel.OriginalPrice = payInfo.getOriginPayment();
            rechargeResultModel.CurrentPrice = payInfo.getCurrentPayment();
            rechargeResultModel.DiscountRatio = (payInfo.getCurrentPayment() * 100) / payInfo.getOriginPayment();
            rechargeResultModel.IsOnSale = (payInfo.getOriginPayment() - payInfo.getCurrentPayment()) > 0;
        }
    }

    /**
     * Adds the amounts and payment platform to the RechargeResult model without sending it.
     */
    public static void fillRechargeResult(long paymentsAccount, long KKAccount, String chargePlatform) {
        RechargeResultModel rechargeResultModel = (RechargeResultModel) KKTrackAgent.getInstance().getModel(EventType.RechargeResult);
        rechargeResultModel.PaymentsAccount = paymentsAccount;
        rechargeResultModel.KKAccount = KKAccount;
        rechargeResultModel.ChargePlatform = chargePlatform;
    }

    /**
     * Final step for the recharge-result event: sets the balance, the outcome and the failure
     * reason, then sends it.
     */
    public static void trackRechargeResult(Context context, long latestBalance, boolean isRechargeSuccess, String failReason) {
        RechargeResultModel rechargeResultModel = (RechargeResultModel) KKTrackAgent.getInstance().getModel(EventType.RechargeResult);
        rechargeResultModel.LatestBalance = latestBalance;
        rechargeResultModel.IsRechargeSuccess = isRechargeSuccess;
        rechargeResultModel.FailReason = failReason;
        KKTrackAgent.getInstance().track(context, EventType.RechargeResult);
    }
}
