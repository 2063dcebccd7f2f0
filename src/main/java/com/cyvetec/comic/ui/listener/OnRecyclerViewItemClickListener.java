package com.cyvetec.comic.ui.listener;

import android.view.View;

/**
 * Click on a RecyclerView row: the row's view, the item it shows and its adapter position.
 */
public interface OnRecyclerViewItemClickListener<T> {
    void onItemClick(View view, T item, int position);
}
