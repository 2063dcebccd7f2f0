/*
 * Shows the reader's followed topics and followed authors as two pages of a view pager. Each page
 * is a plain list built in code. The host passes its tab bar through setTabLayout, and the tab bar
 * is attached to the pager when the view is created. Both lists are requested once the activity
 * exists. Each reply fills its adapter only while the activity and view remain, and failures go to
 * the shared error handling.
 */
package com.cyvetec.comic.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.API.FavAuthorResponse;
import com.cyvetec.comic.rest.model.API.TopicListResponse;
import com.cyvetec.comic.rest.model.User;
import com.cyvetec.comic.ui.adapter.SearchAuthorsAdapter;
import com.cyvetec.comic.ui.adapter.TopicStylesAdapter;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.Utility;
import com.cyvetec.library.ui.view.SlidingTabLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The reader's subscriptions on two pages, the followed topics and the followed authors, under
 * the tab bar of the host activity.
 */
public class FavTopicAndAuthorFragment extends Fragment {

    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private TopicStylesAdapter topicsAdapter;
    private SearchAuthorsAdapter authorsAdapter;

    public static FavTopicAndAuthorFragment newInstance() {
        return new FavTopicAndAuthorFragment();
    }

    /**
     * Read only in onCreateView, so a tab bar set after the view exists is not attached until the
     * view is rebuilt.
     */
    public void setTabLayout(SlidingTabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    /**
     * Swiping back is left to the activity only on the first page, where it cannot be a swipe to
     * the previous page.
     */
    public boolean canSwipeBack() {
        // Before any view exists there is no pager, so this returns true.
        return viewPager == null || viewPager.getCurrentItem() == 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fav_topic_author, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.fav_viewpager);
        // The lists need no layout file. Each gets its own linear layout manager from createList.
        final RecyclerView topicsList = createList();
        topicsAdapter = new TopicStylesAdapter(getActivity());
        topicsList.setAdapter(topicsAdapter);
        final RecyclerView authorsList = createList();
        // A tap on an author's follow control opens that author's profile.
        authorsAdapter = new SearchAuthorsAdapter(getActivity(), new SearchAuthorsAdapter.AuthorAttentionListener() {
            @Override
            public void onAttentionClick(User user) {
                CommonUtil.openAuthorProfile(getActivity(), user);
            }
        }, null, null);
        authorsList.setAdapter(authorsAdapter);
        // Page i shows pages[i] under the title titles[i], so both arrays must keep the same order
        // and length.
        final RecyclerView[] pages = {topicsList, authorsList};
        final int[] titles = {R.string.fav_topics, R.string.fav_authors};
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page is its own key, because instantiateItem returns the view itself.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The same two list instances are added back whenever the pager asks for a page
                // again after destroyItem removed it.
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        // Without a tab bar the pager still pages; there is just no tab strip attached to it.
        if (tabLayout != null) {
            tabLayout.setViewPager(viewPager);
        }
        return view;
    }

    private RecyclerView createList() {
        RecyclerView list = new RecyclerView(getActivity());
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both requests start together, and each fills its own page independently.
        loadTopics();
        loadAuthors();
    }

    private void loadTopics() {
        APIRestClient.getInstance().getFavTopics(0, 0, "", new Callback<TopicListResponse>() {
            @Override
            public void onResponse(Call<TopicListResponse> call, Response<TopicListResponse> response) {
                // Replies that arrive after the view is gone stop here, as do replies the helper
                // reports as errors.
                if (Utility.isActivityGone(getActivity()) || getView() == null || RetrofitErrorUtil.handleResponseError(getActivity(), response)) {
                    return;
                }
                if (response.body() != null) {
                    topicsAdapter.setTopics(response.body().getTopics());
                }
            }

            @Override
            public void onFailure(Call<TopicListResponse> call, Throwable t) {
                // Reporting a failure needs only the activity, so it is shown even when the view
                // is gone.
                if (!Utility.isActivityGone(getActivity())) {
                    RetrofitErrorUtil.handleError(getActivity());
                }
            }
        });
    }

    private void loadAuthors() {
        // Followed authors are looked up by the signed-in account's id, parsed from its string
        // form.
        long userId = Utility.parseLong(KKAccountManager.getInstance().getSignUserInfo(getActivity()).getId());
        APIRestClient.getInstance().getFollowedAuthors(userId, 0, "", new Callback<FavAuthorResponse>() {
            @Override
            public void onResponse(Call<FavAuthorResponse> call, Response<FavAuthorResponse> response) {
                if (Utility.isActivityGone(getActivity()) || getView() == null || RetrofitErrorUtil.handleResponseError(getActivity(), response)) {
                    return;
                }
                // A missing body and an empty author list both show the no-result state instead of
                // an empty page.
                if (response.body() != null && !Utility.isEmpty(response.body().getAuthors())) {
                    authorsAdapter.showResults(response.body().getAuthors());
                } else {
                    authorsAdapter.showNoResult();
                }
            }

            @Override
            public void onFailure(Call<FavAuthorResponse> call, Throwable t) {
                if (!Utility.isActivityGone(getActivity())) {
                    RetrofitErrorUtil.handleError(getActivity());
                }
            }
        });
    }
}
