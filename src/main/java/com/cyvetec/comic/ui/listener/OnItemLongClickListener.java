package com.cyvetec.comic.ui.listener;

/**
 * Long press on the list row at position.
 */
public interface OnItemLongClickListener {
    void onItemLongClick(int position);
}
