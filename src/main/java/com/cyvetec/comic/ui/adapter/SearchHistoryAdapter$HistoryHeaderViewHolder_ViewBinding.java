package com.cyvetec.comic.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvetec.comic.R;

/**
 * Binds the HistoryHeaderViewHolder views by id. Each lookup is required, so a layout lacking one of these ids
 * fails when the binding is built.
 */
public class SearchHistoryAdapter$HistoryHeaderViewHolder_ViewBinding<T extends SearchHistoryAdapter.HistoryHeaderViewHolder> implements Unbinder {
    protected T target;

    public SearchHistoryAdapter$HistoryHeaderViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.mBtnClear = Utils.findRequiredViewAsType(source, R.id.btn_clear, "field 'mBtnClear'", ImageView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mBtnClear = null;

        this.target = null;
    }
}
