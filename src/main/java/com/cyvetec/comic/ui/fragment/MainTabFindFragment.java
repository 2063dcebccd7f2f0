/*
 * Builds the discover tab: two titles switch between a pull-to-refresh recommendation list, filled
 * from one combined request, and a category child fragment that is added to the page container on
 * first use and then only shown or hidden. selectedTab is the state everything shares: showTab
 * records it first and applies it only once a view exists and the fragment is attached, so a
 * selection made earlier is applied by onActivityCreated. findLoaded limits the recommendation
 * request to once per view, and it is cleared on a failed call so the next showing tries again.
 * The edition switch stores the new edition and reloads the recommendation list.
 */
package com.cyvetec.comic.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.manager.DataCategoryManager;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.API.MixFindInfoResponse;
import com.cyvetec.comic.ui.adapter.TopicTabListAdapter;
import com.cyvetec.comic.ui.view.GenderPickerDialog;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Discover tab: the recommendation page (banners, official events, topics) and the categories,
 * switched by the two titles at the top.
 */
public class MainTabFindFragment extends Fragment implements View.OnClickListener {

    /**
     * Tab indexes; they also match positions in tabViews, with 0 the recommendation title and 1
     * the category title.
     */
    public static final int TAB_RECOMMEND = 0;
    public static final int TAB_CATEGORY = 1;

    private TextView[] tabViews;
    private TextView editionSwitch;
    private SwipeRefreshLayout refreshLayout;
    private TopicTabListAdapter findAdapter;
    private FindCategoryManagerFragment categoryFragment;
    /**
     * Lives on the fragment, not the view, so it outlasts a rebuilt view of the same instance and
     * onActivityCreated applies it again.
     */
    private int selectedTab = TAB_RECOMMEND;
    /**
     * Set as soon as a recommendation request starts, not when it answers, so showing the tab
     * again while a request is running does not start a second one.
     */
    private boolean findLoaded;

