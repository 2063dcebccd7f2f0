/*
 * Shows the topics of one category tag as a tab of a category screen, with pull-to-refresh,
 * load-more paging and a cached first page. loadData builds tracking data and requests 20 topics
 * starting at a since cursor. A request with cursor 0 replaces the list, any other cursor appends,
 * and the result's cursor is kept for the next load more. The shared static
 * FindCategoryManagerFragment.page selects the page, and only page 1 is cached, under a key built
 * from the tag id. The parent fragment supplies the touch interception container, the scroll
 * callbacks and a header whose scroll state this tab follows, while reset returns the fragment to
 * its pre-view state for reuse.
 */
package com.cyvetec.comic.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.cache.JsonSD;
import com.cyvetec.comic.data.OnResultCallback;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.manager.DataCategoryManager;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.API.SearchCategoryResponse;
import com.cyvetec.comic.rest.model.SearchCategory;
import com.cyvetec.comic.ui.adapter.TopicCategoryListAdapter;
import com.cyvetec.comic.util.GsonUtil;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.Utility;
import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.entity.ReadFindPageModel;
import com.cyvetec.library.tracker.entity.StableStatusModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;

import java.lang.reflect.Field;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FindCategoryFragment extends BaseFragment {

    @BindView(R.id.recyclerView)
    ObservableRecyclerView mRecommendView;

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    TopicCategoryListAdapter topicAdapter;

    Fragment parentFragment;

    /**
     * True until onCreateView and again after reset. While it is true, loadData, header handling
     * and scrolling do nothing.
     */
    boolean detached = true;

    /**
     * Cleared by the first response that has a body. While it is set, becoming visible starts a
     * load from the start.
     */
    boolean needsLoad = true;

    /**
     * Must be set before onCreateView, because initRecyclerView reads its title; loadData reads
     * its tag id.
     */
    SearchCategory category;

    FindCategoryManagerFragment.CategoryTabChangeListener tabChangeListener;

    /**
     * Records that onHeaderScrollStateChanged moved the list when the header scrolled up. A later
     * scroll down then only undoes what this tab moved.
     */
    private boolean headerHidden = false;

    /**
     * Paging cursor from the last response, sent by load more. loadData ignores a cursor of -1.
     */
    long since;

    /**
     * Response supplied through setCategoryResponse. onActivityCreated shows it instead of
     * loading, but only for tag id 0.
     */
    private SearchCategoryResponse categoryResponse;

    /**
     * Reloads from the first page when an account is added or removed. It is registered in
     * onCreateView and removed in reset.
     */
    private KKAccountManager.KKAccountChangeListener accountChangeListener = new KKAccountManager.KKAccountChangeListener() {
        @Override
        public void onAccountChanged(KKAccountManager.KKAccountAction kkAccountAction) {
            if (KKAccountManager.KKAccountAction.ADD.equals(kkAccountAction) || KKAccountManager.KKAccountAction.REMOVE.equals(kkAccountAction)) {
                loadData(0l);
            }
        }
    };

    /**
     * Pull-to-refresh always restarts at cursor 0.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadData(0l);
        }
    };

    // lets the listener classes of this package start a load
    static void callLoadData(FindCategoryFragment fragment, long sinceId) {
        fragment.loadData(sinceId);
    }

    public static FindCategoryFragment newInstance() {
        FindCategoryFragment fragment = new FindCategoryFragment();
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a tab that has a view reacts. An unloaded tab loads from the start; a loaded one
        // asks the parent, 300 ms later, to show its header animation if needed.
        if (isVisibleToUser && !detached) {
            if (needsLoad) {
                loadData(0l);
            } else {
                if (parentFragment instanceof FindCategoryManagerFragment) {
                    mRecommendView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((FindCategoryManagerFragment) parentFragment).setHeaderAnimationShowIfNeed();
                        }
                    }, 300);
                }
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
        // Resets per-view state each time a view is created, since reset may have changed it, and
        // registers the account listener that reset removes.
        detached = false;
        headerHidden = false;
        since = 0;
        KKAccountManager.getInstance().addAccountChangeListener(accountChangeListener);
        initRefreshLayout();
        initRecyclerView();
        return view;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search_category;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A supplied response is used only when it has topics and the tag id is 0; its cursor and
        // list are copied in without a request. Otherwise any cached page 1 is shown, and a load
        // starts only if the tab is visible.
        if (categoryResponse != null && categoryResponse.getTopics() != null && category.getTag_id() == 0) {
            since = categoryResponse.getSince();
            topicAdapter.setTopics(categoryResponse.getTopics(), FindCategoryManagerFragment.page);
        } else {
            loadCachedData();
            if (getUserVisibleHint()) {
                loadData(0l);
            }
        }
    }

    private void initRefreshLayout() {
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.theme_primary));
        mSwipeRefreshLayout.setOnRefreshListener(refreshListener);
        try {
            // Sets the private mTouchSlop to 150 by reflection, so a touch must travel further
            // before it counts as a pull. If the reflection fails, the exception is only printed
            // and the layout keeps its own value.
            Field f = SwipeRefreshLayout.class.getDeclaredField("mTouchSlop");
            f.setAccessible(true);
            f.set(mSwipeRefreshLayout, 150);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initRecyclerView() {
        // The adapter listener drives paging. Load more sends the stored cursor, while a page
        // switch writes the shared page, reloads from 0 and tells the tab listener.
        topicAdapter = new TopicCategoryListAdapter(getActivity(), FindCategoryManagerFragment.page, new TopicCategoryListAdapter.TopicRefreshListener() {
            @Override
            public void onLoadMore() {
                loadData(since);
            }

            @Override
            public void onPageSelected(int pager) {
                FindCategoryManagerFragment.page = pager;
                loadData(0l);
                if (tabChangeListener != null && category != null) {
                    tabChangeListener.onCategoryTabChanged(category.getTag_id(), pager);
                }
            }
        });
        topicAdapter.setTitle(category.getTitle());
        topicAdapter.setPage(FindCategoryManagerFragment.page);
        mRecommendView.setHasFixedSize(true);
        mRecommendView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecommendView.setAdapter(topicAdapter);
        // Touch interception and scroll callbacks are wired only when the parent is set and its
        // view already exists.
        if (parentFragment != null) {
            ViewGroup viewGroup = (ViewGroup) parentFragment.getView();
            if (viewGroup != null) {
                mRecommendView.setTouchInterceptionViewGroup((ViewGroup) viewGroup.findViewById(R.id.intercept_container));
                if (parentFragment instanceof ObservableScrollViewCallbacks) {
                    mRecommendView.setScrollViewCallbacks((ObservableScrollViewCallbacks) parentFragment);
                }
            }
        }
    }

    private void showRefreshing() {
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // the tabs may be rebuilt (edition switch) before this runs
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            }
        });
    }

    final void hideRefreshing() {
        // Delayed by 1000 ms, so the spinner stays about a second after the response or failure.
        // The null check covers a view torn down in the meantime.
        mSwipeRefreshLayout.postDelayed(new Runnable() {
            public void run() {
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        }, 1000);
    }

    private void loadCachedData() {
        // Only page 1 is ever cached, so other pages skip the cache. The callback replaces the
        // adapter's topics with the cached list and, while the parent's header is hidden, scrolls
        // the list to offset 1.
        if (null != category && FindCategoryManagerFragment.page == 1) {
            String key = getCacheKey(category.getTag_id());
            if (!TextUtils.isEmpty(key)) {
                JsonSD.get(key, new OnResultCallback<String>() {
                    @Override
                    public void onResult(String cachedJson) {
                        if (!TextUtils.isEmpty(cachedJson)) {
                            SearchCategoryResponse response = GsonUtil.fromJson(cachedJson, SearchCategoryResponse.class);
                            if (response != null && response.getTopics() != null) {
                                topicAdapter.setTopics(response.getTopics(), FindCategoryManagerFragment.page);
                                if (parentFragment instanceof FindCategoryManagerFragment && !((FindCategoryManagerFragment)parentFragment).isHeaderShown()) {
                                    mRecommendView.scrollVerticallyTo(1);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Key for the cached first page; for example, tag id 12 gives FIND_CATEGORY_12. The fixed
     * prefix means the key is never empty.
     */
    final String getCacheKey(final int id) {

        return "FIND_CATEGORY_" + String.valueOf(id);
    }

    private void loadData(final long sinceId) {
        // A cursor of -1 is treated as the end of the list and sends nothing. A detached fragment
        // or one without an activity also sends nothing.
        if (sinceId == -1l || detached || getActivity() == null) {
            return;
        }

        // Tracking data is built fresh for each request from the stable status model and the
        // current category. The read-find-page model is then removed from the agent.
        StableStatusModel stableStatusModel = (StableStatusModel) KKTrackAgent.getInstance().getModel(EventType.StableStatus);
        ReadFindPageModel readFindPageModel = (ReadFindPageModel) KKTrackAgent.getInstance().getModel(EventType.ReadFindPage);
        readFindPageModel.TriggerPage = stableStatusModel.lastVisiblePage;
        readFindPageModel.FindTabName = "分类";
        readFindPageModel.FromFindTabName = stableStatusModel.tabFind;
        readFindPageModel.FindCategoryTabName = stableStatusModel.tabFindCategoryName;
        readFindPageModel.HomepageTabName = stableStatusModel.tabFirstPage;
        readFindPageModel.HomepageUpdateDate = stableStatusModel.dayFirstPage;
        readFindPageModel.FromFindCategoryTabName = stableStatusModel.tabFindCategoryName;
        readFindPageModel.VCommunityTabName = stableStatusModel.tabVCommunity;
        readFindPageModel.Category = getCategoryTitle();
        readFindPageModel.GenderType = DataCategoryManager.getInstance().getCategoryName();
        readFindPageModel.IsAutoLoad = false;

        // Uses the signed-in user id when present, otherwise Client.distinctId.
        String uid = KKAccountManager.getInstance().getSignUserInfo(getActivity()).getId();
        String distinctId = TextUtils.isEmpty(uid) ? Client.distinctId : uid;
        String trackData = KKTrackAgent.getInstance().createServerTrackData(readFindPageModel, distinctId, Client.distinctId);
        KKTrackAgent.getInstance().removeModel(EventType.ReadFindPage);

        // Only a first-page load shows the spinner; load more does not.
        if (sinceId == 0) {
            showRefreshing();
        }
        int action = DataCategoryManager.getInstance().getCategory(getActivity());
        // Requests 20 topics for the category's tag id from sinceId, with the current category
        // selection and the shared page. sinceId is captured here, so a late response is still
        // handled as the kind of load that sent it.
        APIRestClient.getInstance().getCategoryTagTopics(category.getTag_id(), sinceId, 20, action, FindCategoryManagerFragment.page, trackData, new Callback<SearchCategoryResponse>() {
            @Override
            public void onResponse(Call<SearchCategoryResponse> call, Response<SearchCategoryResponse> response) {
                if (Utility.isActivityGone(getActivity()) || isFragmentDetached()) {
                    return;
                }
                if (sinceId == 0) {
                    hideRefreshing();
                }
                if (response == null) {
                    return;
                }
                SearchCategoryResponse result = response.body();
                if (RetrofitErrorUtil.handleResponseError(getActivity(), response)) {
                    return;
                }

                // Any non-error body marks the tab loaded and stores the next cursor, even when it
                // contains no topics.
                if (result != null) {
                    needsLoad = false;
                    since = result.getSince();
                    // A first-page load replaces the list, or shows the adapter's empty view when
                    // there are no topics. Page 1 results are also written to the cache that
                    // loadCachedData reads.
                    if (sinceId == 0) {
                        if (result.getTopics() == null || result.getTopics().size() == 0) {
                            topicAdapter.showEmpty();
                        } else {
                            topicAdapter.setTopics(result.getTopics(), FindCategoryManagerFragment.page);
                            if (FindCategoryManagerFragment.page == 1) {
                                String key = getCacheKey(category.getTag_id());
                                if (!TextUtils.isEmpty(key)) {
                                    JsonSD.put(key, result.toJSON());
                                }
                            }
                            // Runs only while the parent's header is hidden and the layout
                            // manager's findFirstVisibleItemPosition() is 0. The 300 ms later run
                            // checks the same conditions again, plus detached, before
                            // setHeaderAnimationShowIfNeed.
                            if (parentFragment instanceof FindCategoryManagerFragment && !((FindCategoryManagerFragment)parentFragment).isHeaderShown()
                                    && ((LinearLayoutManager) mRecommendView.getLayoutManager()).findFirstVisibleItemPosition() == 0) {
                                mRecommendView.scrollVerticallyTo(1);
                                mRecommendView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!detached && !((FindCategoryManagerFragment)parentFragment).isHeaderShown()
                                                && ((LinearLayoutManager) mRecommendView.getLayoutManager()).findFirstVisibleItemPosition() == 0) {
                                            ((FindCategoryManagerFragment)parentFragment).setHeaderAnimationShowIfNeed();
                                        }
                                    }
                                }, 300);
                            }
                        }
                    } else {
                        // Load more appends. A page without a topic list changes nothing.
                        if (result.getTopics() != null) {
                            topicAdapter.appendTopics(result.getTopics(), false);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<SearchCategoryResponse> call, Throwable t) {
                if (Utility.isActivityGone(getActivity()) || isFragmentDetached()) {
                    return;
                }
                // Hides the spinner for load-more failures too, although only first-page loads
                // show it.
                hideRefreshing();
                RetrofitErrorUtil.handleError(getActivity());
            }
        });
    }

    private boolean isRecyclerViewAtTop() {
        // False when the fragment is detached or the view is gone. Otherwise, true only while the
        // first adapter item is the first visible one.
        return  !detached && mRecommendView != null ? ((LinearLayoutManager)mRecommendView.getLayoutManager()).findFirstVisibleItemPosition() == 0 : false;
    }

    /**
     * Keeps the list in step with the parent's header. When the header scrolls up and the list is
     * at its top, the list moves to offset 1 and headerHidden is set. On scroll down, the list
     * returns to 0 only if it was moved here.
     */
    public void onHeaderScrollStateChanged(AbstractHeaderScrollFragment.HeaderScrollState state) {
        if (detached) {
            return;
        }

        if (state == AbstractHeaderScrollFragment.HeaderScrollState.UP) {
            if (isRecyclerViewAtTop()) {
                headerHidden = true;
                mRecommendView.scrollVerticallyTo(1);
            }
        } else if (state == AbstractHeaderScrollFragment.HeaderScrollState.DOWN) {
            if (headerHidden) {
                headerHidden = false;
                mRecommendView.scrollVerticallyTo(0);
            }
        }
    }

    public void reset() {
        // Undoes onCreateView and loading so the fragment can be attached again. It marks the
        // fragment detached, drops the tab listener and the supplied response, and unregisters the
        // account listener. It also empties the adapter and the list's child views.
        detached = true;
        tabChangeListener = null;
        needsLoad = true;
        headerHidden = false;
        since = 0;
        KKAccountManager.getInstance().removeAccountChangeListener(accountChangeListener);
        categoryResponse = null;
        if (topicAdapter != null) {
            topicAdapter.clearData();
        }
        if (mRecommendView != null) {
            mRecommendView.removeAllViews();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Priority getPriority() {
        return Priority.LOW;
    }

    public void setParentFragment(Fragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    public void setCategory(SearchCategory category) {
        this.category = category;
    }

    public SearchCategory getCategory() {
        return this.category;
    }

    public void scrollToPosition(int position) {
        if (!detached && mRecommendView != null) {
            mRecommendView.smoothScrollToPosition(position);
        }
    }

    public void setCategoryResponse(SearchCategoryResponse categoryResponse) {
        this.categoryResponse = categoryResponse;
    }

    public String getCategoryTitle() {
        // Returns the text "null" when no category is set; loadData puts this value into the
        // tracking data.
        return category ==null? "null": category.getTitle();
    }

    public void onTagChanged(int position, int tagId) {
        // Returns when detached, when there is no category, or when the category's tag id equals
        // position. Otherwise it reloads from the first page.
        if (detached || category == null || category.getTag_id() == position) {
            return;
        }
        loadData(0l);
    }

    public void setTabChangeListener(FindCategoryManagerFragment.CategoryTabChangeListener tabChangeListener) {
        this.tabChangeListener = tabChangeListener;
    }

    /**
     * Standalone form of the adapter listener built in initRecyclerView. It goes through
     * callLoadData because loadData is private.
     */
    static class TopicRefresh implements TopicCategoryListAdapter.TopicRefreshListener {

        final FindCategoryFragment fragment;

        TopicRefresh(FindCategoryFragment fragment) {
            this.fragment = fragment;
        }

        public void onLoadMore() {
            FindCategoryFragment.callLoadData(this.fragment, this.fragment.since);
        }

        public void onPageSelected(int pager) {
            FindCategoryManagerFragment.page = pager;
            FindCategoryFragment.callLoadData(this.fragment, 0L);
            if(this.fragment.tabChangeListener != null && this.fragment.category != null) {
                this.fragment.tabChangeListener.onCategoryTabChanged(this.fragment.category.getTag_id(), pager);
            }

        }
    }

    /**
     * Standalone form of accountChangeListener, reloading from cursor 0 on account add or remove.
     */
    static class AccountChanges implements KKAccountManager.KKAccountChangeListener {

        final FindCategoryFragment fragment;

        AccountChanges(FindCategoryFragment fragment) {
            this.fragment = fragment;
        }

        public void onAccountChanged(KKAccountManager.KKAccountAction kkAccountAction) {
            if(KKAccountManager.KKAccountAction.ADD.equals(kkAccountAction) || KKAccountManager.KKAccountAction.REMOVE.equals(kkAccountAction)) {
                FindCategoryFragment.callLoadData(this.fragment, 0L);
            }

        }
    }

    /**
     * Standalone form of refreshListener.
     */
    static class PullRefresh implements SwipeRefreshLayout.OnRefreshListener {

        final FindCategoryFragment fragment;

        PullRefresh(FindCategoryFragment fragment) {
            this.fragment = fragment;
        }

        public void onRefresh() {
            FindCategoryFragment.callLoadData(this.fragment, 0L);
        }
    }

    /**
     * Standalone form of the cache callback in loadCachedData.
     */
    static class CachedPage implements OnResultCallback<String> {

        final FindCategoryFragment fragment;

        CachedPage(FindCategoryFragment fragment) {
            this.fragment = fragment;
        }

        public void onResult(String cachedJson) {
            if(!TextUtils.isEmpty(cachedJson)) {
                SearchCategoryResponse response = GsonUtil.fromJson(cachedJson, SearchCategoryResponse.class);
                if(response != null && response.getTopics() != null) {
                    this.fragment.topicAdapter.setTopics(response.getTopics(), FindCategoryManagerFragment.page);
                    if(this.fragment.parentFragment instanceof FindCategoryManagerFragment && !((FindCategoryManagerFragment)this.fragment.parentFragment).isHeaderShown()) {
                        this.fragment.mRecommendView.scrollVerticallyTo(1);
                    }
                }
            }

        }
    }

    /**
     * Standalone form of the callback in loadData, with the request's cursor held in sinceId.
     * Cursor 0 replaces the list; any other cursor appends.
     */
    static class CategoryCallback implements Callback<SearchCategoryResponse> {

        final FindCategoryFragment fragment;
        final long sinceId;

        CategoryCallback(FindCategoryFragment fragment, long sinceId) {
            this.fragment = fragment;
            this.sinceId = sinceId;
        }

        public void onResponse(Call<SearchCategoryResponse> call, Response<SearchCategoryResponse> response) {
            if(!Utility.isActivityGone(this.fragment.getActivity()) && !this.fragment.isFragmentDetached()) {
                if(this.sinceId == 0L) {
                    this.fragment.hideRefreshing();
                }

                if(response != null) {
                    SearchCategoryResponse result = response.body();
                    if(!RetrofitErrorUtil.handleResponseError(this.fragment.getActivity(), response) && result != null) {
                        this.fragment.needsLoad = false;
                        this.fragment.since = result.getSince();
                        if(this.sinceId == 0L) {
                            if(result.getTopics() != null && result.getTopics().size() != 0) {
                                this.fragment.topicAdapter.setTopics(result.getTopics(), FindCategoryManagerFragment.page);
                                if(FindCategoryManagerFragment.page == 1) {
                                    String key = this.fragment.getCacheKey(this.fragment.category.getTag_id());
                                    if(!TextUtils.isEmpty(key)) {
                                        JsonSD.put(key, result.toJSON());
                                    }
                                }

                                if(this.fragment.parentFragment instanceof FindCategoryManagerFragment && !((FindCategoryManagerFragment)this.fragment.parentFragment).isHeaderShown() && ((LinearLayoutManager)this.fragment.mRecommendView.getLayoutManager()).findFirstVisibleItemPosition() == 0) {
                                    this.fragment.mRecommendView.scrollVerticallyTo(1);
                                    // Posted only after parentFragment passed the instanceof
                                    // check, which the cast in ShowHeaderLater relies on.
                                    this.fragment.mRecommendView.postDelayed(new ShowHeaderLater(this), 300L);
                                }
                            } else {
                                this.fragment.topicAdapter.showEmpty();
                            }
                        } else if(result.getTopics() != null) {
                            this.fragment.topicAdapter.appendTopics(result.getTopics(), false);
                        }
                    }
                }

            }
        }

        public void onFailure(Call<SearchCategoryResponse> call, Throwable t) {
            if(!Utility.isActivityGone(this.fragment.getActivity()) && !this.fragment.isFragmentDetached()) {
                this.fragment.hideRefreshing();
                RetrofitErrorUtil.handleError(this.fragment.getActivity());
            }
        }

        /**
         * Rechecks detached, the header state and the top position when it runs 300 ms later,
         * since any of them may have changed.
         */
        static class ShowHeaderLater implements Runnable {

            final CategoryCallback callback;

            ShowHeaderLater(CategoryCallback callback) {
                this.callback = callback;
            }

            public void run() {
                if(!this.callback.fragment.detached && !((FindCategoryManagerFragment)this.callback.fragment.parentFragment).isHeaderShown() && ((LinearLayoutManager)this.callback.fragment.mRecommendView.getLayoutManager()).findFirstVisibleItemPosition() == 0) {
                    ((FindCategoryManagerFragment)this.callback.fragment.parentFragment).setHeaderAnimationShowIfNeed();
                }

            }
        }
    }
}
