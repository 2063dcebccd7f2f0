package com.cyvetec.comic.business.comic;

import com.cyvetec.comic.pay.ui.view.ComicPayLayer;
import com.cyvetec.comic.rest.model.API.ComicDetailResponse;

final class ComicPayManager$2
    implements Runnable
{

    final ComicPayLayer.IPayLayerCreator creator;
    final ComicDetailResponse response;

    ComicPayManager$2(ComicPayLayer.IPayLayerCreator iPayLayerCreator, ComicDetailResponse comicDetailResponse)
    {
        creator = iPayLayerCreator;
        response = comicDetailResponse;
    }

    @Override
    public void run()
    {
        // Checked when the runnable runs, not when it was posted. If the layer closed in between,
        // no pay info is fetched.
        if (ComicPayLayer.isShowing(creator))
        {
            ComicPayManager.requestComicPay(creator, response);
        }
    }
}
