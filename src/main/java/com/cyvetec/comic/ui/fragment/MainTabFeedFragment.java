package com.cyvetec.comic.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.business.unread.UnReadManager;
import com.cyvetec.comic.manager.FeedTaskManager;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.API.FeedListResponse;
import com.cyvetec.comic.rest.model.Feed;
import com.cyvetec.comic.ui.EditFeedActivity;
import com.cyvetec.comic.util.UIUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Feed tab: the feeds of the followed authors, a dot for new ones, and a button to write a feed.
 */
public class MainTabFeedFragment extends Fragment {

    private FeedSubscribeFragment subscribeFragment;
    private View noticeDot;
    /**
     * Tells how a feed written from this tab was posted, and puts a posted one on top of the list:
     * the server's copy, found among the newest feeds by the identity it was sent with. The
     * manager holds this listener weakly.
     */
    private final FeedTaskManager.TaskListener taskListener = new FeedTaskManager.TaskListener() {
        @Override
        public void onTaskResult(final String identity, boolean success, String message) {
            UIUtil.showToast(getActivity(), message);
            if (!success) {
                return;
            }
            APIRestClient.getInstance().getFeeds("0", 0, 0, 20, "", new Callback<FeedListResponse>() {
                @Override
                public void onResponse(Call<FeedListResponse> call, Response<FeedListResponse> response) {
                    if (response.body() == null || response.body().getFeeds() == null) {
                        return;
                    }
                    for (Feed feed : response.body().getFeeds()) {
                        if (feed.getContent() != null && identity.equals(feed.getContent().getIdentity())) {
                            subscribeFragment.addFeed(feed);
                        }
                    }
                }

                @Override
                public void onFailure(Call<FeedListResponse> call, Throwable t) {
                }
            });
        }
    };

    public static Fragment newInstance() {
        return new MainTabFeedFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_tab_feed, container, false);
        noticeDot = view.findViewById(R.id.tab_first_dot);
        subscribeFragment = (FeedSubscribeFragment) getChildFragmentManager().findFragmentById(R.id.main_tab_page_container);
        if (subscribeFragment == null) {
            subscribeFragment = FeedSubscribeFragment.newInstance();
            getChildFragmentManager().beginTransaction().add(R.id.main_tab_page_container, subscribeFragment).commitAllowingStateLoss();
        }
        subscribeFragment.setMainTabFragment(this);
        FeedTaskManager.getInstance().addTaskListener(taskListener);
        ((TextView) view.findViewById(R.id.tab_first)).setText(subscribeFragment.getTitle());
        view.findViewById(R.id.feed_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (KKAccountManager.requireLogin(getActivity())) {
                    EditFeedActivity.start(getActivity());
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateFeedNotice();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FeedTaskManager.getInstance().removeTaskListener(taskListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden() && subscribeFragment.getView() != null) {
            subscribeFragment.setUserVisibleHint(true);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (subscribeFragment != null && subscribeFragment.getView() != null) {
            subscribeFragment.setUserVisibleHint(!hidden);
            // Signing in or out elsewhere is picked up when the tab comes back into view.
            if (!hidden) {
                subscribeFragment.fetchData();
            }
        }
    }

    public void refreshCurrentFragment() {
        if (subscribeFragment != null && subscribeFragment.getView() != null) {
            subscribeFragment.refresh();
        }
    }

    /**
     * Told whenever the badges may change (new feeds, a follow, a sign-in, coming back to the home
     * screen): while signed in, the list loads again the next time it shows.
     */
    public void updateFeedNotice() {
        if (noticeDot != null) {
            noticeDot.setVisibility(UnReadManager.getInstance().getSubscribeFeedCount() > 0 ? View.VISIBLE : View.GONE);
            subscribeFragment.reloadPending = KKAccountManager.isLoggedIn(getActivity());
        }
    }
}
