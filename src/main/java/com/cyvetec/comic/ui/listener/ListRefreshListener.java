package com.cyvetec.comic.ui.listener;

/**
 * Asks for the next page of a list; count is the number of items already shown.
 */
public interface ListRefreshListener {
    void onRefresh(int count);
}
