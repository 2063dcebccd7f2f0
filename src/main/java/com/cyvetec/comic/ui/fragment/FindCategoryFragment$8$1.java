package com.cyvetec.comic.ui.fragment;

import android.support.v7.widget.LinearLayoutManager;

class FindCategoryFragment$8$1 implements Runnable {

    final FindCategoryFragment$8 callback;

    FindCategoryFragment$8$1(FindCategoryFragment$8 callback) {
        this.callback = callback;
    }

    /**
     * Runs 300 ms after a first page arrives and checks detached and header state again, since
     * both may change in between. The cast relies on the earlier instanceof check.
     */
    public void run() {
        if(!this.callback.fragment.detached && !((FindCategoryManagerFragment)this.callback.fragment.parentFragment).isHeaderShown() && ((LinearLayoutManager)this.callback.fragment.mRecommendView.getLayoutManager()).findFirstVisibleItemPosition() == 0) {
            ((FindCategoryManagerFragment)this.callback.fragment.parentFragment).setHeaderAnimationShowIfNeed();
        }

    }
}
