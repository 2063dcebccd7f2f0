package com.cyvetec.comic.ui.fragment;

import android.text.TextUtils;

import com.cyvetec.comic.data.OnResultCallback;
import com.cyvetec.comic.rest.model.API.SearchCategoryResponse;
import com.cyvetec.comic.util.GsonUtil;

class FindCategoryFragment$7 implements OnResultCallback<String> {

    final FindCategoryFragment fragment;

    FindCategoryFragment$7(FindCategoryFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Fills the list from the cached first page. Empty text and a result without topics are
     * ignored. The header is adjusted only while the parent's header is hidden.
     */
    public void onResult(String cachedJson) {
        if(!TextUtils.isEmpty(cachedJson)) {
            SearchCategoryResponse response = GsonUtil.fromJson(cachedJson, SearchCategoryResponse.class);
            if(response != null && response.getTopics() != null) {
                this.fragment.topicAdapter.setTopics(response.getTopics(), FindCategoryManagerFragment.page);
                if(this.fragment.parentFragment instanceof FindCategoryManagerFragment && !((FindCategoryManagerFragment)this.fragment.parentFragment).isHeaderShown()) {
                    this.fragment.mRecommendView.scrollVerticallyTo(1);
                }
            }
        }

    }
}
