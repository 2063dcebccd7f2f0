/*
 * Gives a hot-word holder its failure layout, word flow layout and refresh button from the item
 * view at construction. Unbind clears all three plus the stored target, so a second unbind throws.
 */
package com.cyvetec.comic.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import com.cyvetec.comic.ui.view.FlowLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvetec.comic.R;

/**
 * Binds the HotWordViewHolder views by id. Each lookup is required, so a layout lacking one of these ids
 * fails when the binding is built.
 */
public class SearchHistoryAdapter$HotWordViewHolder_ViewBinding<T extends SearchHistoryAdapter.HotWordViewHolder> implements Unbinder {
    protected T target;

    public SearchHistoryAdapter$HotWordViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        // The failure layout is bound as a plain View, so any view type with that id fits; the
        // other two lookups require a FlowLayout and an ImageView.
        target.mLayoutLoadFailed = Utils.findRequiredViewAsType(source, R.id.layout_load_failed, "field 'mLayoutLoadFailed'", View.class);
        target.mLayoutHotWords = Utils.findRequiredViewAsType(source, R.id.layout_hot_words, "field 'mLayoutHotWords'", FlowLayout.class);
        target.mBtnRefresh = Utils.findRequiredViewAsType(source, R.id.btn_refresh, "field 'mBtnRefresh'", ImageView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mLayoutLoadFailed = null;
        target.mLayoutHotWords = null;
        target.mBtnRefresh = null;

        this.target = null;
    }
}
