/*
 * Hosts a swipeable set of category tabs. A tab strip sits over a ViewPager whose pages are one
 * FindCategoryFragment per SearchCategory returned by the server. Categories are first shown from
 * a JSON cache keyed by the current data category, then fetched over the network. Each result
 * rebuilds the position-to-fragment map and a fresh adapter, and a network result is written back
 * to the cache. The selected tab is kept as a tag id rather than a position, and is converted to a
 * pager index whenever the strip or pages are updated. The viewDestroyed flag guards posted
 * runnables and several listeners that run after asynchronous work.
 */
package com.cyvetec.comic.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.github.ksoichiro.android.observablescrollview.Scrollable;
import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.cache.JsonSD;
import com.cyvetec.comic.data.OnResultCallback;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.manager.DataCategoryManager;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.API.SearchCategoryResponse;
import com.cyvetec.comic.rest.model.SearchCategory;
import com.cyvetec.comic.ui.adapter.AbstractFragmentStatePagerAdapter;
import com.cyvetec.comic.util.GsonUtil;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.Utility;
import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.entity.ReadFindPageModel;
import com.cyvetec.library.tracker.entity.StableStatusModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.cyvetec.library.ui.OnTabSelectListener;
import com.cyvetec.library.ui.view.FlowSlidingTabLayout;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FindCategoryManagerFragment extends AbstractHeaderScrollFragment {
    public static final String TAG = FindCategoryManagerFragment.class.getSimpleName();
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.search_viewpager)
    ViewPager mFindViewPager;
    @BindView(R.id.tab_layout)
    FlowSlidingTabLayout mTabLayout;
    /**
     * Maps pager position (0-based, in server list order) to its page fragment. It is recreated in
     * onCreateView and refilled by bindCategories, while the adapter works from its own copy.
     */
    Map<Integer, Fragment> fragments;
    private FindCategoryAdapter adapter;
    private View toolbar;
    /**
     * Static, so one value is shared by all instances; it is reset to 1 when the data category
     * changes.
     */
    public static int page = 1;
    /**
     * 当前选中的Tab Id.
     */
    int selectedTagId = 0;
    /**
     * True until onCreateView runs and again from onDestroyView on; delayed work checks it before
     * touching views.
     */
    boolean viewDestroyed = true;
    /**
     * Data category currently shown. It selects the cache key through getCategoryType and is
     * compared with the category captured when a network request starts.
     */
    int categoryType;
    /**
     * 当前页面首次加载.
     * 主要是用于标记是否需要强制去网络加载Tab
     * {@link com.cyvetec.comic.ui.fragment.FindCategoryManagerFragment#setUserVisibleHint(boolean)} 里使用
     */
    boolean firstLoad = true;


    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Pull-to-refresh always refetches from the start, with appendId 0.
            loadSearchCategories(0);
        }
    };


    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            // Keeps selectedTagId in step with the swiped-to page, records that page's title for
            // tracking and logs an analytics event.
            selectedTagId = getTagIdAt(i);
            updateTabName(i);
            trackCategoryTag(selectedTagId);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    private OnTabSelectListener tabSelectListener = new OnTabSelectListener() {
        @Override
        public void onTabSelect(int i) {

        }

        @Override
        public void onTabReselect(int i) {
            // Only reselecting the current tab acts here: that page's list scroll is reset through
            // updateFragmentState.
            updateFragmentState(i);
        }
    };

    private CategoryTabChangeListener categoryTabChangeListener = new CategoryTabChangeListener() {
        @Override
        public void onCategoryTabChanged(int index, int tagId) {
            // Broadcasts a tag change from one page to every page fragment; it is ignored once the
            // view is gone.
            if (viewDestroyed || fragments == null) {
                return;
            }
            for (Fragment fragment : fragments.values()) {
                if (fragment instanceof FindCategoryFragment) {
                    ((FindCategoryFragment) fragment).onTagChanged(index, tagId);
                }
            }
        }
    };

    private DataCategoryManager.DataCategoryChangeListener dataCategoryChangeListener = new DataCategoryManager.DataCategoryChangeListener() {
        @Override
        public void onCategoryChanged(int category) {
            // Acts only on a real change while the view exists. categoryType is updated before
            // loadCachedCategories so the cache is read under the new category's key, then a
            // network fetch follows.
            if(!viewDestroyed && categoryType != category) {
                setSelectedTagId(0);
                page = 1;
                categoryType = category;
                loadCachedCategories();
                loadSearchCategories(0);
            }
        }
    };


    public static FindCategoryManagerFragment newInstance() {
        return new FindCategoryManagerFragment();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // On becoming visible with a live view, the first time triggers a network load. Later
        // times only reselect the remembered tab, and the strip scroll is posted so it runs after
        // layout.
        if (isVisibleToUser && !viewDestroyed) {
            trackCategoryTag(selectedTagId);
            if (firstLoad) {
                loadSearchCategories(0);
            } else if (mTabLayout != null) {
                mTabLayout.setCurrentTab(getTabIndexByTag(selectedTagId));
                mTabLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!viewDestroyed) {
                            mTabLayout.scrollToCurrentTab();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // A fresh map for each view lifetime; setupViewPager in onActivityCreated relies on it
        // already existing.
        fragments = new HashMap<>();
        viewDestroyed = false;
        categoryType = DataCategoryManager.getInstance().getCategory(getActivity());
        setRefreshListener(refreshListener);
        // Stays hidden until showTabs runs after categories arrive from the cache or the network.
        mTabLayout.setVisibility(View.INVISIBLE);
        // Paired with removal in onDestroyView, so category changes are only heard while the view
        // exists.
        DataCategoryManager.getInstance().addListener(dataCategoryChangeListener);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The pager must be attached to the tab strip before cached categories reach
        // rebuildAdapter. The network load starts here only if already visible; otherwise
        // setUserVisibleHint starts it.
        setupViewPager();
        loadCachedCategories();
        if (getUserVisibleHint()) {
            loadSearchCategories(0);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_seatch_category;
    }

    @Override
    public View getToolbar() {
        return toolbar;
    }

    @Override
    public Scrollable getScrollable() {
        // Looks up the current page's list by the recyclerView id; the result is null when no page
        // or page view exists yet.
        Scrollable scrollable = null;
        Fragment fragment = getCurrentFragment();
        if (fragment != null) {
            View view = fragment.getView();
            if (view != null) {
                scrollable = (Scrollable) view.findViewById(R.id.recyclerView);
            }
        }
        return scrollable;
    }

    @Override
    public View getRefreshView() {
        return mSwipeRefreshLayout;
    }

    @Override
    public View getTabLayout() {
        return mTabLayout;
    }


    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    /**
     * 恢复当前显示的Fragment的状态
     * 当前只支持滑动列表状态变更
     *
     */
    @Override
    public void applyCurrentTab() {
        if (mFindViewPager != null) {
            // Converts the remembered tag id to a position before resetting that page.
            updateFragmentState(getTabIndexByTag(selectedTagId));
        }
    }

    @Override
    public void onHeaderScrollStateChanged(HeaderScrollState scrollState) {
        super.onHeaderScrollStateChanged(scrollState);
        // headScrollListener is null until bindCategories first runs, and again after
        // onDestroyView.
        if (headScrollListener != null) {
            headScrollListener.onHeadViewScrollChanged(scrollState);
        }
    }

    private OnHeadViewScrollChangedListener headScrollListener;

    private void initScrollListener() {
        // Created anew by each bindCategories call. It forwards header scroll state to every page
        // fragment unless this fragment is being removed.
        headScrollListener = new OnHeadViewScrollChangedListener() {
            @Override
            public void onHeadViewScrollChanged(HeaderScrollState scrollState) {
                if (isRemoving()) {
                    return;
                }
                for (Fragment fragment : fragments.values()) {
                    if (fragment instanceof FindCategoryFragment) {
                        ((FindCategoryFragment) fragment).onHeaderScrollStateChanged(scrollState);
                    }
                }
            }
        };
    }

    private Fragment getCurrentFragment() {
        // Null when the map is null or no page exists at the resolved position.
        Fragment fragment = null;
        if (fragments != null) {
            // selectedTagId holds a tag id, so it is converted to a pager index first.
            fragment = fragments.get(getTabIndexByTag(selectedTagId));
        }
        return fragment;
    }

    private void updateFragmentState(int index) {
        if (fragments == null) {
            return;
        }
        Fragment fragment = fragments.get(index);
        if (fragment instanceof FindCategoryFragment) {
            ((FindCategoryFragment) fragment).scrollToPosition(isHeaderShown() ? 0 : 1);
        }
    }


    public void syncHeaderPosition() {
        // If the header is hidden it is shown; if already shown, only the tab strip's vertical
        // translation is zeroed.
        if (!isHeaderShown()) {
            showHeader();
        } else {
            resetTabTranslation();
        }
    }


    private void resetTabTranslation() {
        if (getTabLayout() != null) {
            ViewHelper.setTranslationY(getTabLayout(), 0);
        }
    }

    private void setupViewPager() {
        // Bound at first to the still-empty map, so the pager has no pages until rebuildAdapter
        // runs.
        adapter = new FindCategoryAdapter(getChildFragmentManager(), fragments);
        mFindViewPager.setAdapter(adapter);
        mFindViewPager.addOnPageChangeListener(pageChangeListener);
        // Keeps one page on each side of the current one alive.
        mFindViewPager.setOffscreenPageLimit(1);
        mTabLayout.setViewPager(mFindViewPager);
        mTabLayout.setOnTabSelectListener(tabSelectListener);
        mTabLayout.setCurrentTab(getTabIndexByTag(selectedTagId));
        // Posted so the strip scrolls after it has been laid out.
        mTabLayout.post(new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed) {
                    mTabLayout.scrollToCurrentTab();
                }
            }
        });
    }


    @Override
    public void onLoadStart() {
        super.onLoadStart();
    }


    @Override
    public void stopRefreshing() {
        // Clears the refresh spinner one second later, skipped if the view or activity is gone by
        // then.
        mSwipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed && !Utility.isActivityGone(getActivity())) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        }, 1000);
    }

    final void loadCachedCategories() {
        JsonSD.get(getCategoryType(categoryType).name(), new OnResultCallback<String>() {
            @Override
            public void onResult(String s) {
                // Re-reads the stored JSON for the current categoryType by key. Nothing is shown
                // when it is empty or parses to no category list.
                String json = JsonSD.get(getCategoryType(categoryType).name());
                if (!TextUtils.isEmpty(json)) {
                    SearchCategoryResponse response = GsonUtil.fromJson(json, SearchCategoryResponse.class);
                    if (response != null && response.getSearchCategory() != null) {
                        showTabs();
                        bindCategories(response);
                        rebuildAdapter();
                    }
                }
            }
        });
    }

    final void showTabs() {
        // Swaps the loading view for the tab strip; both load paths call it before bindCategories.
        mTabLayout.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setVisibility(View.GONE);
    }

    private void loadSearchCategories(long appendId) {
        // appendId -1 aborts before any tracking or request; the callers shown pass 0.
        if (appendId == -1) {
            return;
        }
        // Copies the current page-tracking state into a ReadFindPage model. The model is
        // serialized with the user id (the distinct id when not signed in) as extra request data,
        // then discarded.
        StableStatusModel model = (StableStatusModel) KKTrackAgent.getInstance().getModel(EventType.StableStatus);
        ReadFindPageModel readFindPageModel = (ReadFindPageModel) KKTrackAgent.getInstance().getModel(EventType.ReadFindPage);
        readFindPageModel.TriggerPage = model.lastVisiblePage;
        readFindPageModel.FindTabName = "分类";
        readFindPageModel.FromFindTabName = model.tabFind;
        readFindPageModel.FindCategoryTabName = model.tabFindCategoryName;
        readFindPageModel.HomepageTabName = model.tabFirstPage;
        readFindPageModel.HomepageUpdateDate = model.dayFirstPage;
        readFindPageModel.FromFindCategoryTabName = model.tabFindCategoryName;
        readFindPageModel.VCommunityTabName = model.tabVCommunity;
        readFindPageModel.Category = "全部";
        readFindPageModel.GenderType = DataCategoryManager.getInstance().getCategoryName();
        String id = KKAccountManager.getInstance().getSignUserInfo(getActivity()).getId();
        String userId = TextUtils.isEmpty(id) ? Client.distinctId : id;
        String extra = KKTrackAgent.getInstance().createServerTrackData(readFindPageModel, userId, Client.distinctId);
        KKTrackAgent.getInstance().removeModel(EventType.ReadFindPage);
        // Paired with stopRefreshing, which both callbacks call.
        onLoadStart();
        // Captured at request time. A reply is applied only if this still equals categoryType;
        // e.g. a request made for 1, followed by a switch to 0, has its reply ignored.
        final int category = DataCategoryManager.getInstance().getCategory(getActivity());
        APIRestClient.getInstance().getCategoryTagTopics(0, appendId, 20, category, 1, extra, new Callback<SearchCategoryResponse>() {
            @Override
            public void onResponse(Call<SearchCategoryResponse> call, Response<SearchCategoryResponse> response) {
                // Nothing is touched once the activity or fragment is gone.
                if (Utility.isActivityGone(getActivity()) || isFragmentDestroyed()) {
                    return;
                }
                stopRefreshing();
                if (response == null) {
                    return;
                }
                SearchCategoryResponse categoryResponse = response.body();
                // Stops when RetrofitErrorUtil reports it handled an error response.
                if (RetrofitErrorUtil.handleError(getActivity(), response)) {
                    return;
                }
                if (categoryResponse != null && category == categoryType) {
                    showTabs();
                    // Only an applied network result clears firstLoad, so later visibility changes
                    // stop refetching.
                    firstLoad = false;
                    bindCategories(categoryResponse);
                    rebuildAdapter();
                    // Written under the same key that loadCachedCategories reads.
                    JsonSD.put(getCategoryType(categoryType).name(), categoryResponse.toJSON());
                }
            }

            @Override
            public void onFailure(Call<SearchCategoryResponse> call, Throwable t) {
                if (Utility.isActivityGone(getActivity()) || isFragmentDestroyed()) {
                    return;
                }
                stopRefreshing();
                RetrofitErrorUtil.handleFailure(getActivity());
            }
        });
    }

    private void bindCategories(SearchCategoryResponse searchCategories) {
        if (searchCategories == null || searchCategories.getSearchCategory() == null) {
            return;
        }
        if (fragments == null) {
            return;
        }
        // Discards the previous pages and creates one per category at positions 0..n-1 in list
        // order. Only a page with tag id 0 also gets the whole response; e.g. tag ids [0, 12, 30]
        // give positions 0, 1, 2, and only position 0 holds it.
        fragments.clear();
        int i = 0;
        for (SearchCategory searchCategory : searchCategories.getSearchCategory()) {
            FindCategoryFragment fragment = FindCategoryFragment.newInstance();
            if (searchCategory.getTag_id() == 0) {
                fragment.setCategoryResponse(searchCategories);
            }
            fragment.setParentFragment(this);
            fragment.setCategory(searchCategory);
            fragments.put(i, fragment);
            ++i;
        }
        initScrollListener();
    }

    public void rebuildAdapter() {
        if (fragments == null || mFindViewPager == null) {
            return;
        }
        // Replaces the adapter with one built from a copy of the current map, so pages bound since
        // the last rebuild appear. The strip then reselects the remembered tag and redraws.
        mFindViewPager.removeAllViews();
        adapter = new FindCategoryAdapter(getChildFragmentManager(), fragments);
        mFindViewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        mTabLayout.setCurrentTab(getTabIndexByTag(selectedTagId));
        mTabLayout.populateTabs();
        // After layout, pads the pager top by the strip's measured height so page content starts
        // below the tabs.
        mTabLayout.post(new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed) {
                    mFindViewPager.setPadding(0, mTabLayout.getHeight(), 0, 0);
                    mTabLayout.scrollToCurrentTab();
                }
            }
        });
    }

    public void setSelectedTagId(int selectedTagId) {
        this.selectedTagId = selectedTagId;
    }

    /**
     * given a tagId, find the index
     *
     * @return index
     */
    private int getTabIndexByTag(int currentTagId) {
        // Scans positions from 0 up and returns the first whose category tag id equals
        // currentTagId. 0 comes back for an empty map, for no match, or for a null category met
        // before a match. When the selectedTagId field is -2, 1 comes back for any argument.
        // Example: tags [0, 12, 30] give 2 for 30 and 0 for 7.
        int index = 0;
        if (selectedTagId == -2) {
            return 1;
        }

        if (fragments == null || fragments.size() == 0) {
            return index;
        }
        for (int i = 0; i < fragments.size(); ++i) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof FindCategoryFragment) {
                SearchCategory category = ((FindCategoryFragment) fragment).getCategory();
                if (category == null) {
                    return index;
                }
                if (category.getTag_id() == currentTagId) {
                    return i;
                }
            }
        }
        return index;
    }

    final int getTagIdAt(int position) {
        // Reverse of getTabIndexByTag. It gives the tag id of the page at position, or 0 when the
        // map is empty or no category page sits there.
        int tagId = 0;
        if (fragments == null || fragments.size() == 0) {
            return tagId;
        } else {
            Fragment fragment = fragments.get(position);
            if (fragment instanceof FindCategoryFragment) {
                tagId = ((FindCategoryFragment) fragment).getCategory().getTag_id();
            }
            return tagId;
        }
    }

    final void updateTabName(int i) {
        if (fragments == null) return;
        // Stores page i's title as tabFindCategoryName, which loadSearchCategories later copies
        // into the ReadFindPage model; an out-of-range i is ignored.
        if (i >= 0 && i < fragments.size()) {
            Fragment fragment = fragments.get(i);
            StableStatusModel statusModel = (StableStatusModel) KKTrackAgent.getInstance().getModel(EventType.StableStatus);
            statusModel.tabFindCategoryName = String.valueOf(getTabTitle(fragment));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    final void trackCategoryTag(int tagId) {
        // Sends a category_tag analytics event carrying the tag id as text.
        HashMap<String, String> map = new HashMap<>();
        map.put("tagId", String.valueOf(tagId));
        MobclickAgent.onEvent(KKMHApp.getInstance(), "category_tag", map);
    }


    @Override
    public void onDestroyView() {
        // Set first so pending runnables and listeners stop touching views being torn down.
        viewDestroyed = true;
        headScrollListener = null;
        if (mFindViewPager != null) {
            mFindViewPager.removeOnPageChangeListener(pageChangeListener);
        }
        DataCategoryManager.getInstance().removeListener(dataCategoryChangeListener);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Removes pager views and drops the reference when the fragment itself is destroyed.
        if (mFindViewPager != null) {
            mFindViewPager.removeAllViews();
            mFindViewPager = null;
        }
        mFindViewPager = null;
        super.onDestroy();
    }

    @Override
    public boolean isHeaderShown() {
        return super.isHeaderShown();
    }

    private class FindCategoryAdapter extends AbstractFragmentStatePagerAdapter {
        /**
         * Its own copy of the map, filled at construction, so edits to the outer map take effect
         * only through rebuildAdapter.
         */
        Map<Integer, Fragment> fragments = new HashMap<>();

        public FindCategoryAdapter(FragmentManager fm, Map<Integer, Fragment> fragmentMap) {
            super(fm);
            fragments.putAll(fragmentMap);
        }

        @Override
        public Fragment getItem(int i) {
            // Before a page is returned, it is pointed back at this fragment and given the
            // tag-change broadcaster.
            Fragment fragment = fragments.get(i);
            if (fragment instanceof FindCategoryFragment) {
                ((FindCategoryFragment) fragment).setParentFragment(FindCategoryManagerFragment.this);
                ((FindCategoryFragment) fragment).setTabChangeListener(categoryTabChangeListener);
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Fragment fragment = (Fragment) object;
            // Lets the page reset its state before the state-pager base removes it.
            if (fragment instanceof FindCategoryFragment) {
                ((FindCategoryFragment) fragment).reset();
            }
            super.destroyItem(container, position, object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTabTitle(fragments.get(position));
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    private CharSequence getTabTitle(Fragment fragment) {
        // The page's category title, or an empty string for a missing or non-category page.
        return fragment instanceof FindCategoryFragment ? ((FindCategoryFragment) fragment).getCategoryTitle() : "";
    }

    final JsonSD.CATEGORY getCategoryType(int category) {
        // Maps data category to cache key: 1 gives the MAN key, 0 the FEMALE key, and anything
        // else (e.g. 2) the plain FIND_TAB_CATEGORY key.
        return category == 1 ? JsonSD.CATEGORY.FIND_TAB_CATEGORY_MAN :
                (category == 0 ? JsonSD.CATEGORY.FIND_TAB_CATEGORY_FEMALE : JsonSD.CATEGORY.FIND_TAB_CATEGORY);
    }

    public interface CategoryTabChangeListener {

        /**
         * 分类信息发生改变回调.
         *
         * @param index Tab Index
         * @param tagId Tab Tag Id
         */
        void onCategoryTabChanged(int index, int tagId);
    }
}