    public static Fragment newInstance() {
        return new MainTabFindFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_tab_find, container, false);
        // The order matters: onClick treats index 0 as TAB_RECOMMEND and anything else as
        // TAB_CATEGORY.
        tabViews = new TextView[]{(TextView) view.findViewById(R.id.tab_first), (TextView) view.findViewById(R.id.tab_second)};
        tabViews[0].setText(R.string.find_tab_recommend);
        tabViews[1].setText(R.string.find_tab_category);
        for (TextView tab : tabViews) {
            tab.setOnClickListener(this);
        }
        editionSwitch = (TextView) view.findViewById(R.id.data_category_switch);
        editionSwitch.setText(DataCategoryManager.getInstance().getCategoryLabel(DataCategoryManager.getInstance().getCategory(getActivity())));
        editionSwitch.setOnClickListener(this);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.find_refresh_layout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.theme_primary));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFindInfo();
            }
        });
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.find_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        findAdapter = new TopicTabListAdapter(getActivity());
        recyclerView.setAdapter(findAdapter);
        // The child manager may already hold a category fragment under this tag, restored with the
        // activity; reusing it keeps a second one from being added. A new one is only created here
        // and is added on the first showTab(TAB_CATEGORY).
        categoryFragment = (FindCategoryManagerFragment) getChildFragmentManager().findFragmentByTag(FindCategoryManagerFragment.TAG);
        if (categoryFragment == null) {
            categoryFragment = FindCategoryManagerFragment.newInstance();
        }
        // Each new view has a fresh, empty adapter, so its first showing of the recommendation
        // page must load again.
        findLoaded = false;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Applies the tab chosen before the view existed, through setSelectedTab,
        // selectCategoryTag or selectCategoryOrder, or the default; on the recommendation tab this
        // also starts the first load.
        showTab(selectedTab);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (findAdapter != null) {
            // The adapter counts as visible only when this tab is showing and the recommendation
            // page is selected; hidden with the category page selected gives false.
            findAdapter.setVisibleToUser(!hidden && selectedTab == TAB_RECOMMEND);
        }
    }

    @Override
    public void onDestroyView() {
        if (findAdapter != null) {
            findAdapter.setVisibleToUser(false);
        }
        // A null tabViews marks the view as gone; showTab, shouldResetTab, refreshCurrentFragment
        // and the edition callback all check it.
        tabViews = null;
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        if (v == editionSwitch) {
            pickEdition();
            return;
        }
        // Only the two titles and the edition switch use this listener, so any view that is not
        // the first title is the category title.
        int tab = v == tabViews[0] ? TAB_RECOMMEND : TAB_CATEGORY;
        // Tapping the title already selected reloads that page instead of switching.
        if (tab == selectedTab) {
            refreshCurrentFragment();
        } else {
            showTab(tab);
        }
    }

    /**
     * The male/female edition switch: the picker answers 1 for male and 2 for female; the discover
     * page reloads for the new edition, and the categories follow the manager's change notice.
     */
    private void pickEdition() {
        int category = DataCategoryManager.getInstance().getCategory(getActivity());
        new GenderPickerDialog(getActivity(), category == DataCategoryManager.CATEGORY_MALE ? 1 : 2, new GenderPickerDialog.GenderPickerListener() {
            @Override
            public void onGenderSelected(int gender) {
                int selected = gender == 1 ? DataCategoryManager.CATEGORY_MALE : DataCategoryManager.CATEGORY_FEMALE;
                // The dialog can answer after the view is gone; the choice is then dropped without
                // being stored.
                if (tabViews == null) {
                    return;
                }
                DataCategoryManager.getInstance().setCategory(getActivity(), selected);
                editionSwitch.setText(DataCategoryManager.getInstance().getCategoryLabel(selected));
                loadFindInfo();
            }
        }).show();
    }

    private void showTab(int index) {
        // Stored before the check, so a call made while there is no view still takes effect when
        // onActivityCreated calls showTab.
        selectedTab = index;
        if (tabViews == null || !isAdded()) {
            return;
        }
        tabViews[0].setSelected(index == TAB_RECOMMEND);
        tabViews[1].setSelected(index == TAB_CATEGORY);
        refreshLayout.setVisibility(index == TAB_RECOMMEND ? View.VISIBLE : View.GONE);
        findAdapter.setVisibleToUser(index == TAB_RECOMMEND && !isHidden());
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Set in both cases, so the category fragment also learns when it is hidden behind the
        // recommendation page.
        categoryFragment.setUserVisibleHint(index == TAB_CATEGORY);
        if (index == TAB_CATEGORY) {
            // Added only the first time; after that, switches only show or hide the same instance.
            if (!categoryFragment.isAdded()) {
                transaction.add(R.id.main_tab_page_container, categoryFragment, FindCategoryManagerFragment.TAG);
            }
            transaction.show(categoryFragment);
        } else {
            if (categoryFragment.isAdded()) {
                transaction.hide(categoryFragment);
            }
            // Example: onActivityCreated with selectedTab 0 and findLoaded false loads the list,
            // while switching to categories and back later skips the load because findLoaded is
            // already true.
            if (!findLoaded) {
                loadFindInfo();
            }
        }
        // commitAllowingStateLoss lets this run after the activity's state is saved, at the cost
        // that the change can be lost if the activity is later restored from that state.
        transaction.commitAllowingStateLoss();
    }

    private void loadFindInfo() {
        findLoaded = true;
        refreshLayout.setRefreshing(true);
        // The edition is read when the call is made, so a reload started from pickEdition already
        // asks for the newly stored edition.
        APIRestClient.getInstance().getMixFindInfo(DataCategoryManager.getInstance().getCategory(getActivity()), "", new Callback<MixFindInfoResponse>() {
            @Override
            public void onResponse(Call<MixFindInfoResponse> call, Response<MixFindInfoResponse> response) {
                // The answer can arrive after the activity or this view is gone; then the old
                // refreshLayout and adapter are left untouched.
                if (Utility.isActivityGone(getActivity()) || getView() == null) {
                    return;
                }
                refreshLayout.setRefreshing(false);
                // When the helper reports that it handled an error, the list keeps its old data
                // and findLoaded stays true, so only a pull or a tap on the title reloads.
                if (RetrofitErrorUtil.handleResponseError(getActivity(), response)) {
                    return;
                }
                MixFindInfoResponse body = response.body();
                if (body != null) {
                    // Replaces the list with the three sections of the answer: banners, events and
                    // topics.
                    findAdapter.setData(body.getBanners(), body.getEvents(), body.getTopics());
                }
            }

            @Override
            public void onFailure(Call<MixFindInfoResponse> call, Throwable t) {
                if (Utility.isActivityGone(getActivity()) || getView() == null) {
                    return;
                }
                refreshLayout.setRefreshing(false);
                // Cleared so that the next showTab(TAB_RECOMMEND) retries the request.
                findLoaded = false;
                RetrofitErrorUtil.handleError(getActivity());
            }
        });
    }

    /**
     * True while the page has no view, so that a selection must wait for setSelectedTab.
     */
    public boolean shouldResetTab() {
        return tabViews == null;
    }

    public void setSelectedTab(int index) {
        showTab(index);
    }

    public void selectDefaultTab() {
        showTab(TAB_RECOMMEND);
    }

    /**
     * Opens the categories on the tab of the given tag id.
     */
    public void selectCategoryTag(int tagId) {
        // The tag is handed over before the page is shown, so the category page opens on it.
        categoryFragment.setSelectedTagId(tagId);
        showTab(TAB_CATEGORY);
    }

    /**
     * Opens the categories with the given sort order, which the category lists use from their
     * next load on.
     */
    public void selectCategoryOrder(int order) {
        // page is a static field, so the order is shared by every category fragment instance and
        // outlives this one.
        FindCategoryManagerFragment.page = order;
        showTab(TAB_CATEGORY);
    }

    public void refreshCurrentFragment() {
        if (tabViews == null) {
            return;
        }
        // The recommendation page reloads from the server; the category page first syncs its
        // header position and then applies its current tab again.
        if (selectedTab == TAB_RECOMMEND) {
            loadFindInfo();
        } else {
            categoryFragment.syncHeaderPosition();
            categoryFragment.applyCurrentTab();
        }
    }
}
