package com.cyvetec.comic.ui.listener;

import android.app.Activity;

/**
 * Host of a layer that is added on top of the activity's content view.
 */
public interface ILayerCreator {
    Activity getActivity();
}
