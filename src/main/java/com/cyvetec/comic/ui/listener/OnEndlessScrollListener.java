package com.cyvetec.comic.ui.listener;

/**
 * A list scrolled to its end and wants the given page loaded.
 */
public interface OnEndlessScrollListener {
    void onLoadMore(int page);
}
