package com.cyvetec.comic.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.db.model.FeedModel;
import com.cyvetec.comic.rest.model.Feed;
import com.cyvetec.comic.util.ThreadPoolUtils;

import java.util.List;

/**
 * One list of feeds in the feed tab: a pull-to-refresh list whose first page is kept on disk, per
 * account, so that it shows before the network answers. Subclasses load the pages and react to
 * feeds added, liked or removed elsewhere.
 */
public abstract class AbstractFeedFragment extends Fragment implements ObservableScrollViewCallbacks {

    /**
     * Value of feed_source for the lists cached by this tab.
     */
    private static final int FEED_SOURCE_LIST = 1;

    SwipeRefreshLayout refreshLayout;
    ObservableRecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    ViewGroup mInterceptionLayout;
    /**
     * Set while loads are blocked, until the view is built again.
     */
    boolean needsLoad;
    /**
     * Set when the list should be loaded again the next time it is shown.
     */
    boolean reloadPending;

    private View lineView;
    private boolean loggedIn;

    public abstract CharSequence getTitle();

    public abstract void refresh();

    public abstract void addFeed(Feed feed);

    public abstract void updateLikeState(long feedId, boolean liked);

    public abstract void onItemRemoved(long id, boolean isFollowAll);

    public abstract void markNotLoaded();

    /**
     * Told whether the account could load this list: true once signed in, false once signed out.
     */
    public abstract void onLoadFinished(boolean success);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_swipe_refresh, container, false);
    }

    public boolean isFragmentDetached() {
        return getActivity() == null || isDetached() || !isAdded() || getView() == null;
    }

    public void setLineView(View lineView) {
        this.lineView = lineView;
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        if (refreshLayout != null) {
            refreshLayout.setColorSchemeColors(getResources().getColor(R.color.theme_primary));
            refreshLayout.setOnRefreshListener(listener);
        }
    }

    public void showRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(true);
                    }
                }
            });
        }
    }

    public void hideRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Checks the account. A change between signed in and signed out is reported through
     * onLoadFinished; an unchanged state reports nothing.
     */
    public void fetchData() {
        boolean nowLoggedIn = KKAccountManager.isLoggedIn(getActivity());
        if (nowLoggedIn != loggedIn) {
            loggedIn = nowLoggedIn;
            onLoadFinished(nowLoggedIn);
        }
    }

    /**
     * Reads the stored first page of this list for the current account and hands it over on the
     * main thread; null when nothing is stored.
     */
    public void loadPage(final int useTarget, final boolean allAccounts, final ToInterface<List<Feed>> callback) {
        final String accountId = KKAccountManager.getInstance().getSignUserInfo(getActivity()).getId();
        ThreadPoolUtils.executeSingle(new Runnable() {
            @Override
            public void run() {
                final List<Feed> feeds = FeedModel.queryFeeds(accountId, FEED_SOURCE_LIST, useTarget, allAccounts);
                ThreadPoolUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null && !isFragmentDetached()) {
                            callback.onResult(feeds);
                        }
                    }
                });
            }
        });
    }

    /**
     * Replaces the stored first page of this list for the current account with the given feeds.
     */
    public void loadPage(final int useTarget, final boolean allAccounts, final List<Feed> feeds) {
        final String accountId = KKAccountManager.getInstance().getSignUserInfo(getActivity()).getId();
        ThreadPoolUtils.executeSingle(new Runnable() {
            @Override
            public void run() {
                FeedModel.deleteBySource(accountId, FEED_SOURCE_LIST, useTarget, allAccounts);
                FeedModel.saveFeeds(feeds, accountId, FEED_SOURCE_LIST, useTarget);
            }
        });
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        if (lineView != null) {
            lineView.setAlpha(scrollY > 0 ? 1f : 0f);
        }
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }
}
