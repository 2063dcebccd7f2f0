package com.cyvetec.comic.ui.fragment;

/**
 * Told when a header is scrolled out of view (UP) or back into view (DOWN).
 */
public interface OnHeadViewScrollChangedListener {
    void onHeadViewScrollChanged(AbstractHeaderScrollFragment.HeaderScrollState scrollState);
}
