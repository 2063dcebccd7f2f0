package com.cyvetec.comic.business.comic;

import com.cyvetec.comic.R;
import com.cyvetec.comic.pay.ui.view.ComicPayLayer;
import com.cyvetec.comic.rest.PayRestClient;
import com.cyvetec.comic.rest.model.API.ComicDetailResponse;
import com.cyvetec.comic.rest.model.API.ComicPayInfoResponse;
import com.cyvetec.comic.rest.model.API.CrabKKCoinResponse;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.ThreadPoolUtils;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * First step of a grab. crabKKCoin returns a third id, and 1000 ms later $8$3 fetches the result
 * with it. Loading stays on across both requests.
 */
final class ComicPayManager$8
    implements Callback<CrabKKCoinResponse>
{

    final ComicPayLayer.IPayLayerCreator creator;
    final ComicPayInfoResponse payInfo;
    final ComicDetailResponse response;

    ComicPayManager$8(ComicPayLayer.IPayLayerCreator iPayLayerCreator, ComicPayInfoResponse comicpayinforesponse, ComicDetailResponse comicDetailResponse)
    {
        creator = iPayLayerCreator;
        payInfo = comicpayinforesponse;
        response = comicDetailResponse;
    }

    /**
     * Undoes what grabKKCoin set up: the progress and the disabled grab button.
     */
    final void dismissLoading()
    {
        ComicPayManager.hideProgress(creator);
        ComicPayLayer.enableGrabButton(creator, true);
    }

    /**
     * Does nothing when no layer is attached to the creator. The icon is left empty.
     */
    final void showGrabResult(String message)
    {
        ComicPayLayer comicpaylayer = ComicPayLayer.getLayer(creator);
        if (comicpaylayer != null)
        {
            comicpaylayer.setGrabLayerData(true, false, "", message, "");
        }
    }

    final void showGrabFailed()
    {
        showGrabResult(UIUtil.getString(R.string.grab_fail));
    }

    @Override
    public void onResponse(Call<CrabKKCoinResponse> call, Response<CrabKKCoinResponse> response1)
    {
        if (Utility.isActivityGone(creator.getActivity()))
        {
            return;
        }
        if (response1 == null)
        {
            dismissLoading();
            showGrabFailed();
            return;
        }
        CrabKKCoinResponse crabkkcoinresponse = response1.body();
        if (crabkkcoinresponse == null)
        {
            dismissLoading();
            showGrabFailed();
            return;
        }
        // Claimed codes have already shown their message. Either way only the loading is
        // dismissed.
        if (RetrofitErrorUtil.handleResponseError(creator.getActivity(), response1, new ComicPayManager$8$1(this)))
        {
            dismissLoading();
            return;
        } else
        {
            // Loading is not dismissed here; $8$3 does it when the result call ends.
            ThreadPoolUtils.runOnMainThreadDelayed(new ComicPayManager$8$2(this, crabkkcoinresponse), 1000L);
            return;
        }
    }

    @Override
    public void onFailure(Call<CrabKKCoinResponse> call, Throwable throwable)
    {
        if (Utility.isActivityGone(creator.getActivity()))
        {
            return;
        } else
        {
            dismissLoading();
            RetrofitErrorUtil.handleFailure(creator.getActivity());
            return;
        }
    }

    final void grabWithThirdId(String thirdId)
    {
        // Runs from the delayed runnable, so the activity may be gone. The result callback checks
        // that before touching the UI.
        PayRestClient.getInstance().getGrabKKCoinResult(payInfo.getGrabKKCoinInfoId(), thirdId, new ComicPayManager$8$3(this));
    }
}
