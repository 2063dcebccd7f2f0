/*
 * Shows the signed-in user's timeline of followed comics in a pull-to-refresh list whose header
 * reacts to scrolling. After the view is built, briefs stored on the device are shown first, and
 * the first server page then replaces them. Later pages are fetched with the lastId cursor that
 * each answer returns. Refreshes and first loads store their page back on the device and may start
 * the smart cache. Like, comment, payment and cache events each redraw or update one adapter row,
 * and every server request carries a tracking string built from the tracker agent's models.
 */
package com.cyvetec.comic.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.Scrollable;
import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.business.comic.ComicPayManager;
import com.cyvetec.comic.business.tracker.CommentTracker;
import com.cyvetec.comic.cache.DefaultCacheListener;
import com.cyvetec.comic.cache.KKCacheManager;
import com.cyvetec.comic.db.model.CacheTaskModel;
import com.cyvetec.comic.db.model.ComicBriefModel;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.manager.DataCategoryManager;
import com.cyvetec.comic.manager.ImageQualityManager;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.KKAPIError;
import com.cyvetec.comic.rest.KKCallback;
import com.cyvetec.comic.rest.model.Comic;
import com.cyvetec.comic.rest.model.FavTimelineResult;
import com.cyvetec.comic.rest.model.LikeComicResult;
import com.cyvetec.comic.storage.PreferencesStorageUtil;
import com.cyvetec.comic.ui.CommentListActivity;
import com.cyvetec.comic.ui.MainActivity;
import com.cyvetec.comic.ui.adapter.ComicAttentionAdapter;
import com.cyvetec.comic.util.DateUtil;
import com.cyvetec.comic.util.GsonUtil;
import com.cyvetec.comic.util.NetWorkUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.entity.LikeComicModel;
import com.cyvetec.library.tracker.entity.ReadAllComicCommentsModel;
import com.cyvetec.library.tracker.entity.ReadHomePageModel;
import com.cyvetec.library.tracker.entity.RemoveLikeComicModel;
import com.cyvetec.library.tracker.entity.StableStatusModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.cyvetec.library.ui.view.CommonTabLayout;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Registers itself as a pay listener in onCreateView and unregisters in onDestroyView, so comics
 * paid while the view exists are redrawn through onComicPaid.
 */
public class ComicAttentionFragment extends  AbstractHeaderScrollFragment implements     ComicPayManager.OnComicPayListener{

    public static final String TAG = "KKMH " + ComicAttentionFragment.class.getSimpleName();

    public static ComicAttentionFragment newInstance() {
        ComicAttentionFragment f = new ComicAttentionFragment();
        return f;
    }

    /**
     * Created in initRecyclerView, so it is null until the first onCreateView; the null checks in
     * later callbacks rely on this.
     */
    ComicAttentionAdapter adapter;

    private Toolbar toolbar;

    @BindView(R.id.recyclerView)
    ObservableRecyclerView mRecyclerView;

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @BindView(R.id.line)
    View mLine;

    private LinearLayoutManager layoutManager;

    /**
     * Handed to the adapter constructor in initRecyclerView; later list changes go through adapter
     * methods, not this field.
     */
    private List<Comic> comics = new ArrayList<>();

    /**
     * Paging cursor. It is -1 before any answer and set back to -1 at the start of each loadData
     * callback, then replaced by the server's last id. loadMore only pages while it is above zero,
     * so a 0 or negative value from the server ends paging.
     */
    long lastId = -1L; //last id of fetched data

    /**
     * Stays true until the first loadData callback runs. While it is true, becoming visible
     * triggers a load, and loadMore reloads the first page instead of paging.
     */
    boolean initialLoad = true;

    /**
     * Starts true and is only set false in onResume when logged out. A later resume while logged
     * in then calls loadData(false), so signing in while the fragment is paused reloads the list.
     */
    boolean needsReload = true;

