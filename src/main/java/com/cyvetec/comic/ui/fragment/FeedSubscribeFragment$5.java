package com.cyvetec.comic.ui.fragment;

import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.business.unread.UnReadManager;
import com.cyvetec.comic.rest.model.API.FeedListResponse;
import com.cyvetec.comic.rest.model.Feed;
import com.cyvetec.comic.ui.adapter.FeedAdapter;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.Utility;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Response handler for one feed request. loadMore tells it whether to append the page or replace
 * the list. It writes since, feedListResponse and feedAdapter straight onto the fragment.
 */
class FeedSubscribeFragment$5 implements Callback<FeedListResponse> {

    final FeedSubscribeFragment fragment;
    final boolean loadMore;

    FeedSubscribeFragment$5(FeedSubscribeFragment fragment, boolean loadMore) {
        this.fragment = fragment;
        this.loadMore = loadMore;
    }

    public void onResponse(Call<FeedListResponse> call, Response<FeedListResponse> response) {
        // Does nothing once the activity is gone or the fragment is detached.
        if(!Utility.isActivityGone(this.fragment.getActivity()) && !this.fragment.isFragmentDetached()) {
            if(!this.loadMore) {
                this.fragment.hideRefreshing();
            }

            if(response != null) {
                FeedListResponse feedList = response.body();
                // An error response returns early and leaves since and the list unchanged.
                if(RetrofitErrorUtil.handleResponseError(this.fragment.getActivity(), response)) {
                    return;
                }

                this.fragment.feedListResponse = feedList;
                if(this.fragment.feedListResponse != null) {
                    if(!this.loadMore) {
                        UnReadManager.getInstance().clearUnRead(UnReadManager.Type.SUBSCRIBE_FEED);
                        UnReadManager.getInstance().notifyAllListeners();
                    }

                    // since is stored before setHasMore reads it, so the flag follows this
                    // response's cursor.
                    this.fragment.since = this.fragment.feedListResponse.getSince();
                    List<Feed> feeds = this.fragment.feedListResponse.getFeeds();
                    boolean listIsEmpty = Utility.isEmpty(feeds);
                    this.fragment.initAdapter();
                    this.fragment.feedAdapter.setHasMore(this.fragment.since > 0L);
                    if(!listIsEmpty) {
                        if(this.loadMore) {
                            this.fragment.feedAdapter.appendFeeds(feeds);
                        } else {
                            this.fragment.feedAdapter.setFeeds(feeds);
                        }
                    } else if(!this.loadMore) {
                        this.fragment.showSubscribeEmptyView();
                    }

                    if(!this.loadMore && !listIsEmpty) {
                        this.fragment.loadPage(0, false, feeds);
                    }

                }
            }
        }
    }

    public void onFailure(Call<FeedListResponse> call, Throwable t) {
        if(!Utility.isActivityGone(this.fragment.getActivity()) && !this.fragment.isFragmentDetached()) {
            if(!this.loadMore) {
                this.fragment.hideRefreshing();
                // On failure, only an empty list switches to the empty view, so shown items stay.
                if(this.fragment.feedAdapter != null && this.fragment.feedAdapter.isEmpty()) {
                    this.fragment.feedAdapter.setLoggedIn(KKAccountManager.isLoggedIn(this.fragment.getActivity()));
                    this.fragment.feedAdapter.setEmptyEnabled(true);
                    this.fragment.feedAdapter.setEmptyViewType(FeedAdapter.EmptyViewType.SUBSCRIBE);
                }
            }

            RetrofitErrorUtil.handleError(this.fragment.getActivity());
        }
    }
}
