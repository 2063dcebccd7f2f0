/*
 * Lists the topics set up for automatic payment, fetched from PayRestClient 20 at a time and paged
 * by cursor. A request with cursor 0 replaces the adapter's content; any other cursor, asked for
 * by the adapter's load-more callback, appends to it. Pull to refresh and a paid comic both reset
 * the cursor to 0 and reload. Loaded topics show the list; otherwise a warning image shows the
 * load-failure or no-topics drawable. Removing the account closes the screen.
 */
package com.cyvetec.comic.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.business.comic.ComicPayManager;
import com.cyvetec.comic.rest.PayRestClient;
import com.cyvetec.comic.rest.model.API.AutoPayTopicsResponse;
import com.cyvetec.comic.ui.adapter.AutoPayTopicsAdapter;
import com.cyvetec.comic.ui.base.GestureBaseActivity;
import com.cyvetec.comic.ui.view.ActionBar;
import com.cyvetec.comic.ui.view.MultiSwipeRefreshLayout;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.Utility;

import retrofit2.Call;
import retrofit2.Response;

public class AutoPayManagerActivity extends GestureBaseActivity {

    /**
     * A null context is ignored.
     */
    public static void start(Context ctx) {
        if (ctx == null) {
            return;
        }
        Intent intent = new Intent(ctx, AutoPayManagerActivity.class);
        ctx.startActivity(intent);
    }

