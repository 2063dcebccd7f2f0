/*
 * Shows the logged-in user's subscribed feed in a list with pull-to-refresh and load-more paging.
 * Every load goes through loadFeeds, which sends the paging cursor since along with tracking data
 * from buildTrackData. The response callback either replaces the adapter's feeds (a refresh,
 * cursor reset to 0) or appends to them (load more), then stores the server's next cursor.
 * initAdapter creates the adapter lazily, and the response path and the empty-view paths share
 * that one instance. The reloadPending flag, set by a successful login or a follow-all removal,
 * defers a full reload to the next onResume or visible show.
 */
package com.cyvetec.comic.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.business.unread.UnReadManager;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.API.FeedListResponse;
import com.cyvetec.comic.rest.model.Feed;
import com.cyvetec.comic.ui.adapter.FeedAdapter;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.Utility;
import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.entity.ReadVCommunityModel;
import com.cyvetec.library.tracker.entity.StableStatusModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedSubscribeFragment extends AbstractFeedFragment {

    public static final String TAG = "KKMH " + FeedSubscribeFragment.class.getSimpleName();

    FeedAdapter feedAdapter;

    FeedListResponse feedListResponse;

    /**
     * Paging cursor sent with each request. A value of 0 asks for the first page, and each
     * successful response overwrites it with the server's value. A value of 0 or below turns off
     * the adapter's load more.
     */
    long since;
    /**
     * Set to false on the first visible show, so the login check and first load in
     * setUserVisibleHint run only once. Later shows act only on reloadPending.
     */
    private boolean firstLoad = true;
    MainTabFeedFragment mainTabFragment;
    /**
     * Pull-to-refresh restarts paging from the first page. fetchData runs only while this tab is
     * visible to the user.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            since = 0;
            loadFeeds(false);
            if (getUserVisibleHint()) {
                fetchData();
            }
        }
    };
    /**
     * Load more uses the cursor left by the previous response and does not show the refresh
     * spinner.
     */
    private FeedAdapter.OnLoadListener loadMoreListener = new FeedAdapter.OnLoadListener() {
        @Override
        public void onLoadMore() {
            loadFeeds(true);
        }
    };

    public static FeedSubscribeFragment newInstance() {
        return new FeedSubscribeFragment();
    }

    /**
     * refreshLayout and recyclerView must be assigned before initRecyclerView, which uses both.
     * needsLoad is cleared here so the next visible show can load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        recyclerView = (ObservableRecyclerView) view.findViewById(R.id.recyclerView);
        setLineView(view.findViewById(R.id.line));
        needsLoad = false;
        initRecyclerView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (LogUtil.isDebug) {
            Log.d(TAG, "onResume");
        }

        // Runs a reload that was requested while the fragment was not resumed, for example by
        // onLoadFinished(true).
        if (reloadPending) {
            reload();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (LogUtil.isDebug) {
            Log.d(TAG, "setUserVisibleHint(" + isVisibleToUser + ")");
        }
        // Acts only when the tab is shown and markNotLoaded has not set needsLoad. On the first
        // show, a logged-out user gets the sign-in prompt instead of a request. On later shows,
        // only a pending reload runs.
        if (isVisibleToUser && !needsLoad) {
            if (firstLoad) {
                firstLoad = false;
                if (KKAccountManager.isLoggedIn(getActivity())) {
                    loadFeeds(false);
                } else {
                    showLoginEmptyView();
                }
            } else {
                if (reloadPending) {
                    reload();
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (LogUtil.isDebug) {
            Log.d(TAG, "onActivityCreated");
        }
        // Starts loadInitialData once the activity exists, whether or not the tab is visible.
        loadInitialData();
    }

    /**
     * Logged-out state disables pull-to-refresh. On the first show the adapter is built here, so
     * that the sign-in prompt shows.
     */
    private void showLoginEmptyView() {
        if (refreshLayout != null) {
            refreshLayout.setEnabled(false);
        }
        initAdapter();

        if (feedAdapter != null) {
            feedAdapter.setLoggedIn(false);
            feedAdapter.setEmptyEnabled(false);
            feedAdapter.setEmptyViewType(FeedAdapter.EmptyViewType.SUBSCRIBE);

        }
    }

    /**
     * Expects feedAdapter to exist; callers reach this after initAdapter or under a null check. It
     * sets the login flag from the current account, so the empty subscribe view can offer sign-in
     * through the login listener.
     */
    final void showSubscribeEmptyView() {
        feedAdapter.setLoggedIn(KKAccountManager.isLoggedIn(getActivity()));
        feedAdapter.setEmptyEnabled(false);
        feedAdapter.setOnLoginListener(new FeedAdapter.OnLoginListener() {
            @Override
            public void onUserClick(View v, int position) {
                CommonUtil.openLogin(getActivity());
            }
        });
        feedAdapter.setEmptyViewType(FeedAdapter.EmptyViewType.SUBSCRIBE);
    }

    /**
     * Must run after onCreateView assigns recyclerView. The adapter is attached later, by
     * initAdapter.
     */
    private void initRecyclerView() {
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setScrollViewCallbacks(this);
        recyclerView.setTouchInterceptionViewGroup(mInterceptionLayout);
        setRefreshListener(refreshListener);
    }

    /**
     * Creates and attaches the adapter once; later calls do nothing. This lets both the response
     * handler and showLoginEmptyView call it freely.
     */
    final void initAdapter() {
        if (feedAdapter == null) {
            feedAdapter = new FeedAdapter(getActivity());
            feedAdapter.setHasFooter(true);
            feedAdapter.setViewType(0);
            feedAdapter.setHasHeader(true);
            feedAdapter.setOnLoadListener(loadMoreListener);

            recyclerView.setAdapter(feedAdapter);
        }
    }

    public void setMainTabFragment(MainTabFeedFragment mainTabFeedFragment) {
        this.mainTabFragment = mainTabFeedFragment;
    }


    /**
     * Clears reloadPending before loading, so onResume and setUserVisibleHint don't start the same
     * reload again.
     */
    final void reload() {
        reloadPending = false;
        since = 0;
        loadFeeds(false);
        if (getUserVisibleHint()) {
            fetchData();
        }
    }

    /**
     * Calls the inherited loadPage with page 0 and a callback that does nothing with the list it
     * receives.
     */
    private void loadInitialData() {
        loadPage(0, false, new ToInterface<List<Feed>>() {
            @Override
            public void onResult(List<Feed> feeds) {
            }
        });
    }

    /**
     * Reads the since field at call time, so a refresh must reset it to 0 first, as
     * refreshListener and reload do. Tracking data is rebuilt for every request.
     */
    private void loadFeeds(boolean loadMore) {
        if (!loadMore) {
            showRefreshing();
        }
        APIRestClient.getInstance().getFollowingFeeds(since, buildTrackData(), createFeedCallback(loadMore));
    }

    /**
     * loadMore is captured per request, so each response is handled as the kind of request that
     * produced it.
     */
    private Callback<FeedListResponse> createFeedCallback(final boolean loadMore) {
        return new Callback<FeedListResponse>() {
            @Override
            public void onResponse(Call<FeedListResponse> call, Response<FeedListResponse> response) {
                // The fragment may be gone by the time the response arrives; nothing is touched
                // then, not even the spinner.
                if (Utility.isActivityGone(getActivity()) || isFragmentDetached()) {
                    return;
                }

                if (!loadMore) {
                    hideRefreshing();
                }

                if (response == null) {
                    return;
                }

                FeedListResponse feedList = response.body();
                // When the helper reports an error, it has already handled it, and the shown list
                // stays as it is.
                if (RetrofitErrorUtil.handleResponseError(getActivity(), response)) {
                    return;
                }

                feedListResponse = feedList;
                if (feedListResponse != null) {

                    if (!loadMore) {
                        // a refresh clears the unread state of the subscribe feed
                        UnReadManager.getInstance().clearUnRead(UnReadManager.Type.SUBSCRIBE_FEED);
                        UnReadManager.getInstance().notifyAllListeners();
                    }

                    // The new cursor is stored before setHasMore reads it. For example, a response
                    // with since 0 turns off load more, while since 42 keeps it on and the next
                    // load more sends 42.
                    since = feedListResponse.getSince();
                    List<Feed> feeds = feedListResponse.getFeeds();
                    boolean listIsEmpty = Utility.isEmpty(feeds);

                    initAdapter();
                    feedAdapter.setHasMore(since > 0);

                    if (!listIsEmpty) {
                        if (loadMore) {
                            feedAdapter.appendFeeds(feeds);
                        } else {
                            feedAdapter.setFeeds(feeds);
                        }
                    } else {
                        // An empty refresh shows the subscribe empty view. An empty load-more page
                        // leaves the shown list unchanged.
                        if (!loadMore) {
                            showSubscribeEmptyView();
                        }
                    }

                    // Only a refresh that returned items passes the new list to the inherited
                    // loadPage.
                    if (!loadMore && !listIsEmpty) {
                        loadPage(0, false, feeds);
                    }
                }
            }

            @Override
            public void onFailure(Call<FeedListResponse> call, Throwable t) {
                if (Utility.isActivityGone(getActivity()) || isFragmentDetached()) {
                    return;
                }

                // Only a failed refresh touches the empty view, and only if the adapter already
                // exists and holds nothing. Unlike the other empty-view paths, this one enables
                // the empty state.
                if (!loadMore) {
                    hideRefreshing();

                    if (feedAdapter != null && feedAdapter.isEmpty()) {
                        feedAdapter.setLoggedIn(KKAccountManager.isLoggedIn(getActivity()));
                        feedAdapter.setEmptyEnabled(true);
                        feedAdapter.setEmptyViewType(FeedAdapter.EmptyViewType.SUBSCRIBE);
                    }
                }

                // Error handling runs for both refresh and load-more failures.
                RetrofitErrorUtil.handleError(getActivity());
            }
        };
    }

    @Override
    public void addFeed(Feed newFeed) {
        // Until the first response creates the adapter, addFeed and updateLikeState drop their
        // input.
        if (feedAdapter != null) {
            feedAdapter.addFeed(newFeed);
        }
    }

    @Override
    public void updateLikeState(long feedId, boolean liked) {
        if (feedAdapter != null) {
            feedAdapter.setLiked(feedId, liked);
        }
    }

    @Override
    public void onLoadFinished(boolean success) {
        // On success, a reload is marked pending and pull-to-refresh is re-enabled, since
        // showLoginEmptyView disables it. The adapter's login flag follows success. On failure, a
        // visible tab refreshes and then falls back to the sign-in prompt.
        if (success) {
            reloadPending = true;
            if (refreshLayout != null) {
                refreshLayout.setEnabled(true);
            }
        }
        if (feedAdapter != null) {
            feedAdapter.setLoggedIn(success);
            if (!success) {
                if (getUserVisibleHint()) {
                    refresh();
                }

                showLoginEmptyView();
            }
        }
    }

    @Override
    public void onItemRemoved(long id, boolean isFollowAll) {
        // A follow-all removal defers to a full reload. A single removal drops that feed locally,
        // clears any pending reload, and shows the empty view if it was the last feed.
        if (isFollowAll) {
            reloadPending = true;
        } else {
            reloadPending = false;
            if (feedAdapter != null) {
                feedAdapter.removeFeed(id);
                if (feedAdapter.isEmpty()) {
                    showSubscribeEmptyView();
                }
            }
        }
    }

    @Override
    public void markNotLoaded() {
        // Stops setUserVisibleHint from loading until onCreateView clears the flag again.
        needsLoad = true;
    }

    @Override
    public CharSequence getTitle() {
        return UIUtil.getString(R.string.subscribe);
    }

    @Override
    public void refresh() {
        fetchData();
    }


    /**
     * Fills the read-community tracking model from the stable status model and serializes it. The
     * signed-in user id is used, or Client.distinctId when that id is empty. The model is removed
     * from the agent once serialized.
     */
    private String buildTrackData() {
        StableStatusModel stableStatusModel = (StableStatusModel) KKTrackAgent.getInstance().getModel(EventType.StableStatus);
        ReadVCommunityModel readVCommunityModel = (ReadVCommunityModel) KKTrackAgent.getInstance().getModel(EventType.ReadVCommunity);
        readVCommunityModel.TriggerPage = "VCommunityPage";
        readVCommunityModel.VCommunityTabName = "关注";
        readVCommunityModel.HomepageTabName = stableStatusModel.tabFirstPage;
        readVCommunityModel.HomepageUpdateDate = stableStatusModel.dayFirstPage;
        readVCommunityModel.FindTabName = stableStatusModel.tabFind;
        readVCommunityModel.FromVCommunityTabName = stableStatusModel.tabVCommunity;

        String uid = KKAccountManager.getInstance().getSignUserInfo(getActivity()).getId();
        String distinctId = TextUtils.isEmpty(uid)?Client.distinctId: uid;
        String trackData  = KKTrackAgent.getInstance().createServerTrackData(readVCommunityModel, distinctId, Client.distinctId);
        KKTrackAgent.getInstance().removeModel(EventType.ReadVCommunity);
        return trackData;
    }

    /**
     * Standalone form of the callback built by createFeedCallback, with the same steps in the same
     * order. It writes since, feedListResponse and the adapter through a held fragment reference.
     */
    static class FeedListCallback implements Callback<FeedListResponse> {

        final FeedSubscribeFragment fragment;
        final boolean loadMore;

        FeedListCallback(FeedSubscribeFragment fragment, boolean loadMore) {
            this.fragment = fragment;
            this.loadMore = loadMore;
        }

        public void onResponse(Call<FeedListResponse> call, Response<FeedListResponse> response) {
            if(!Utility.isActivityGone(this.fragment.getActivity()) && !this.fragment.isFragmentDetached()) {
                if(!this.loadMore) {
                    this.fragment.hideRefreshing();
                }

                if(response != null) {
                    FeedListResponse feedList = response.body();
                    if(RetrofitErrorUtil.handleResponseError(this.fragment.getActivity(), response)) {
                        return;
                    }

                    this.fragment.feedListResponse = feedList;
                    if(this.fragment.feedListResponse != null) {
                        if(!this.loadMore) {
                            UnReadManager.getInstance().clearUnRead(UnReadManager.Type.SUBSCRIBE_FEED);
                            UnReadManager.getInstance().notifyAllListeners();
                        }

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
}
