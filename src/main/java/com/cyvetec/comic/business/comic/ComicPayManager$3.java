package com.cyvetec.comic.business.comic;

import com.cyvetec.comic.R;
import com.cyvetec.comic.pay.ui.view.ComicPayLayer;
import com.cyvetec.comic.rest.model.API.ComicDetailResponse;
import com.cyvetec.comic.rest.model.API.ComicPayInfoResponse;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles the pay info fetch. A null response, a null body, or an error RetrofitErrorUtil handled
 * ends here with nothing shown.
 */
final class ComicPayManager$3
    implements Callback<ComicPayInfoResponse> {

    final ComicPayLayer.IPayLayerCreator creator;
    final ComicDetailResponse response;

    ComicPayManager$3(ComicPayLayer.IPayLayerCreator iPayLayerCreator, ComicDetailResponse comicDetailResponse) {
        creator = iPayLayerCreator;
        response = comicDetailResponse;
    }

    @Override
    public void onResponse(Call<ComicPayInfoResponse> call, Response<ComicPayInfoResponse> response1) {
        // Nothing is touched once the activity is gone.
        if (Utility.isActivityGone(creator.getActivity())) {
            return;
        }
        if (response1 != null && !RetrofitErrorUtil.handleResponseError(creator.getActivity(), response1)) {
            ComicPayInfoResponse comicpayinforesponse = response1.body();
            if (comicpayinforesponse != null) {
                // A payment of 0 or less means nothing is owed. The first time per creator fires
                // action 100. A repeat shows the alert that finishes the activity.
                if (comicpayinforesponse.getPayment() <= 0) {
                    int count = creator.getCount("KEY_COUNT_COMIC_FREED");
                    creator.setCount("KEY_COUNT_COMIC_FREED", count + 1);
                    if (count >= 1) {
                        if (!Utility.isActivityGone(creator.getActivity())) {
                            ComicPayManager.access$3200(creator, R.string.alert_content_comic_freed);
                        }
                        return;
                    } else {
                        creator.onResult(100, new Object[0]);
                    }
                } else if (comicpayinforesponse.isAutoPay() && !ComicPayManager.access$3600(creator, "KEY_FLAG_FORCE_SHOW_COMIC_PAY_LAYER")) {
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
            RetrofitErrorUtil.handleFailure(creator.getActivity());
            return;
        }
    }
}
