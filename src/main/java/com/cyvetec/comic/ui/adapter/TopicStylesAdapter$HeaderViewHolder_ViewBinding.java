package com.cyvetec.comic.ui.adapter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvetec.comic.R;

/**
 * Binds the HeaderViewHolder views by id. Each lookup is required, so a layout lacking one of these ids
 * fails when the binding is built.
 */
public class TopicStylesAdapter$HeaderViewHolder_ViewBinding<T extends TopicStylesAdapter.HeaderViewHolder> implements Unbinder {
    protected T target;

    public TopicStylesAdapter$HeaderViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.header = Utils.findRequiredViewAsType(source, R.id.header_view, "field 'header'", View.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.header = null;

        this.target = null;
    }
}
