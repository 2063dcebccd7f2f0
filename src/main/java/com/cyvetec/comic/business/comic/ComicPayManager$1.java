package com.cyvetec.comic.business.comic;

import com.cyvetec.comic.pay.ui.view.ComicPayLayer;
import com.cyvetec.comic.ui.listener.OnConfirmListener;

/**
 * Confirming finishes the host activity. Every dialog from showAlert ends this way.
 */
final class ComicPayManager$1 implements OnConfirmListener
{
    ComicPayManager$1(ComicPayLayer.IPayLayerCreator iPayLayerCreator)
    {
        creator = iPayLayerCreator;
    }

    final ComicPayLayer.IPayLayerCreator creator;

    @Override
    public void onConfirm()
    {
        creator.getActivity().finish();
    }
}
