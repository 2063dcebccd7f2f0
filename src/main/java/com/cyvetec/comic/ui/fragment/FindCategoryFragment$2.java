package com.cyvetec.comic.ui.fragment;

import com.cyvetec.comic.ui.adapter.TopicCategoryListAdapter;

/**
 * Load-more continues from the fragment's since. Selecting a page stores it globally, reloads from
 * the first page, and reports the change when a listener and a category exist.
 */
class FindCategoryFragment$2 implements TopicCategoryListAdapter.TopicRefreshListener {

    final FindCategoryFragment fragment;

    FindCategoryFragment$2(FindCategoryFragment fragment) {
        this.fragment = fragment;
    }

    public void onLoadMore() {
        FindCategoryFragment.callLoadData(this.fragment, this.fragment.since);
    }

    public void onPageSelected(int pager) {
        FindCategoryManagerFragment.page = pager;
        FindCategoryFragment.callLoadData(this.fragment, 0L);
        if(this.fragment.tabChangeListener != null && this.fragment.category != null) {
            this.fragment.tabChangeListener.onCategoryTabChanged(this.fragment.category.getTag_id(), pager);
        }

    }
}