    /**
     * True outside the span from onCreateView to onDestroyView; it stops setUserVisibleHint from
     * loading when no views or adapter are bound.
     */
    private boolean viewDestroyed = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Loads only on becoming visible, before the first load has finished, and while views
        // exist; after that first load, switching back to the tab does not reload.
        if (isVisibleToUser && initialLoad && !viewDestroyed) {
            loadDataIfVisible();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Set before the other steps because the adapter and listeners created below belong to
        // this view's lifetime. initRecyclerView must run before loadCachedIds so the adapter
        // exists to receive the ids.
        viewDestroyed = false;
        initRecyclerView();
        loadCachedIds();
        KKCacheManager.getInstance().addUIListener(cacheListener);
        ComicPayManager.addPayListener(this);

        return view;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_swipe_refresh;
    }

    @Override
    public View getToolbar() {
        return toolbar;
    }

    @Override
    public Scrollable getScrollable() {
        return mRecyclerView;
    }

    @Override
    public View getRefreshView() {
        return mSwipeRefreshLayout;
    }

    /**
     * Scrolls to position 0 when the empty state is showing and to position 1 otherwise.
     */
    @Override
    public void resetScrollPosition() {
        if (mRecyclerView != null) {
            mRecyclerView.smoothScrollToPosition(isEmptyState() ? 0 : 1);
        }
    }

    /**
     * Redraws the header for a non-empty list; in the empty state it hides the divider line
     * instead.
     */
    public void updateHeaderState() {
        if (!isEmptyState()) {
            refreshHeader();
        } else {
            resetLineAlpha();
        }
    }

    private void resetLineAlpha() {
        if (getLineView() != null) {
            ViewHelper.setAlpha(getLineView(), 0.0f);
        }
    }

    /**
     * Pull-to-refresh requests cursor 0, the same first-page request loadData makes, and its
     * tracking data marks the trigger page as "HomePage". A non-empty page replaces the list, is
     * stored as the device briefs and may start the smart cache. An empty page only checks the
     * empty state and leaves the list as it is. Unlike loadData, it does not touch initialLoad or
     * reset lastId before the answer arrives.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            APIRestClient.getInstance().getFavTimeline(0, buildReadHomePageTrackData(true), new KKCallback<FavTimelineResult>() {
                @Override
                public void onComplete(FavTimelineResult kkAccountResult, KKAPIError error) {
                    // The spinner is stopped before any check, so it also stops on errors or a
                    // missing result.
                    mSwipeRefreshLayout.setRefreshing(false);

                    if (error == null) {
                        if (kkAccountResult != null && kkAccountResult.getData() != null) {
                            if (kkAccountResult.getData().getComics() == null
                                    || kkAccountResult.getData().getComics().size() == 0){
                                checkEmptyState();
                            }else{
                                checkSmartCache(kkAccountResult.getData().getComics());

                                refreshHeader();

                                saveCachedBriefs(kkAccountResult.getData().getComics());
                                adapter.updateComics(kkAccountResult.getData().getComics(), false);
                            }
                            // Updated for any answer with data, even an empty page; after an error
                            // lastId keeps its old value.
                            lastId = kkAccountResult.getData().getLastId();
                        }
                    }
                }
            });
        }
    };

    /**
     * Device briefs are shown before the network answers. Together with setUserVisibleHint, this
     * loads the data whichever of the two callbacks sees the fragment visible first.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Timber.d(TAG);

        loadCachedBriefs();

        if (this.getUserVisibleHint()) {
            loadDataIfVisible();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Builds the layout manager and adapter and wires the adapter's load-more and row callbacks
     * back to this fragment. It also connects scroll callbacks and the touch interception layout
     * supplied by the header-scroll base class, and installs the refresh listener.
     */
    private void initRecyclerView() {
        mRecyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new ComicAttentionAdapter(getActivity(), comics, new ComicAttentionAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        }, new ComicAttentionAdapter.ComicOperationListener() {
            @Override
            public void onLikeClicked(Comic comic, final ImageView likeView, final TextView count, final int position) {
                toggleLike(comic, likeView, count, position);
            }

            @Override
            public void onCommentClicked(final Comic comic, int position) {
                // Proceeds only when requireLogin returns true. It fills the tracker agent's
                // ReadAllComicComments model with the trigger page, row position and comic, topic
                // and author fields, then opens the comment list with price values built from the
                // free flag and payment. A null comic leaves the model partly filled and opens
                // nothing.
                if (KKAccountManager.requireLogin(getActivity())) {
                    ReadAllComicCommentsModel model = (ReadAllComicCommentsModel) KKTrackAgent.getInstance().getModel(EventType.ReadAllComicComments);
                    model.TriggerPage = "HomePage";
                    model.TriggerItem = position;
                    if(comic != null){
                        model.ComicID = comic.getId();
                        model.ComicName = comic.getTitle();
                        model.ComicOrderNumber = comic.getSerial_no();
                        if(comic.getTopic() != null && comic.getTopic().getUser() != null) {
                            model.AuthorID = comic.getTopic().getUser().getId();
                            model.NickName = comic.getTopic().getUser().getNickname();
                        }
                        model.LikeNumber = comic.getLikes_count();
                        model.CommentNumber = comic.getComments_count();
                    }

                    if (comic != null) {
                        CommentListActivity.start(getActivity(), comic.getId(), CommentTracker.buildPriceValues(comic.is_free(), comic.getPayment()), 0);
                    }


                }
            }

            @Override
            public void switchToHomeTab() {
                // Only a MainActivity host has the tab layout; any other host ignores the request.
                FragmentActivity activity = getActivity();
                if (activity instanceof MainActivity) {
                    CommonTabLayout tabLayout = ((MainActivity) activity).getTabLayout();
                    if (tabLayout instanceof CommonTabLayout) {
                        // Selects tab index 1 of the main activity's tab layout.
                        tabLayout.setCurrentTab(1);
                    }
                }
            }
        });

