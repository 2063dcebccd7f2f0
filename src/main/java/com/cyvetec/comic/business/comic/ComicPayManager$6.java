package com.cyvetec.comic.business.comic;

import com.cyvetec.comic.pay.ui.view.ComicPayLayer;
import com.cyvetec.comic.rest.model.API.ComicDetailResponse;
import com.cyvetec.comic.util.Utility;

final class ComicPayManager$6
    implements Runnable
{

    final ComicPayLayer.IPayLayerCreator creator;
    final ComicDetailResponse response;

    ComicPayManager$6(ComicPayLayer.IPayLayerCreator iPayLayerCreator, ComicDetailResponse comicDetailResponse)
    {
        creator = iPayLayerCreator;
        response = comicDetailResponse;
    }

    @Override
    public void run()
    {
        // Unlike $2, this needs only a valid activity, not a showing layer.
        if (!Utility.isActivityGone(creator.getActivity()))
        {
            ComicPayManager.requestComicPay(creator, response);
        }
    }
}