    @BindView(R.id.toolbar_actionbar)
    ActionBar mActionBar;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_refresh_layout)
    MultiSwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.warn_view)
    ImageView mWarnView;

    AutoPayTopicsAdapter topicsAdapter;

    /**
     * Allows the spinner to be turned on only once, for the first load.
     */
    boolean initialLoad = true;

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Clears the adapter's cursor and reloads from 0, which the response handler treats as
            // a full replace.
            topicsAdapter.setCursor(0L);
            loadTopics(0L);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_pay_manager);
        ButterKnife.bind(this);
        // Both listeners are registered before the first load; onDestroy removes them again.
        KKAccountManager.getInstance().addAccountChangeListener(accountChangeListener);
        ComicPayManager.addPayListener(comicPayListener);
        initViews();
        loadTopics(0L);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KKAccountManager.getInstance().removeAccountChangeListener(accountChangeListener);
        ComicPayManager.removePayListener(comicPayListener);
    }

    private void initViews() {
        // Both views stay hidden until a response picks which one to show.
        mRecyclerView.setVisibility(View.INVISIBLE);
        mWarnView.setVisibility(View.INVISIBLE);
        // 设置下拉监听
        mSwipeRefreshLayout.setSwipeableChildren(R.id.recycler_view, R.id.warn_view);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.theme_primary));
        mSwipeRefreshLayout.setOnRefreshListener(refreshListener);
        showRefreshing();

        //设置RecyclerView的Adapter
        topicsAdapter = new AutoPayTopicsAdapter(this, new AutoPayTopicsAdapter.DataLoadListener() {
            @Override
            public void loadMore(final long cursor) {
                loadTopics(cursor);
            }
        });
        // Lets the adapter itself switch the screen to the no-topics image.
        topicsAdapter.setEmptyViewListener(new AutoPayTopicsAdapter.ShowEmptyViewListener() {
            @Override
            public void showEmptyView() {
                AutoPayManagerActivity.this.showEmptyView();
            }
        });
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(topicsAdapter);
    }

    final void showLoadFailure() {
        mRecyclerView.setVisibility(View.GONE);
        mWarnView.setImageResource((R.drawable.bg_load_failure));
        mWarnView.setVisibility(View.VISIBLE);
    }

    final void showEmptyView() {
        mRecyclerView.setVisibility(View.GONE);
        mWarnView.setImageResource((R.drawable.bg_auto_pay_topic_none));
        mWarnView.setVisibility(View.VISIBLE);
    }

    final void showTopicList() {
        mWarnView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    private void loadTopics(final long cursor) {
        // Every page asks for 20 topics.
        requestTopics(cursor, 20);
    }


    private void requestTopics(final long cursor, int limit) {
        PayRestClient.getInstance().getAutoPayTopics(cursor, limit, new retrofit2.Callback<AutoPayTopicsResponse>() {
            @Override
            public void onResponse(Call<AutoPayTopicsResponse> call, Response<AutoPayTopicsResponse> response) {
                // Callbacks arriving after the activity is gone are dropped before any view is
                // touched.
                if (Utility.isActivityGone(AutoPayManagerActivity.this)) return;
                hideRefreshing();
                // A null response only stops the spinner and leaves the current views as they are.
                if (response == null) {
                    return;
                }
                // When the error helper reports a problem, the failure image replaces the list
                // even if topics were already shown.
                if (RetrofitErrorUtil.handleResponseError(AutoPayManagerActivity.this, response)) {
                    showLoadFailure();
                    return;
                }
                AutoPayTopicsResponse autoPayData = response.body();
                // An empty body shows the failure image only when nothing has been listed yet.
                if (autoPayData == null) {
                    if (topicsAdapter.isEmpty()) showLoadFailure();
                    return;
                }
                // Cursor 0 comes from the first load, a refresh or a payment; any other cursor
                // adds the next page; both pass the response's since value to the adapter.
                if (cursor == 0) {
                    topicsAdapter.replaceTopics(autoPayData.getTopics(), autoPayData.getSince());
                } else {
                    topicsAdapter.appendTopics(autoPayData.getTopics(), autoPayData.getSince());
                }
                // Checked after the update, so a replace that returned no topics shows the
                // no-topics image.
                if (topicsAdapter.isEmpty()) {
                    showEmptyView();
                    return;
                }
                showTopicList();
            }

            @Override
            public void onFailure(Call<AutoPayTopicsResponse> call, Throwable t) {
                if (Utility.isActivityGone(AutoPayManagerActivity.this)) return;
                hideRefreshing();
                RetrofitErrorUtil.handleFailure(AutoPayManagerActivity.this);
                // A failed request keeps topics already listed and shows the failure image only on
                // an empty list.
                if (topicsAdapter.isEmpty()) {
                    showLoadFailure();
                }
            }
        });
    }

    KKAccountManager.KKAccountChangeListener accountChangeListener = new KKAccountManager.KKAccountChangeListener() {

        @Override
        public void onAccountChanged(KKAccountManager.KKAccountAction action) {
            // Only REMOVE is handled: the screen closes if it is still alive.
            switch (action) {
                case REMOVE:
                    if (Utility.isActivityGone(AutoPayManagerActivity.this)) return;
                    finish();
                    break;
            }
        }

    };

    ComicPayManager.OnComicPayListener comicPayListener = new ComicPayManager.OnComicPayListener() {

        @Override
        public void onPayFinished() { }

        @Override
        public void onComicPaid(long topicId) {
            // A paid comic reloads the list from the start, but only while a user is logged in.
            if (!KKAccountManager.isLoggedIn(AutoPayManagerActivity.this)) return;
            topicsAdapter.setCursor(0L);
            loadTopics(0L);
        }

    };

    public void showRefreshing() {
        if (mSwipeRefreshLayout != null) {
            // Posted so it runs after the layout is attached; it turns the spinner on only for the
            // first load and only if no refresh is already showing.
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (!Utility.isActivityGone(AutoPayManagerActivity.this)
                            && !mSwipeRefreshLayout.isRefreshing() && initialLoad) {
                        mSwipeRefreshLayout.setRefreshing(true);
                        initialLoad = false;
                    }
                }
            });
        }
    }

    public void hideRefreshing() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            // Clearing initialLoad here stops a still-pending post from showing the spinner after
            // a fast response has already hidden it.
            initialLoad = false;
        }
    }

}