        mRecyclerView.setAdapter(adapter);

        mRecyclerView.setTouchInterceptionViewGroup(mInterceptionLayout);

        mRecyclerView.setScrollViewCallbacks(this);

        setRefreshListener(refreshListener);
    }

    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    /**
     * Checks only for an attached activity, a signed-in account and an existing adapter; callers
     * check visibility before calling it.
     */
    public void loadDataIfVisible() {
        if (getActivity() != null && KKAccountManager.isLoggedIn(getActivity())) {
            if (adapter != null) {
                loadData(false);
            }
        }
    }

    /**
     * Picks like or unlike from the comic's current is_liked flag. The comic, icon and count
     * change only after a success answer with code 200 and data, so errors leave the row
     * unchanged. The count is taken from the server, not incremented locally. Example: an unliked
     * comic at 10 likes whose answer reports 11 gets the active icon and the text formatted from
     * 11.
     */
    final void toggleLike(final Comic comic, final ImageView likeView, final TextView count, int position) {
        if (!comic.is_liked()) {
            APIRestClient.getInstance().likeComic(comic.getId(), buildLikeTrackData(comic, position), new KKCallback<LikeComicResult>() {
                @Override
                public void onComplete(LikeComicResult likeComicResult, KKAPIError error) {
                    if (error == null) {
                        if (likeComicResult != null && likeComicResult.getData() != null && likeComicResult.getCode() == 200) {
                            comic.setIs_liked(true);
                            comic.setLikes_count(likeComicResult.getData().getLikes_count());
                            likeView.setImageResource(R.drawable.ic_like_active);
                            count.setText(UIUtil.formatCount(comic.getLikes_count(), true));
                        }
                    }
                }
            });
        } else {
            // Mirror of the like branch: clears is_liked, shows the gray icon and takes the
            // server's new count.
            APIRestClient
                    .getInstance().disLikeComic(comic.getId(), buildRemoveLikeTrackData(comic, position), new KKCallback<LikeComicResult>() {
                        @Override
                        public void onComplete(LikeComicResult likeComicResult, KKAPIError error) {
                            if (error == null) {
                                if (likeComicResult != null && likeComicResult.getData() != null && likeComicResult.getCode() == 200) {
                                    comic.setIs_liked(false);
                                    comic.setLikes_count(likeComicResult.getData().getLikes_count());
                                    likeView.setImageResource(R.drawable.ic_like_gray);
                                    count.setText(UIUtil.formatCount(comic.getLikes_count(), true));
                                }
                            }
                        }
                    });
        }
    }

    /**
     * During the initial phase this delegates to loadData(true), which requests the first page and
     * appends it. Afterwards it pages from lastId, and it does nothing when no cursor is left.
     */
    final void loadMore() {
        if (initialLoad) {
            loadData(true);
        } else {
            if (lastId > 0) {
                APIRestClient.getInstance().getFavTimeline(lastId, buildReadHomePageTrackData(true), new KKCallback<FavTimelineResult>() {
                    @Override
                    public void onComplete(FavTimelineResult kkAccountResult, KKAPIError error) {
                        if (error == null) {
                            if (kkAccountResult != null && kkAccountResult.getData() != null) {
                                // An empty page leaves the list and header untouched, but the
                                // cursor below is still replaced, so a 0 returned with it stops
                                // further paging.
                                if (kkAccountResult.getData().getComics() != null
                                        && kkAccountResult.getData().getComics().size() != 0) {
                                    refreshHeader();
                                    adapter.updateComics(kkAccountResult.getData().getComics(), true);
                                }

                                lastId = kkAccountResult.getData().getLastId();
                            }
                        }
                    }
                });
            }
        }

    }

    /**
     * Requests the first page (cursor 0). loadMore false is a full load: it shows the loading
     * view, resets the scroll, stores the page as device briefs and replaces the list. loadMore
     * true comes from loadMore during the initial phase: it skips those steps and appends.
     */
    public void loadData(final boolean loadMore) {
        if (!loadMore) {
            showLoading();
        }
        APIRestClient
                .getInstance().getFavTimeline(0L, buildReadHomePageTrackData(loadMore), new KKCallback<FavTimelineResult>() {
                    @Override
                    public void onComplete(FavTimelineResult kkAccountResult, KKAPIError error) {
                        if (!loadMore) {
                            resetScrollPosition();
                        }

                        // These steps run before the error check, so even a failed request ends
                        // the initial phase and leaves lastId at -1. That stops cursor paging
                        // until a refresh or reload succeeds.
                        lastId = -1;

                        initialLoad = false;

                        if (error == null) {
                            if (kkAccountResult != null && kkAccountResult.getData() != null) {
                                if (kkAccountResult.getData().getComics() == null
                                        || kkAccountResult.getData().getComics().size() == 0) {
                                    checkEmptyState();
                                }else{
                                    checkSmartCache(kkAccountResult.getData().getComics());

                                    refreshHeader();

                                    // Only full loads are stored, so the device briefs always hold
                                    // a first page and never an appended one.
                                    if (!loadMore) {
                                        saveCachedBriefs(kkAccountResult.getData().getComics());
                                    }
                                    adapter.updateComics(kkAccountResult.getData().getComics(), loadMore);
                                }

                                lastId = kkAccountResult.getData().getLastId();

                            }
                        }
                    }
                });
    }

    @Override
    public View getLineView() {
        return mLine;
    }

    /**
     * Starts the smart cache when a comic created today is not yet in cachedIds, then shows a
     * toast. It returns early without toasts when either list is null or empty, or when
     * CacheTaskModel has no task for the current time. cachedIds comes from loadCachedIds and is
     * null after the view is destroyed.
     */
    private void checkSmartCache(List<Comic> comics) {
        if (comics == null || comics.size() == 0 || cachedIds == null || cachedIds.length == 0) {
            return;
        }

        if (!CacheTaskModel.hasTask(System.currentTimeMillis())) {
            return;
        }

        boolean shouldCache = false;

        long now = System.currentTimeMillis();

        Comic toastComic = null;

        // created_at is in seconds, hence the factor 1000 before comparing days. Example:
        // cachedIds ["12","15"] with today's comics 12 then 20: comic 12 matches and resets the
        // flag, comic 20 matches nothing, so the cache starts once with toastComic 20 and the loop
        // stops. After the loop, shouldCache is true only when a cache was started.
        for (Comic comic : comics) {
            if (DateUtil.isSameDay(comic.getCreated_at() * 1000L, now)) {
                shouldCache = true;
                for (String cachedId : cachedIds) {
                    if (comic.getId() == Long.valueOf(cachedId)) {
                        shouldCache = false;
                        break;
                    }
                }
                if (shouldCache) {
                    toastComic = comic;
                    // a comic of today is not cached yet: start the smart cache
                    KKCacheManager.getInstance().startCache(0, 5);
                    break;
                }
            }
        }

        // Without a connection no toast is shown. When a cache was started, the toast names the
        // topic title and its wording depends on the low-traffic setting. Both branches return, so
        // the success toast below only appears when nothing new needed caching.
        if (NetWorkUtil.isNetworkConnected(getActivity())) {
            if (shouldCache) {
                if (ImageQualityManager.getInstance().isLowTraffic()) {
                    if (toastComic != null && toastComic.getTopic() != null) {
                        UIUtil.showToast(getActivity(),
                                "\u521a\u521a\u300a" + toastComic.getTopic().getTitle() + "\u300b"
                                + UIUtil.getString(R.string.toast_low_tranffic_use_mobile_network));
                    }
                    return;
                }
                if (toastComic != null && toastComic.getTopic() != null) {
                    UIUtil.showToast(getActivity(),
                            "\u521a\u521a\u300a" + toastComic.getTopic().getTitle() + "\u300b"
                            + UIUtil.getString(R.string.toast_no_low_tranffic_use_mobile_network));
                }
                return;
            }

            // the success toast is shown at most once a day
            if (!DateUtil.isSameDay(PreferencesStorageUtil.getSmartCacheToastTime(getActivity()), System.currentTimeMillis())) {
                PreferencesStorageUtil.setSmartCacheToastTime(getActivity(), System.currentTimeMillis());
                UIUtil.showToast(getActivity(), R.string.toast_smart_cache_sucessed);
            }
        }
    }

    /**
     * Redraws one row when the cache manager reports progress for that comic; it is registered and
     * removed together with the view.
     */
    private KKCacheManager.UIListener cacheListener = new DefaultCacheListener() {
        @Override
        public void onCacheUpdated(long comicId) {
            if (adapter != null) {
                adapter.refreshComic(comicId);
            }
        }
    };

    /**
     * Reads the briefs under index CATEGORY_SEVEN and data category 2, the same keys
     * saveCachedBriefs writes, and turns each into a Comic. It replaces the adapter's list only
     * when at least one brief exists, and it needs the adapter, which is why it runs from
     * onActivityCreated after onCreateView.
     */
    public void loadCachedBriefs() {
        List<ComicBriefModel> list = ComicBriefModel.listByIndexAndCategory(ComicBriefModel.CATEGORY_SEVEN, 2);

        if (list != null && list.size() > 0) {
            List<Comic> comics = new ArrayList<>();
            for (ComicBriefModel comic : list) {
                comics.add(new Comic(comic));
            }

            if (comics.size() > 0) {
                adapter.setComics(comics);
            }
        }
    }

    /**
     * Stores the first page of the timeline as the list that loadCachedBriefs shows before the
     * network answers, and that the smart cache reads.
     */
    private void saveCachedBriefs(List<Comic> comics) {
        // The old briefs are removed first so the store never mixes two pages. Each new brief is
        // tagged with the same index and category that loadCachedBriefs reads.
        ComicBriefModel.removeByIndexAndCategory(false, ComicBriefModel.CATEGORY_SEVEN, 2);
        for (Comic comic : comics) {
            ComicBriefModel brief = comic.toComicBriefModel();
            brief.setCacheIndex(ComicBriefModel.CATEGORY_SEVEN);
            brief.setDataCategory(2);
            ComicBriefModel.save(false, brief);
        }
    }

    /**
     * Ids, as strings, of comics already cached by the current cache task. It is null until
     * loadCachedIds finds a task and is cleared in onDestroyView. JSON that parses to null gives
     * an empty array, which checkSmartCache treats like null.
     */
    private String[] cachedIds;

    /**
     * Looks up the cache task for the current time. When there is none, cachedIds keeps its
     * previous value (null after a destroyed view) and the adapter is not updated.
     */
    final void loadCachedIds() {
        String json;

        CacheTaskModel task = CacheTaskModel.findByTime(System.currentTimeMillis());
        if (task != null) {
            json = task.getCachedComicIds();

            String[] ids = GsonUtil.fromJson(json, String[].class);

            cachedIds = ids != null ? ids : new String[]{};

            if (adapter != null) {
                adapter.setCachedIds(cachedIds);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Set first so that visibility changes during teardown no longer start loads; both
        // listeners removed here were added in onCreateView.
        viewDestroyed = true;

        KKCacheManager.getInstance().removeUIListener(cacheListener);
        ComicPayManager.removePayListener(this);
        cachedIds = null;
        super.onDestroyView();
    }

    @Override
    public void onComicPaid(long comicId) {
        if (adapter != null) {
            adapter.refreshComic(comicId);
        }
    }

    @Override
    public void onPayFinished() {
    }

    @Override
    public void onTabEmpty() {
    }

    @Override
    public void onPause() {
        // Ends the analytics page that onResume starts, keeping each start paired with an end.
        MobclickAgent.onPageEnd("\u5173\u6ce8Tab");
        super.onPause();
    }

    @Override
    public void onResume() {
        // When signed in, pull-to-refresh is enabled and a reload happens if needsReload was
        // cleared by an earlier signed-out resume. When signed out, refresh is disabled, the
        // header is redrawn only if the empty state shows and the tab is visible, and the adapter
        // is cleared.
        super.onResume();
        if (KKAccountManager.isLoggedIn(getActivity())) {
            mSwipeRefreshLayout.setEnabled(true);

            if (!needsReload) {
                loadData(false);
            }
        } else {
            mSwipeRefreshLayout.setEnabled(false);

            needsReload = false;
            if (checkEmptyState() && this.getUserVisibleHint()) {
                refreshHeader();
            }

            if (adapter != null) {
                adapter.clear();
            }
        }
        MobclickAgent.onPageStart("\u5173\u6ce8Tab");
    }

    /**
     * Returns "" for a null comic. It fills the tracker agent's LikeComic model with the home-page
     * status fields, the row position and the comic, topic and author fields, and marks
     * IsPaidComic as the negation of the free flag. The target user falls back to
     * Client.distinctId when the signed-in id is empty. The model is removed from the agent after
     * it is serialized.
     */
    private String buildLikeTrackData(Comic comic, int comicPossition) {
        if(comic == null)
            return "";
        StableStatusModel stableStatusModel = (StableStatusModel) KKTrackAgent.getInstance().getModel(EventType.StableStatus);
        LikeComicModel likeComicModel = (LikeComicModel) KKTrackAgent.getInstance().getModel(EventType.LikeComic);

        likeComicModel.TriggerPage = "HomePage";
        likeComicModel.HomepageTabName = stableStatusModel.tabFirstPage;
        likeComicModel.HomepageUpdateDate = stableStatusModel.dayFirstPage;
        likeComicModel.TriggerOrderNumber = comicPossition;

        likeComicModel.ComicID = comic.getId();
        likeComicModel.ComicOrderNumber = comic.getSerial_no();
        likeComicModel.ComicName = comic.getTitle();
        if(comic.getTopic() != null){
            likeComicModel.TopicID = comic.getTopic().getId();
            likeComicModel.TopicName = comic.getTopic().getTitle();
            if(comic.getTopic().getUser() != null){
                likeComicModel.AuthorID = comic.getTopic().getUser().getId();
                likeComicModel.NickName = comic.getTopic().getUser().getNickname();
            }
        }

        likeComicModel.LikeNumber = comic.getLikes_count();
        likeComicModel.CommentNumber = comic.getComments_count();
        likeComicModel.CurrentPrice = comic.getPayment();
        likeComicModel.IsPaidComic = comic.is_free() ? false : true;


        String targetUserId = KKAccountManager.getInstance().getSignUserInfo(getActivity()).getId();
        targetUserId = TextUtils.isEmpty(targetUserId) ? Client.distinctId : targetUserId;

        String trackData = KKTrackAgent.getInstance().createServerTrackData(likeComicModel, targetUserId, Client.distinctId);

        KKTrackAgent.getInstance().removeModel(EventType.LikeComic);

        return trackData;
    }

    /**
     * Same steps as buildLikeTrackData, applied to the RemoveLikeComic model that the unlike
     * request carries.
     */
    private String buildRemoveLikeTrackData(Comic comic, int comicPossition) {
        if(comic == null)
            return "";
        StableStatusModel stableStatusModel = (StableStatusModel) KKTrackAgent.getInstance().getModel(EventType.StableStatus);
        RemoveLikeComicModel removeLikeComicModel = (RemoveLikeComicModel) KKTrackAgent.getInstance().getModel(EventType.RemoveLikeComic);

        removeLikeComicModel.TriggerPage = "HomePage";
        removeLikeComicModel.HomepageTabName = stableStatusModel.tabFirstPage;
        removeLikeComicModel.HomepageUpdateDate = stableStatusModel.dayFirstPage;
        removeLikeComicModel.TriggerOrderNumber = comicPossition;

        removeLikeComicModel.ComicID = comic.getId();
        removeLikeComicModel.ComicOrderNumber = comic.getSerial_no();
        removeLikeComicModel.ComicName = comic.getTitle();
        if(comic.getTopic() != null){
            removeLikeComicModel.TopicID = comic.getTopic().getId();
            removeLikeComicModel.TopicName = comic.getTopic().getTitle();
            if(comic.getTopic().getUser() != null){
                removeLikeComicModel.AuthorID = comic.getTopic().getUser().getId();
                removeLikeComicModel.NickName = comic.getTopic().getUser().getNickname();
            }
        }
        removeLikeComicModel.LikeNumber = comic.getLikes_count();
        removeLikeComicModel.CommentNumber = comic.getComments_count();
        removeLikeComicModel.IsPaidComic = comic.is_free()?false:true;
        removeLikeComicModel.CurrentPrice = comic.getPayment();

        String targetUserId = KKAccountManager.getInstance().getSignUserInfo(getActivity()).getId();
        targetUserId = TextUtils.isEmpty(targetUserId) ? Client.distinctId : targetUserId;

        String trackData = KKTrackAgent.getInstance().createServerTrackData(removeLikeComicModel, targetUserId, Client.distinctId);

        KKTrackAgent.getInstance().removeModel(EventType.RemoveLikeComic);

        return trackData;
    }


    /**
     * Paging and refresh requests report "HomePage" as the trigger page. A full load reports the
     * last visible page recorded in the stable status model instead. Tab names, update date and
     * the data category name complete the model, and the model is removed from the agent once
     * serialized.
     */
    private String buildReadHomePageTrackData(boolean loadMore) {
        StableStatusModel stableStatusModel = (StableStatusModel) KKTrackAgent.getInstance().getModel(EventType.StableStatus);
        ReadHomePageModel readHomePageModel = (ReadHomePageModel) KKTrackAgent.getInstance().getModel(EventType.ReadHomePage);
        if (loadMore) {
            readHomePageModel.TriggerPage = "HomePage";
        } else {
            readHomePageModel.TriggerPage = stableStatusModel.lastVisiblePage;
        }
        readHomePageModel.HomepageTabName = stableStatusModel.tabFirstPage;
        readHomePageModel.HomepageUpdateDate = stableStatusModel.dayFirstPage;
        readHomePageModel.FindTabName = stableStatusModel.tabFind;
        readHomePageModel.VCommunityTabName = stableStatusModel.tabVCommunity;
        readHomePageModel.GenderType = DataCategoryManager.getInstance().getCategoryName();

        String targetUserId = KKAccountManager.getInstance().getSignUserInfo(getActivity()).getId();
        targetUserId = TextUtils.isEmpty(targetUserId) ? Client.distinctId : targetUserId;

        String trackData = KKTrackAgent.getInstance().createServerTrackData(readHomePageModel, targetUserId, Client.distinctId);

        KKTrackAgent.getInstance().removeModel(EventType.ReadHomePage);

        return trackData;
    }

}
