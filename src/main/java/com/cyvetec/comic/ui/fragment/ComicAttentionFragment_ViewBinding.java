package com.cyvetec.comic.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;

import butterknife.internal.Utils;

import com.cyvetec.comic.R;

/**
 * Binds the ComicAttentionFragment views by id. Each lookup is required, so a layout lacking one of these ids
 * fails when the binding is built.
 */
public class ComicAttentionFragment_ViewBinding<T extends ComicAttentionFragment> extends AbstractHeaderScrollFragment_ViewBinding<T> {
    public ComicAttentionFragment_ViewBinding(T target, View source) {
        super(target, source);

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", ObservableRecyclerView.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mLine = Utils.findRequiredViewAsType(source, R.id.line, "field 'mLine'", View.class);
    }

    @Override
    public void unbind() {
        T target = this.target;

        super.unbind();

        target.mRecyclerView = null;
        target.mSwipeRefreshLayout = null;
        target.mLine = null;
    }
}
