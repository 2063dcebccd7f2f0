package com.cyvetec.comic.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;

class FindCategoryFragment$6 implements SwipeRefreshLayout.OnRefreshListener {

    final FindCategoryFragment fragment;

    FindCategoryFragment$6(FindCategoryFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Pull-to-refresh always restarts at since 0.
     */
    public void onRefresh() {
        FindCategoryFragment.callLoadData(this.fragment, 0L);
    }
}
