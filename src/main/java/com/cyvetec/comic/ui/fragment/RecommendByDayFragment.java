/*
 * Shows the chapters recommended for one day in a pull-to-refresh list; the day comes from the
 * argument bundle written by newInstance. Loading is lazy: onActivityCreated and
 * setUserVisibleHint both lead to onTabShown, which loads only if no load has started for the
 * current view, so a page sitting in a pager loads once it is first shown. loaded is set when a
 * request starts and cleared only by a failed call, so a later showing retries; refresh and
 * pull-to-refresh always load.
 */
package com.cyvetec.comic.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvetec.comic.R;
import com.cyvetec.comic.manager.DataCategoryManager;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.API.ComicResponse;
import com.cyvetec.comic.ui.adapter.RecommendComicByDayAdapter;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The chapters recommended on one day, for the reader's gender edition. The list loads the first
 * time the page is shown and again on pull-to-refresh.
 */
public class RecommendByDayFragment extends Fragment {

    /**
     * Bundle key for the day value passed to newInstance and read again in loadComics.
     */
    private static final String ARG_DAY = "day";

    private SwipeRefreshLayout refreshLayout;
    private RecommendComicByDayAdapter adapter;
    /**
     * True once a load has started for the current view; a new view resets it to false in
     * onCreateView.
     */
    private boolean loaded;

    public static RecommendByDayFragment newInstance(long dayStart) {
        RecommendByDayFragment fragment = new RecommendByDayFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_DAY, dayStart);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_swipe_refresh, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.theme_primary));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadComics();
            }
        });
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new RecommendComicByDayAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // A new view comes with an empty adapter, so the next showing must load again.
        loaded = false;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers a page that was already visible before its view existed: setUserVisibleHint ran
        // then with a null adapter and skipped the load.
        if (getUserVisibleHint()) {
            onTabShown();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A non-null adapter means the view has been built; the hint can arrive before
        // onCreateView.
        if (isVisibleToUser && adapter != null) {
            onTabShown();
        }
    }

    /**
     * Loads the day's chapters the first time the page comes into view.
     */
    public void onTabShown() {
        // Example: showing the page a second time after a successful load does nothing, because
        // loaded is already true.
        if (!loaded && adapter != null) {
            loadComics();
        }
    }

    public void refresh() {
        // Ignores loaded, so an explicit refresh always asks the server again once the view
        // exists.
        if (adapter != null) {
            loadComics();
        }
    }

    private void loadComics() {
        loaded = true;
        refreshLayout.setRefreshing(true);
        // Without arguments the day falls back to RecommendManagerFragment.getDayStart(0).
        long day = getArguments() == null ? RecommendManagerFragment.getDayStart(0) : getArguments().getLong(ARG_DAY);
        // The edition is read at every load, so a refresh after the edition changes asks for the
        // new one.
        int gender = DataCategoryManager.getInstance().getCategory(getActivity());
        APIRestClient.getInstance().getRecommendComicsByDay(day, 0, gender, "", new Callback<ComicResponse>() {
            @Override
            public void onResponse(Call<ComicResponse> call, Response<ComicResponse> response) {
                // The answer may come after the activity or the view is gone; the old
                // refreshLayout and adapter are then left alone.
                if (Utility.isActivityGone(getActivity()) || getView() == null) {
                    return;
                }
                refreshLayout.setRefreshing(false);
                // When the helper handles an error, the list keeps its current chapters and loaded
                // stays true.
                if (RetrofitErrorUtil.handleResponseError(getActivity(), response)) {
                    return;
                }
                ComicResponse body = response.body();
                if (body != null) {
                    adapter.setComics(body.getComics());
                }
            }

            @Override
            public void onFailure(Call<ComicResponse> call, Throwable t) {
                if (Utility.isActivityGone(getActivity()) || getView() == null) {
                    return;
                }
                refreshLayout.setRefreshing(false);
                // Cleared so that the next time the page is shown it tries the request again.
                loaded = false;
                RetrofitErrorUtil.handleError(getActivity());
            }
        });
    }
}
