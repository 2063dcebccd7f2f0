/*
 * Binds the three views that FindCategoryManagerFragment marks with @BindView. The constructor
 * runs the superclass binding, then looks each view up by id in the inflated root and casts it to
 * the field's type. unbind clears the same three fields after the superclass unbinds.
 */
package com.cyvetec.comic.ui.fragment;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.internal.Utils;

import com.cyvetec.comic.R;
import com.cyvetec.library.ui.view.FlowSlidingTabLayout;

public class FindCategoryManagerFragment_ViewBinding<T extends FindCategoryManagerFragment> extends AbstractHeaderScrollFragment_ViewBinding<T> {
    public FindCategoryManagerFragment_ViewBinding(T target, View source) {
        super(target, source);

        // findRequiredViewAsType fails with an error naming the field when the id is missing from
        // the layout.
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mFindViewPager = Utils.findRequiredViewAsType(source, R.id.search_viewpager, "field 'mFindViewPager'", ViewPager.class);
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", FlowSlidingTabLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;

        super.unbind();

        target.mSwipeRefreshLayout = null;
        target.mFindViewPager = null;
        target.mTabLayout = null;
    }
}
