package com.cyvetec.comic.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvetec.comic.R;

/**
 * Binds the TopicHistoryFragment views by id. Each lookup is required, so a layout lacking one of these ids
 * fails when the binding is built.
 */
public class TopicHistoryFragment_ViewBinding<T extends TopicHistoryFragment> implements Unbinder {
    protected T target;

    public TopicHistoryFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", ImageView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mEmptyView = null;
        target.mRecyclerView = null;

        this.target = null;
    }
}
