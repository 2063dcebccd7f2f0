/*
 * Shows the signed-in reader's favourite comics in a pull-to-refresh list. The first load runs
 * once the activity exists, and each pull sends the same request. The spinner is switched on
 * before the call and off in both callbacks. A reply that arrives after the activity or the view
 * is gone is dropped before it touches any view.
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
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.API.FavComicResponse;
import com.cyvetec.comic.ui.adapter.RecommendComicByDayAdapter;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The signed-in reader's favourite comics; a tap opens the chapter, a pull reloads the list.
 */
public class FavComicListFragment extends Fragment {

    private SwipeRefreshLayout refreshLayout;
    private RecommendComicByDayAdapter adapter;

    public static FavComicListFragment newInstance() {
        return new FavComicListFragment();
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
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading waits for the activity because both callbacks pass getActivity to the error
        // helpers.
        loadComics();
    }

    private void loadComics() {
        refreshLayout.setRefreshing(true);
        APIRestClient.getInstance().getFavComics(0, 0, "", new Callback<FavComicResponse>() {
            @Override
            public void onResponse(Call<FavComicResponse> call, Response<FavComicResponse> response) {
                // The view may be torn down while the request is in flight. Returning here keeps
                // the callback away from the stale refresh layout and adapter.
                if (Utility.isActivityGone(getActivity()) || getView() == null) {
                    return;
                }
                refreshLayout.setRefreshing(false);
                // An error reply is reported by the shared helper and leaves the last list on
                // screen.
                if (RetrofitErrorUtil.handleResponseError(getActivity(), response)) {
                    return;
                }
                // A successful reply without a body keeps the current list.
                if (response.body() != null) {
                    adapter.setComics(response.body().getComics());
                }
            }

            @Override
            public void onFailure(Call<FavComicResponse> call, Throwable t) {
                if (Utility.isActivityGone(getActivity()) || getView() == null) {
                    return;
                }
                // The spinner stops before the error is shown, so a failed pull can be retried.
                refreshLayout.setRefreshing(false);
                RetrofitErrorUtil.handleError(getActivity());
            }
        });
    }
}
