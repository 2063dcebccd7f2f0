package com.cyvetec.comic.ui.listener;

/**
 * A layer over the screen was shown (true) or removed (false).
 */
public interface OnShowingListener {
    void onShowingChanged(boolean showing);
}
