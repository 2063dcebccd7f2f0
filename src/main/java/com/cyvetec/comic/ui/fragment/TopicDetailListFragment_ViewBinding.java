package com.cyvetec.comic.ui.fragment;

import android.view.View;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvetec.comic.R;

/**
 * Binds the TopicDetailListFragment views by id. Each lookup is required, so a layout lacking one of these ids
 * fails when the binding is built.
 */
public class TopicDetailListFragment_ViewBinding<T extends TopicDetailListFragment> implements Unbinder {
    protected T target;

    public TopicDetailListFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", ObservableRecyclerView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mRecyclerView = null;

        this.target = null;
    }
}
