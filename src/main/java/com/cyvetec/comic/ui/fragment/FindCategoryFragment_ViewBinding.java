package com.cyvetec.comic.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvetec.comic.R;

/**
 * Binds the FindCategoryFragment views by id. Each lookup is required, so a layout lacking one of these ids
 * fails when the binding is built.
 */
public class FindCategoryFragment_ViewBinding<T extends FindCategoryFragment> implements Unbinder {
    protected T target;

    public FindCategoryFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.mRecommendView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecommendView'", ObservableRecyclerView.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mRecommendView = null;
        target.mSwipeRefreshLayout = null;

        this.target = null;
    }
}
