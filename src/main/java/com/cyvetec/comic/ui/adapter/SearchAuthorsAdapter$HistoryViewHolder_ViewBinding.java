package com.cyvetec.comic.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvetec.comic.R;

/**
 * Binds the HistoryViewHolder views by id. Each lookup is required, so a layout lacking one of these ids
 * fails when the binding is built.
 */
public class SearchAuthorsAdapter$HistoryViewHolder_ViewBinding<T extends SearchAuthorsAdapter.HistoryViewHolder> implements Unbinder {
    protected T target;

    public SearchAuthorsAdapter$HistoryViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.mHistoryItemTv = Utils.findRequiredViewAsType(source, R.id.search_history_item_tv, "field 'mHistoryItemTv'", TextView.class);
        target.mHistoryDelTv = Utils.findRequiredViewAsType(source, R.id.search_history_item_del, "field 'mHistoryDelTv'", ImageView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mHistoryItemTv = null;
        target.mHistoryDelTv = null;

        this.target = null;
    }
}
