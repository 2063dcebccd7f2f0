package com.cyvetec.comic.business.comic;

import com.cyvetec.comic.business.tracker.ComicPageTracker;
import com.cyvetec.comic.pay.ui.view.GrabKKCoinLayer;
import com.cyvetec.comic.rest.model.API.GrabKKCoinResultResponse;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Second step of a grab. After the activity check, every exit calls dismissLoading, so the grab
 * button is re-enabled.
 */
class ComicPayManager$8$3
    implements Callback<GrabKKCoinResultResponse>
{

    final ComicPayManager$8 owner;

    ComicPayManager$8$3(ComicPayManager$8 callback)
    {
        owner = callback;
    }

    @Override
    public void onResponse(Call<GrabKKCoinResultResponse> call, Response<GrabKKCoinResultResponse> response)
    {
        if (Utility.isActivityGone(owner.creator.getActivity()))
        {
            return;
        }
        // A missing response or body counts as a failed grab and is shown on the layer.
        if (response == null)
        {
            owner.dismissLoading();
            owner.showGrabFailed();
            return;
        }
        GrabKKCoinResultResponse grabkkcoinresultresponse = response.body();
        if (grabkkcoinresultresponse == null)
        {
            owner.dismissLoading();
            owner.showGrabFailed();
            return;
        }
        if (RetrofitErrorUtil.handleResponseError(owner.creator.getActivity(), response, new ComicPayManager$8$3$1(this)))
        {
            owner.dismissLoading();
            return;
        } else
        {
            owner.dismissLoading();
            GrabKKCoinLayer.show(owner.creator, grabkkcoinresultresponse);
            // The flag is set before pay info is re-requested, so the rebuilt layer shows the grab
            // success and then clears the flag.
            owner.creator.setCount("KEY_FLAG_GRAB_KK_COIN_SUCCESS", 1);
            ComicPayManager.requestComicPay(owner.creator, owner.response);
            ComicPageTracker.trackGiveCoinSuccess(owner.response.getTopicName(), owner.response.getTitle(), grabkkcoinresultresponse.getKbNum());
            // Only onPayFinished fires; no comic was paid here.
            ComicPayManager.notifyPayFinished();
            return;
        }
    }

    @Override
    public void onFailure(Call<GrabKKCoinResultResponse> call, Throwable throwable)
    {
        if (Utility.isActivityGone(owner.creator.getActivity()))
        {
            return;
        } else
        {
            owner.dismissLoading();
            RetrofitErrorUtil.handleFailure(owner.creator.getActivity());
            return;
        }
    }
}
