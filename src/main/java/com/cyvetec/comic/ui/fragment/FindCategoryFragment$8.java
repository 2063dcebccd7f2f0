package com.cyvetec.comic.ui.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;

import com.cyvetec.comic.cache.JsonSD;
import com.cyvetec.comic.rest.model.API.SearchCategoryResponse;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handler for one category request. A sinceId of 0 replaces the list and may cache it. Any other
 * value appends the returned topics.
 */
class FindCategoryFragment$8 implements Callback<SearchCategoryResponse> {

    final FindCategoryFragment fragment;
    final long sinceId;

    FindCategoryFragment$8(FindCategoryFragment fragment, long sinceId) {
        this.fragment = fragment;
        this.sinceId = sinceId;
    }

    public void onResponse(Call<SearchCategoryResponse> call, Response<SearchCategoryResponse> response) {
        // Ignored once the activity is gone or the fragment is detached.
        if(!Utility.isActivityGone(this.fragment.getActivity()) && !this.fragment.isFragmentDetached()) {
            if(this.sinceId == 0L) {
                this.fragment.hideRefreshing();
            }

            if(response != null) {
                SearchCategoryResponse result = response.body();
                // An error response or a null body leaves needsLoad, since and the list untouched.
                if(!RetrofitErrorUtil.handleResponseError(this.fragment.getActivity(), response) && result != null) {
                    this.fragment.needsLoad = false;
                    this.fragment.since = result.getSince();
                    if(this.sinceId == 0L) {
                        if(result.getTopics() != null && result.getTopics().size() != 0) {
                            this.fragment.topicAdapter.setTopics(result.getTopics(), FindCategoryManagerFragment.page);
                            // Only page 1 is cached, and only for a non-empty first page.
                            if(FindCategoryManagerFragment.page == 1) {
                                String key = this.fragment.getCacheKey(this.fragment.category.getTag_id());
                                if(!TextUtils.isEmpty(key)) {
                                    JsonSD.put(key, result.toJSON());
                                }
                            }

                            if(this.fragment.parentFragment instanceof FindCategoryManagerFragment && !((FindCategoryManagerFragment)this.fragment.parentFragment).isHeaderShown() && ((LinearLayoutManager)this.fragment.mRecommendView.getLayoutManager()).findFirstVisibleItemPosition() == 0) {
                                this.fragment.mRecommendView.scrollVerticallyTo(1);
                                this.fragment.mRecommendView.postDelayed(new FindCategoryFragment$8$1(this), 300L);
                            }
                        } else {
                            this.fragment.topicAdapter.showEmpty();
                        }
                    } else if(result.getTopics() != null) {
                        this.fragment.topicAdapter.appendTopics(result.getTopics(), false);
                    }
                }
            }

        }
    }

    public void onFailure(Call<SearchCategoryResponse> call, Throwable t) {
        if(!Utility.isActivityGone(this.fragment.getActivity()) && !this.fragment.isFragmentDetached()) {
            // Failure stops the spinner whatever sinceId was.
            this.fragment.hideRefreshing();
            RetrofitErrorUtil.handleError(this.fragment.getActivity());
        }
    }
}
