package com.cyvetec.comic.business.comic;

import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.business.tracker.ComicPageTracker;
import com.cyvetec.comic.pay.RechargeManager;
import com.cyvetec.comic.pay.RechargeTracker;
import com.cyvetec.comic.pay.ui.view.ComicPayLayer;
import com.cyvetec.comic.rest.model.API.ComicDetailResponse;
import com.cyvetec.comic.rest.model.API.ComicPayInfoResponse;

/**
 * The pay button acts on the status the layer was built with, not on a fresh one.
 */
final class ComicPayManager$4 implements ComicPayLayer.OnPayLayerActionListener {

    final ComicPayInfoResponse payInfo;
    final ComicPayLayer.IPayLayerCreator creator;
    final ComicDetailResponse response;

    ComicPayManager$4(ComicPayInfoResponse comicpayinforesponse, ComicPayLayer.IPayLayerCreator iPayLayerCreator, ComicDetailResponse comicDetailResponse) {
        payInfo = comicpayinforesponse;
        creator = iPayLayerCreator;
        response = comicDetailResponse;
    }

    @Override
    public void onPayButtonClick(ComicPayLayer comicpaylayer) {
        // Status 1 logs in, 2 and 3 open the recharge center, 4 pays. Any other status does
        // nothing.
        switch (payInfo.getStatus()) {
            case 1:
                KKAccountManager.logoutAndRedirect(creator.getActivity());
                // This sets the login-from-grab flag to 0, so logging in from the pay button does
                // not start a grab on return. grabKKCoin sets it to 1.
                creator.setCount("KEY_FLAG_LOGIN_FROM_GRAB", 0);
                break;
            case 2:
            case 3:
                RechargeTracker.trackReadCheckout("ComicPage", response);
                RechargeTracker.trackRechargePageView(response, payInfo);
                RechargeManager.getInstance().startRechargeCenter(creator.getActivity(), 2);
                break;

            case 4:
                // The layer's auto-pay checkbox decides whether this pay counts as an auto-pay.
                ComicPayManager.access$3400(creator, response, comicpaylayer.isAutoPaySelected(), payInfo);
                break;
            default:
                break;
        }
    }

    @Override
    public void onGrabButtonClick() {
        ComicPayManager.grabKKCoin(creator, response, payInfo);
        // Tracked even when grabKKCoin only redirected to login.
        ComicPageTracker.trackGiveCoinClick(response.getTopicName(), response.getTitle());
    }
}
