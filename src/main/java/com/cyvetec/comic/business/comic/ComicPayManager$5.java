package com.cyvetec.comic.business.comic;

import android.widget.Toast;

import com.cyvetec.comic.R;
import com.cyvetec.comic.business.tracker.ComicPageTracker;
import com.cyvetec.comic.pay.ui.view.ComicPayLayer;
import com.cyvetec.comic.rest.model.API.ComicDetailResponse;
import com.cyvetec.comic.rest.model.API.ComicPayInfoResponse;
import com.cyvetec.comic.rest.model.API.ComicPayResultResponse;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * After the activity check, every exit calls finishProgress except a repeated success, which
 * returns early with an alert.
 */
final class ComicPayManager$5 implements Callback<ComicPayResultResponse> {

    final boolean autoPay;
    final boolean forceShowLayer;
    final ComicPayLayer.IPayLayerCreator creator;
    final ComicDetailResponse response;
    final ComicPayInfoResponse payInfo;

    ComicPayManager$5(boolean autoPay, boolean forceShowLayer, ComicPayLayer.IPayLayerCreator iPayLayerCreator, ComicDetailResponse comicDetailResponse, ComicPayInfoResponse comicpayinforesponse) {
        this.autoPay = autoPay;
        this.forceShowLayer = forceShowLayer;
        creator = iPayLayerCreator;
        response = comicDetailResponse;
        payInfo = comicpayinforesponse;
    }

    /**
     * Same condition as in payComic, so only the UI disabled there is restored.
     */
    private void finishProgress() {
        if (!autoPay || forceShowLayer) {
            ComicPayManager.hideProgress(creator);
            ComicPayLayer.enablePayButton(creator, true);
        }
    }

    @Override
    public void onResponse(Call<ComicPayResultResponse> call, Response<ComicPayResultResponse> response1) {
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
        // An error the default handling reports still has its internal code routed to
        // handlePayResultCode.
        if (RetrofitErrorUtil.handleResponseError(creator.getActivity(), response1, true)) {
            ComicPayManager.access$3000(comicpayresultresponse.internalCode, creator, response, payInfo.isAutoPay());
            finishProgress();
            return;
        }
        if (comicpayresultresponse.isPaySuccess()) {
            ComicPayLayer.hide(creator);
            int count = creator.getCount("KEY_COUNT_PAY_SUCCESS");
            // A second success for the same creator only alerts, without action 100 or notifying
            // listeners.
            if (count >= 1) {
                ComicPayManager.access$3200(creator, R.string.alert_content_paid);
                return;
            }
            creator.setCount("KEY_COUNT_PAY_SUCCESS", count + 1);
            creator.onResult(100, new Object[0]);
            // A first auto-pay gets the 5 s toast, which offers the auto-pay manager. Otherwise
            // the plain toast appears only for manual or forced pays, so silent auto-pays stay
            // silent.
            if (comicpayresultresponse.isFirstAutoPay()) {
                ComicPayManager.access$3100(creator.getActivity());
            } else
            if (!payInfo.isAutoPay() || forceShowLayer) {
                Toast.makeText(creator.getActivity(), R.string.comic_pay_success, Toast.LENGTH_SHORT).show();
            }
            // autoPaid stays true only for a silent auto-pay.
            if (!autoPay || forceShowLayer) {
                autoPaid = false;
            }
            ComicPageTracker.trackConsume(response, comicpayresultresponse, autoPaid);
            // Listeners hear of the payment only after tracking, paid before finished.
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
            finishProgress();
            RetrofitErrorUtil.handleFailure(creator.getActivity());
            return;
        }
    }
}
