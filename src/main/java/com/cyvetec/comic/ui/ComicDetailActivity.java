/*
 * Shows one comic chapter as a vertical RecyclerView list built by ComicDetailAdapter, first from
 * a stored ComicModel row and then from two server fetches. Intent extras set comicId, topicId and
 * the jump flags in readIntentExtras; loadCachedDetail, requestComicDetail, showComicDetail and
 * refreshComicDetail then fill comicDetail and bind it through bindDetail, and onNewIntent repeats
 * this after saving the old chapter's progress. Touch and scroll callbacks keep rawY and
 * scrollLength, so a tap is routed by screen third while scroll direction hides or shows the
 * action bar. Reading progress (maxReadCount, topicHistory) is written on pause, new intent and
 * destroy. Likes, follows and comments go through APIRestClient, and NotifyManager listeners keep
 * comicDetail and the visible rows in step.
 */
package com.cyvetec.comic.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.sharesdk.framework.ShareSDK;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.business.comic.ComicDetailManager;
import com.cyvetec.comic.business.comic.ComicPayManager;
import com.cyvetec.comic.business.shortcut.ShortCutManager;
import com.cyvetec.comic.business.topic.TopicHistoryManager;
import com.cyvetec.comic.business.tracker.ComicPageTracker;
import com.cyvetec.comic.business.tracker.CommentTracker;
import com.cyvetec.comic.business.tracker.listener.OnDistinctTrackListener;
import com.cyvetec.comic.cache.KKCacheManager;
import com.cyvetec.comic.db.model.CacheTaskModel;
import com.cyvetec.comic.db.model.ComicModel;
import com.cyvetec.comic.db.model.TopicHistoryModel;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.manager.NotifyManager;
import com.cyvetec.comic.manager.NotifyObject;
import com.cyvetec.comic.manager.PriorityDialogManager;
import com.cyvetec.comic.pay.RechargeManager;
import com.cyvetec.comic.pay.ui.view.ComicPayLayer;
import com.cyvetec.comic.pay.ui.view.GrabKKCoinLayer;
import com.cyvetec.comic.push.KKPushUtil;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.API.ComicDetailResponse;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
import com.cyvetec.comic.rest.model.Comment;
import com.cyvetec.comic.rest.model.Topic;
import com.cyvetec.comic.share.ShareManager;
import com.cyvetec.comic.storage.PreferencesStorageUtil;
import com.cyvetec.comic.ui.adapter.ComicDetailAdapter;
import com.cyvetec.comic.ui.base.GestureBaseActivity;
import com.cyvetec.comic.ui.listener.OnClickListener;
import com.cyvetec.comic.ui.view.ActionBar;
import com.cyvetec.comic.ui.view.ComicInvalidDialog;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.NetWorkUtil;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.TopicTipsPrefManager;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.Utility;
import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.entity.ReadComicModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.cyvetec.library.ui.view.toast.SmartToast;
import com.umeng.analytics.MobclickAgent;

import io.github.rockerhieu.emojicon.EmojiconEditText;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * 漫画浏览页
 */
public class ComicDetailActivity extends GestureBaseActivity implements ObservableScrollViewCallbacks,
        KKAccountManager.KKAccountChangeListener, RechargeManager.RechargePayChangeListener,
        ComicPayLayer.IPayLayerCreator, ComicDetailAdapter.OnBindFavListener, ComicDetailAdapter.OnBindLikeListener,
        OnClickListener {
    /**
     * Tag for the debug logs, which are written only when LogUtil.DEBUG is set.
     */
    static final String logTag = ComicDetailActivity.class.getSimpleName();

    /**
     * ButterKnife fills these views in onCreate, after setContentView; they are null before that
     * call.
     */
    @BindView(R.id.toolbar_actionbar) ActionBar mActionBar;
    @BindView(R.id.toolbar_divider) View mDividerLine;
    @BindView(R.id.comic_below) RelativeLayout mBelowLayout;
    @BindView(R.id.comment_share) ImageView mShareButton;
    @BindView(R.id.comment_count_layout) RelativeLayout mCommentMoreLayout;
    @BindView(R.id.comment_edit_layout) RelativeLayout mCommentEditLayout;
    @BindView(R.id.recyclerView) ObservableRecyclerView recyclerView;
    /**
     * Created in onCreate; its visible positions drive the reading progress, the top and bottom
     * checks and the action bar rules.
     */
    LinearLayoutManager layoutManager;
    ComicDetailAdapter adapter;
    /**
     * Next chapter's detail, stored by loadNextComic when the preload succeeds; readIntentExtras
     * drops it each time a chapter is opened.
     */
    ComicDetailResponse detailCache;
    /**
     * -1 when the launching intent has no comic_id extra; the notify listeners compare incoming
     * ids with this value.
     */
    long comicId;
    long topicId;
    /**
     * When true, bindDetail does not check or save the topic read history.
     */
    boolean fromTopicHistory;
    /**
     * Highest last-visible adapter position seen after the user scrolled; onNewIntent resets it to
     * 0, saveComicRead caps it at the image count and saveReadPosition uses it for halfRead.
     */
    int maxReadCount;

    @BindView(R.id.bg_comment) View mCommentBG;
    @BindView(R.id.comment_edit) EmojiconEditText mCommentEdit;
    @BindView(R.id.comment_send_layout) RelativeLayout mSendLayout;

    /**
     * Set by the adapter through bindLikeListener and bindFavListener; null until the adapter
     * calls them, so every use checks for null first.
     */
    ComicDetailAdapter.OnLikeBtnClickListener likeListener;
    ComicDetailAdapter.OnFavBtnClickListener favListener;
    InputMethodManager inputMethodManager;
    private ProgressDialog commentDialog;
    private ProgressDialog processingDialog;
    /**
     * Filled asynchronously by loadTopicHistory; while null, saveReadPosition stores nothing and
     * the delayed scroll in scrollToReadPosition does nothing.
     */
    TopicHistoryModel topicHistory;
    /**
     * When true, bindDetail always jumps to the saved read position instead of checking the read
     * history.
     */
    boolean skipTopPosition;
    /**
     * Backs setCount and getCount; null until the first setCount, and onNewIntent sets it to null
     * before readIntentExtras stores the pay-layer flag again.
     */
    private ArrayMap<String, Integer> intCache;
    private String comicTitle; // 漫画名字
    /**
     * These three mirror the values kept by TopicTipsPrefManager: loaded once in onCreate, then
     * changed and written back by updateSubscribeTipCache.
     */
    private long lastTopicId;
    private long lastComicId;
    private int successiveCount;  // topic连续阅读计数
    /**
     * Scroll tracking: scrollLength sums dragged deltas since the last down event, and hasScrolled
     * is only ever set to true, by onScrollChanged.
     */
    private int previousScrollY;
    private int currentScrollY;
    private int scrollLength;
    private long lastScrollTime;
    private boolean hasScrolled;
    /**
     * Set on each ACTION_DOWN in dispatchTouchEvent; getTouchArea sets it to -1 when it lies at or
     * below the screen height.
     */
    private float rawY;  // Action Down事件的Y坐标
    /**
     * These are constant variables, which is what lets onUpOrCancelMotionEvent use them as switch
     * case labels.
     */
    private final int areaTop = 0;
    private final int areaMiddle = 1;
    private final int areaBottom = 2;
    private final float areaRatioTop = 0.33333334F;
    private final float areaRatioMiddle = 0.33333334F;
    private final float areaRatioBottom = 0.33333328F;
    private final float areaRatioMiddleBottom = 0.6666667F;

    @BindView(R.id.comic_comment_count) TextView commentCountTV;
    /**
     * Starts as an empty response, not null, so the adapter built in onCreate and early calls have
     * an object. It is replaced by showComicDetail, refreshComicDetail, the parcelable intent
     * extra or onNewIntent.
     */
    ComicDetailResponse comicDetail = new ComicDetailResponse();
    /**
     * Handed to the adapter at construction; later binds pass fresh empty lists instead.
     */
    private List<Comment> comments = new ArrayList<>();
    // 关注Topic的最大提示次数
    private final int maxTipCount = 4;

    // 是否锁定滚动
    boolean scrollLocked = false;

    // 漫画是否被缓存过
    boolean isCached = false;

    // 是否来自通知栏的跳转
    boolean fromPush = false;

    // 是否已经显示过订阅提示
    boolean tipShown = false;

    // 加载下一话漫画
    boolean loadingNextComic = false;

    /**
     * First-run guide overlay; its three areas share clickListener, and showPageGuide makes it
     * visible once.
     */
    @BindView(R.id.layout_comic_page_guide) View mLayoutComicPageGuide;
    @BindView(R.id.layout_comic_page_guide_top_area) View mLayoutComicPageGuideTopArea;
    @BindView(R.id.layout_comic_page_guide_middle_area) View mLayoutComicPageGuideMiddleArea;
    @BindView(R.id.layout_comic_page_guide_bottom_area) View mLayoutComicPageGuideBottomArea;

    /**
     * Last isDragging flag from onScrollChanged; onUpOrCancelMotionEvent uses it to choose between
     * tap and scroll handling.
     */
    private boolean dragging = true;
    /**
     * Set by checkNearBottom; when true, onScrollChanged shows the bar once a non-dragged scroll
     * reaches the last items.
     */
    private boolean nearBottom = false;
    boolean topicHistoryRequested = false;

    /**
     * Every launcher sets FLAG_ACTIVITY_NEW_TASK, so a non-Activity context can start this screen.
     * This one has no topic_id, so readIntentExtras leaves topicId at -1, and it marks the start
     * as external (1).
     */
    public static void launch(Context context, long comicId, String title) {
        Intent intent = new Intent(context, ComicDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("comic_id", comicId);
        intent.putExtra("comic_title", title);
        intent.putExtra("INTENT_START_FROM_EXTERNAL", 1);
        context.startActivity(intent);
    }

    /**
     * Same as launch plus the push marker extra; onDestroy hands the launching intent to
     * KKPushUtil.handlePushIntent.
     */
    public static void launchFromPush(Context context, long comicId, String title) {
        Intent intent = new Intent(context, ComicDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("comic_id", comicId);
        intent.putExtra("comic_title", title);
        intent.putExtra("intent_from_push", true);
        intent.putExtra("INTENT_START_FROM_EXTERNAL", 1);
        context.startActivity(intent);
    }

    /**
     * Carries the topic id and both jump flags, and marks the start as external (1), which
     * readIntentExtras stores under the pay-layer key.
     */
    public static void launchFromTopic(Context context, long topicId, long comicId, String title,
                                       boolean skipTopPosition, boolean fromTopicHistory) {
        Intent intent = new Intent(context, ComicDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("topic_id", topicId);
        intent.putExtra("comic_id", comicId);
        intent.putExtra("comic_title", title);
        intent.putExtra("INTENT_READ_SKIP_TOP_POSITION", skipTopPosition);
        intent.putExtra("INTENT_FROM_TOPIC_HISTORY", fromTopicHistory);
        intent.putExtra("INTENT_START_FROM_EXTERNAL", 1);
        context.startActivity(intent);
    }

    /**
     * Identical to launchFromTopic except the external flag is 0, so getCount for the pay-layer
     * key returns 0.
     */
    static void launchFromTopicInternal(Context context, long topicId, long comicId, String title,
                                        boolean skipTopPosition, boolean fromTopicHistory) {
        Intent intent = new Intent(context, ComicDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("topic_id", topicId);
        intent.putExtra("comic_id", comicId);
        intent.putExtra("comic_title", title);
        intent.putExtra("INTENT_READ_SKIP_TOP_POSITION", skipTopPosition);
        intent.putExtra("INTENT_FROM_TOPIC_HISTORY", fromTopicHistory);
        intent.putExtra("INTENT_START_FROM_EXTERNAL", 0);
        context.startActivity(intent);
    }

    /**
     * Any running preload is cancelled before the launch. The response travels as a parcelable
     * only when its id equals comicId, and then its own title replaces the given one. Example:
     * response id 42 with comicId 42 attaches it; with comicId 43 only the passed title is sent.
     */
    static void launchWithResponse(Context context, long topicId, long comicId, String title,
                                   boolean skipTopPosition, boolean fromTopicHistory, ComicDetailResponse response) {
        ComicDetailManager.cancelPreload();
        Intent intent = new Intent(context, ComicDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("topic_id", topicId);
        intent.putExtra("comic_id", comicId);
        intent.putExtra("INTENT_READ_SKIP_TOP_POSITION", skipTopPosition);
        intent.putExtra("INTENT_FROM_TOPIC_HISTORY", fromTopicHistory);
        intent.putExtra("INTENT_START_FROM_EXTERNAL", 0);
        if (response != null && response.getId() == comicId) {
            intent.putExtra("INTENT_COMIC_DETAIL_RESPONSE", response);
            intent.putExtra("comic_title", response.getTitle());
        } else {
            intent.putExtra("comic_title", title);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before any content is set, so this line must stay
        // above setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_comic_detail);

        ShareSDK.initSDK(this);

        // Must follow setContentView, because the bound views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);

        Timber.tag(ComicDetailActivity.class.getSimpleName());

        fromPush = false;

        // Non-cancelable, so the back key does not dismiss it while it is showing.
        commentDialog = new ProgressDialog(this);
        commentDialog.setMessage(UIUtil.getString(R.string.comment_ongoing));
        commentDialog.setCancelable(false);

        // The adapter must exist before recyclerView.setAdapter below; createAdapter hands it the
        // initial empty comicDetail.
        initAdapter();

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setScrollViewCallbacks(this);
        recyclerView.setAdapter(adapter);

        // A down touch on the bar while the keyboard is active for the comment box clears that
        // box's focus; returning false lets the bar still receive the event.
        mActionBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && inputMethodManager != null
                        && inputMethodManager.isActive(mCommentEdit)) {
                    clearViewFocus(mCommentEdit);
                }
                return false;
            }
        });
        // Clicks on the bar's stub views go to ComicDetailStubClickListener.
        mActionBar.setOnStubViewClickListener(stubClickListener);

        // Fetched after the touch listener is set; the listener checks it for null, so a touch
        // arriving earlier does nothing.
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // One ComicDetailClickListener handles the dimmed background, comment count, share, send
        // and the three guide areas.
        mCommentBG.setOnClickListener(clickListener);
        mCommentEdit.setOnFocusChangeListener(focusChangeListener);
        mCommentEdit.addTextChangedListener(commentTextWatcher);
        mCommentMoreLayout.setOnClickListener(clickListener);
        mShareButton.setOnClickListener(clickListener);
        mSendLayout.setOnClickListener(clickListener);

        mLayoutComicPageGuideTopArea.setOnClickListener(clickListener);
        mLayoutComicPageGuideMiddleArea.setOnClickListener(clickListener);
        mLayoutComicPageGuideBottomArea.setOnClickListener(clickListener);

        // Each registration here has a matching removal in onDestroy; dropping either side leaves
        // this activity in a shared manager's listener list.
        KKCacheManager.getInstance().addUIListener(cacheListener);

        NotifyManager.getInstance().register(primaryNotifyListener);
        NotifyManager.getInstance().register(secondaryNotifyListener);
        NotifyManager.getInstance().register(tertiaryNotifyListener);

        KKAccountManager.getInstance().addAccountChangeListener(this);
        RechargeManager.getInstance().addListener(this);

        // Decided once, from CacheTaskModel.hasTask at the current time, and handed to the
        // adapter.
        isCached = CacheTaskModel.hasTask(System.currentTimeMillis());
        adapter.setCached(isCached);

        // Must run before the loads below, since they all read comicId and topicId;
        // initSubscribeTipCache must also precede loadCachedDetail, whose tip update compares
        // against the stored last ids.
        readIntentExtras(getIntent());
        // 更新历史订阅提示
        initSubscribeTipCache();
        // 加载详情缓存
        loadCachedDetail();

        // Always runs, even when a stored copy was bound, so server data replaces the local row.
        requestComicDetail();

        // 显示阅读引导
        showPageGuide();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Order matters here: the tracker and saveComicRead must see the previous chapter's
        // comicId, comicDetail and maxReadCount before readIntentExtras overwrites them.
        super.onNewIntent(intent);

        ShortCutManager.getInstance().clearListeners();

        // 记录上一次的阅读情况（需要在设置fromPush为false之前调用）
        ComicPageTracker.trackReadComicEnd(this, comicId, fromPush, comicDetail);

        fromPush = false;
        intCache = null;

        // 保存当前的阅读进度
        saveComicRead();

        // 读取Intent参数
        readIntentExtras(intent);

        // The new chapter starts at the top; a saved position is applied later by bindDetail.
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }

        // 重置相关信息
        topicHistory = null;
        // comicDetail may already hold the new chapter from the parcelable extra; then it is
        // rebound at once, otherwise the list is emptied until data arrives.
        if (adapter != null) {
            adapter.clear();
            if (comicDetail == null || comicDetail.getId() != comicId) {
                comicDetail = new ComicDetailResponse();
                adapter.setData(new ComicDetailResponse(), new ArrayList<Comment>());
            } else {
                bindDetail(comicDetail, new ArrayList<Comment>(), false);
            }
        }
        // Per-chapter counters restart, and the tracker starts a new read.
        maxReadCount = 0;
        tipShown = false;
        ComicPageTracker.trackReadStart();

        // 加载缓存
        loadCachedDetail();

        // With no usable detail a full request is made; with a matching one it is shown at once,
        // and refreshComicDetail still fetches it again.
        if (comicDetail == null || comicDetail.getId() <= 0 || comicDetail.getId() != comicId) {
            // 异步更新详情
            requestComicDetail();
        } else {
            showComicDetail(comicDetail);
            refreshComicDetail(comicDetail);
        }
    }

    @Override
    public void onResume() {
        // Page timing for MobclickAgent runs from here to onPause, and a new read is started in
        // the tracker.
        MobclickAgent.onPageStart(UIUtil.getString(R.string.review_comic));
        super.onResume();
        ComicPageTracker.trackReadStart();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd(UIUtil.getString(R.string.review_comic));

        // Writes the current position to the topic history each time the screen leaves the
        // foreground.
        saveReadPosition();

        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Counts this visit; when PreferencesStorageUtil says it is time, an appraise dialog is
        // queued with PriorityDialogManager rather than shown directly.
        PreferencesStorageUtil.recordComicDetailVisit(this);

        if (PreferencesStorageUtil.shouldShowAppraise(this)) {
            PriorityDialogManager.getInstance().addDialog(PriorityDialogManager.TYPE.COMMENT, new PriorityDialogManager.OnDialogChangeListener() {
                @Override
                public void onDialogShow() {
                    UIUtil.showAppraiseDialog(ComicDetailActivity.this);
                }
            });
        }
        // Removes the follow-guide toast shown under this tag so it does not stay up over another
        // screen.
        SmartToast.cancel(this, "showTopicSubscribeToast");
    }

    @Override
    public void onDestroy() {
        // Teardown mirrors onCreate: listeners are removed, dialogs and the pay layer dismissed
        // and any preload cancelled.
        KKAccountManager.getInstance().removeAccountChangeListener(this);
        RechargeManager.getInstance().removeListener(this);

        showProgress(false);
        ComicPayLayer.dismiss(this, false);
        ComicDetailManager.cancelPreload();
        // 记录本次阅读的情况
        ComicPageTracker.trackReadComicEnd(this, comicId, fromPush, comicDetail);
        ShortCutManager.getInstance().clearListeners();
        ShortCutManager.getInstance().cancelHintTimer();

        KKCacheManager.getInstance().removeUIListener(cacheListener);
        NotifyManager.getInstance().unregister(primaryNotifyListener);
        NotifyManager.getInstance().unregister(secondaryNotifyListener);
        NotifyManager.getInstance().unregister(tertiaryNotifyListener);

        KKPushUtil.handlePushIntent(this, getIntent());

        // 保存漫画阅读位置
        saveComicRead();

        super.onDestroy();
    }

    /**
     * 读取Intent传递过来的参数
     */
    private void readIntentExtras(Intent intent) {
        // Resetting the preload state and detailCache here drops the next chapter fetched for the
        // previously shown one.
        loadingNextComic = false;
        ComicDetailManager.cancelPreload();

        clearDetailCache();
        if (intent != null) {
            comicTitle = intent.getStringExtra("comic_title");
            // Both ids default to -1 when the extra is missing; later checks such as
            // saveComicRead's comicId > 0 skip work in that case.
            comicId = intent.getLongExtra("comic_id", -1L);
            topicId = intent.getLongExtra("topic_id", -1L);
            fromTopicHistory = intent.getBooleanExtra("INTENT_FROM_TOPIC_HISTORY", false);
            skipTopPosition = intent.getBooleanExtra("INTENT_READ_SKIP_TOP_POSITION", false);
            mActionBar.setTitle(comicTitle);

            // A missing extra counts as external (1); the pay layer reads this value back through
            // getCount.
            setCount("KEY_FLAG_FORCE_SHOW_COMIC_PAY_LAYER", intent.getIntExtra("INTENT_START_FROM_EXTERNAL", 1));

            if (intent.hasExtra("INTENT_COMIC_DETAIL_RESPONSE")) {
                comicDetail = intent.getParcelableExtra("INTENT_COMIC_DETAIL_RESPONSE");
            }

            // The test reduces to: detail present, viewable, and the intent title empty or
            // different from the detail title. Example: intent title "A" with detail title "B"
            // sends notify type 10; matching titles send nothing.
            if ((comicDetail == null || TextUtils.isEmpty(comicTitle) || !comicTitle.equals(comicDetail.getTitle())) && comicDetail != null && comicDetail.isCanView()) {
                NotifyManager.getInstance().sendNotify(10, new NotifyObject().putArg("obj1", comicId).putArg("topicId", topicId).putArg("title", comicTitle));
            }
        }
    }

    // 如果有缓存，则加载缓存值
    private void loadCachedDetail() {
        // 从数据库读取数据
        ComicModel model = ComicModel.findById(comicId);
        if (model != null) {
            ComicDetailResponse response = new ComicDetailResponse(model);
            updateSubscribeTipCache();

            commentCountTV.setText(UIUtil.formatCountWithUnit(response.getComments_count()));

            if (topicHistory == null || topicHistory.topicId != topicId) {
                loadTopicHistory();
            }

            // Tracking state is reset before binding so each position is reported once for this
            // chapter.
            distinctTrackListener.reset();
            bindDetail(response, new ArrayList<Comment>(), true);
        }
    }

    /**
     * 获取漫画详情
     */
    private void requestComicDetail() {
        // Start time used only for the debug cost log. A 404 opens the invalid dialog; a
        // successful body is shown and then refreshed; failures are only logged.
        final long start = System.currentTimeMillis();
        APIRestClient.getInstance().getComicDetail(comicId, "", new Callback<ComicDetailResponse>() {
            @Override
            public void onResponse(Call<ComicDetailResponse> call, Response<ComicDetailResponse> response) {
                if (LogUtil.DEBUG) {
                    Log.d(logTag, "requestComicDetail cost: " + (System.currentTimeMillis() - start));
                }
                if (isNotFound(response)) {
                    showInvalidDialog();
                    return;
                }
                if (response != null && response.isSuccessful()) {
                    ComicDetailResponse result = response.body();
                    if (result != null) {
                        showComicDetail(result);
                        refreshComicDetail(result);
                    }
                }
            }

            @Override
            public void onFailure(Call<ComicDetailResponse> call, Throwable t) {
                if (LogUtil.DEBUG) {
                    Log.d(logTag, "requestComicDetail failed, cost: " + (System.currentTimeMillis() - start));
                }
            }
        });
    }

    /**
     * 根据漫画id，刷新详情
     */
    private void showComicDetail(ComicDetailResponse response) {
        // Only fully viewable chapters with images and a topic are stored, so loadCachedDetail
        // never finds a locked or partial row.
        if (response.isCanView() && response.getImages() != null && response.getImages().length > 0 && response.getTopic() != null) {
            ComicModel.save(false, response.toComicModel());
        }

        commentCountTV.setText(UIUtil.formatCountWithUnit(response.getComments_count()));
        // Assigned before updateSubscribeTipCache and loadTopicHistory, because both read the
        // field.
        comicDetail = response;
        updateSubscribeTipCache();
        // topicId comes from the intent, so a launch without a topic id (-1) reloads the history
        // each time.
        if (topicHistory == null || topicHistory.topicId != topicId) {
            loadTopicHistory();
        }
        // A chapter that can't be viewed yet gets the pay layer; a viewable one hides it.
        ComicPayManager.requestComicPay(this, response);
    }

    /**
     * Runs only when there is a next chapter id above 0. loadingNextComic stays true until either
     * callback clears it, and a successful preload lands in detailCache.
     */
    final void loadNextComic() {
        if (comicDetail != null && comicDetail.getNext_comic_id() > 0L) {
            loadingNextComic = true;
            ComicDetailManager.preloadComic(this, comicDetail.getNext_comic_id(), 5, new ComicDetailManager.ComicPreLoadCallBack() {
                @Override
                public void onPreLoadSuccess(ComicDetailResponse response) {
                    loadingNextComic = false;
                    detailCache = response;
                }

                @Override
                public void onPreLoadFailed() {
                    loadingNextComic = false;
                }
            });
        }
    }

    /**
     * 刷新详情
     */
    private void refreshComicDetail(final ComicDetailResponse cache) {
        // A second detail request; on success the result replaces comicDetail and is bound with
        // isCached false, which lets bindDetail run its read-history step. Only a 404 is acted on
        // among failures.
        APIRestClient.getInstance().getComicDetail(comicId, "", new Callback<ComicDetailResponse>() {
            @Override
            public void onResponse(Call<ComicDetailResponse> call, Response<ComicDetailResponse> response) {
                if (response != null && response.isSuccessful()) {
                    ComicDetailResponse result = response.body();
                    if (result != null) {
                        // The extra-info response does not carry the free flag reliably, so it is
                        // copied from the earlier full detail before binding. The screen and the
                        // activity then share this one detail, so a like or follow shows at once.
                        result.setFree(cache.isFree());
                        comicDetail = result;
                        bindDetail(result, new ArrayList<Comment>(), false);
                    }
                } else {
                    if (isNotFound(response)) {
                        showInvalidDialog();
                    }
                }
            }

            @Override
            public void onFailure(Call<ComicDetailResponse> call, Throwable t) {
            }
        });
    }

    /**
     * 清空预加载的详情
     */
    private void clearDetailCache() {
        // Clears the preloaded next-chapter detail; a null field is left as it is.
        if (detailCache != null) {
            detailCache = null;
        }
    }

    /**
     * 初始化Adapter
     */
    private void initAdapter() {
        // The helper listeners each receive this activity; distinctTrackListener must already
        // exist, and field initialisers guarantee that before onCreate.
        adapter = createAdapter();
        adapter.setDistinctTrackListener(distinctTrackListener);
        adapter.setOnCommentLikeClickListener(new ComicDetailCommentLikeClickListener(this));
        adapter.setTopicDescriptionClickListener(new ComicDetailTopicDescriptionClickListener(this));
        adapter.setOnItemScrollChange(new ComicDetailItemScrollChange(this));
        adapter.setOnAuthorClickListener(new ComicDetailAuthorClickListener(this));
        adapter.setOnAddCommentClickListener(new ComicDetailAdapter.OnAddCommentClickListener() {
            @Override
            public void onAddCommentClick() {
                requestViewFocus(mCommentEdit);
            }
        });
    }

    /**
     * 构造Adapter
     */
    private ComicDetailAdapter createAdapter() {
        // The adapter starts with the current comicDetail and comments; the three callbacks route
        // like, share and comment-count taps back into this activity.
        return new ComicDetailAdapter(this, comicDetail, comments,
                new ComicDetailAdapter.OnComicLikeClickListener() {
                    @Override
                    public void onComicLikeClick() {
                        toggleLike();
                    }
                },
                new ComicDetailAdapter.OnShareClickListener() {
                    @Override
                    public void onShareClick() {
                        share();
                    }
                },
                new ComicDetailAdapter.OnCommentCountClickListener() {
                    @Override
                    public void onCommentCountClick() {
                        openCommentList();
                    }
                });
    }

    /**
     * 用于Adapter的绑定
     *
     * @param comicDetail
     * @param comments
     * @param isCached    是否来自缓存
     */
    private void bindDetail(ComicDetailResponse comicDetail, List<Comment> comments, boolean isCached) {
        // Example: a stored copy bound with isCached true while online gives skipTopic false, so
        // no history step; the refresh binds with isCached false, so it checks and saves the
        // history. The jump only lands if topicHistory has loaded by the time the delayed scroll
        // runs.
        this.adapter.setData(comicDetail, comments);
        mActionBar.setTitle(comicDetail.getTitle());
        if (this.skipTopPosition) {
            // 跳到上次阅读的位置
            this.scrollToReadPosition();
        } else {
            boolean skipTopic = !NetWorkUtil.isNetworkAvailable(this) || !isCached;
            if (!fromTopicHistory && skipTopic) {
                // The parameter comicDetail is used here, not the field. The read history is saved
                // after the check, so the first visit never jumps.
                if (comicDetail != null) {
                    long topicId = comicDetail.getTopicId();
                    long comicId = comicDetail.getId();
                    if (TopicHistoryManager.hasReadHistory(topicId, comicId)) {
                        this.scrollToReadPosition();
                    }
                    TopicHistoryManager.saveReadHistory(topicId, comicId);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled, by finishing; other items return false without reaching
        // super.
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                handled = true;
                break;
            }
        }
        return handled;
    }

    @Override
    public void bindLikeListener(ComicDetailAdapter.OnLikeBtnClickListener listener) {
        likeListener = listener;
    }

    @Override
    public void bindFavListener(ComicDetailAdapter.OnFavBtnClickListener listener) {
        favListener = listener;
    }

    /**
     * 点赞按钮操作
     */
    final void toggleLike() {
        // The current is_liked flag decides between like and unlike. The tracker call builds the
        // extra argument for the request, and the callback classes hold this activity to apply the
        // result.
        if (!comicDetail.is_liked()) {
            APIRestClient.getInstance().likeComic(comicDetail.getId(), ComicPageTracker.trackLikeComic(comicId, comicTitle, comicDetail), new ComicDetailLikeComicCallback(this));
        } else {
            APIRestClient.getInstance().disLikeComic(comicDetail.getId(), ComicPageTracker.trackRemoveLikeComic(comicId, comicTitle, comicDetail), new ComicDetailDislikeComicCallback(this));
        }
    }

    /**
     * 分享操作
     */
    final void share() {
        // Marks the shortcut hint as not shown, then shares from whatever comicDetail holds at
        // that moment.
        ShortCutManager.getInstance().setHintShown(this, false);
        ShareManager.getInstance().share(this, new ShareManager.ShareInfo(comicDetail));
    }

    /**
     * 发表评论操作
     */
    final void sendComment() {
        // Whitespace-only input gets the empty-comment toast and no request.
        if (TextUtils.isEmpty(mCommentEdit.getText().toString().trim())) {
            Toast.makeText(ComicDetailActivity.this,
                    UIUtil.getString(R.string.comment_error_empty), Toast.LENGTH_SHORT).show();
        } else {
            // The text sent is trimmed. The empty check above runs on the trimmed text.
            final String commentContent = mCommentEdit.getText().toString().trim();
            // The request goes out only when requireLogin returns true; the send layout is
            // disabled before it is enqueued.
            if (KKAccountManager.requireLogin(this)) {
                commentDialog.show();
                mSendLayout.setEnabled(false);
                APIRestClient.getInstance().postComment(comicId,
                        commentContent, CommentTracker.trackCommentComic(comicId, comicDetail, commentContent),
                        new ComicDetailPostCommentCallback(this));
                commentDialog.dismiss();
            }
        }
    }

    /**
     * 打开评论列表操作
     */
    final void openCommentList() {
        // The price values come from the detail's free flag and payment; the comic id also comes
        // from comicDetail, not the comicId field.
        CommentListActivity.start(this, comicDetail.getId(), CommentTracker.buildPriceValues(comicDetail.isFree(), comicDetail.getPayment()), 0);
    }

    /**
     * 更新评论点赞状态
     */
    final void updateCommentLike(Comment comment, boolean like) {
        // like true sends likeComment and false sends disLikeComment, each with its own tracker
        // payload and callback.
        long commentId = comment.getId();
        if (like) {
            APIRestClient.getInstance().likeComment(commentId, ComicPageTracker.trackLikeComicComment(comicId, comment, comicDetail), new ComicDetailLikeCommentCallback(this));
        } else {
            APIRestClient.getInstance().disLikeComment(commentId, ComicPageTracker.trackRemoveComicCommentLike(comicId, comment, comicDetail), new ComicDetailDislikeCommentCallback(this));
        }
    }

    /**
     * 切换评论输入模式的动画
     *
     * @param commentMode
     */
    final void animateCommentMode(final boolean commentMode) {
        // Share and the comment-count layout fade out in comment mode while the send layout fades
        // in, and the reverse when leaving it. ComicDetailCommentModeAnimatorListener switches the
        // controls, the keyboard and the dimmed background around the animation.
        final int alpha = commentMode ? 0 : 1;
        // The target width for the edit layout is chosen here and handed to the listener, which
        // applies it.
        final int width = commentMode ? UIUtil.getDimensionPixelSize(R.dimen.comic_commentting_edit_width) :
                UIUtil.getDimensionPixelSize(R.dimen.comment_edit_layout_width);

        // Each animator is given only an end value, so it animates from the view's current alpha.
        // With commentMode true, share and the count layout go to 0 while the send layout goes to
        // 1.
        ObjectAnimator shareAnimator = ObjectAnimator.ofFloat(mShareButton, "alpha", alpha);
        ObjectAnimator layoutMoreOutAnimator = ObjectAnimator.ofFloat(mCommentMoreLayout, "alpha", alpha);
        ObjectAnimator layoutSendInAnimator = ObjectAnimator.ofFloat(mSendLayout, "alpha", alpha == 0 ? 1 : 0);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(shareAnimator, layoutMoreOutAnimator, layoutSendInAnimator);
        set.addListener(new ComicDetailCommentModeAnimatorListener(this, commentMode, width));
        set.start();
    }

    private void loadTopicHistory() {
        // The flag prevents overlapping loads. It is set when a read starts, once the detail's
        // topic is known, and cleared only in the read callback.
        if (!topicHistoryRequested) {
            // Clearing the history first means saveReadPosition stores nothing until the async
            // read returns.
            topicHistory = null;
            if (comicDetail != null) {
                final Topic topic = comicDetail.getTopic();
                if (topic != null) {
                    topicHistoryRequested = true;
                    TopicHistoryModel.findByIdAsync(topic.getId(), new ComicDetailTopicHistoryCallback(this, topic));
                }
            }
        }
    }

    /**
     * 保存阅读进度
     */
    private void saveReadPosition() {
        // Nothing is stored without a viewable detail and a loaded history. Without any scroll the
        // position fields are kept and only the flags below are rewritten.
        if (comicDetail != null && comicDetail.isCanView() && topicHistory != null) {
            if (hasScrolled) {
                // The position falls back to the first visible item when none is completely visible, clamped to 0, so the stored
                // position is never negative.
                int readPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (readPosition < 0) {
                    int firstPosition = layoutManager.findFirstVisibleItemPosition();
                    readPosition = firstPosition < 0 ? 0 : firstPosition;
                }
                topicHistory.readPosition = readPosition;
                // scrollToReadPosition puts this item at readAtY from the top, so its top is kept.
                View readView = layoutManager.findViewByPosition(readPosition);
                topicHistory.readAtY = readView == null ? 0 : readView.getTop();

                // Example: 20 images give a threshold of 10.0, so maxReadCount 11 sets halfRead;
                // once true, the guard keeps it true.
                if (comicDetail != null && !topicHistory.halfRead) {
                    topicHistory.halfRead = maxReadCount > comicDetail.getImageSize() * 0.5;
                }
            }

            if (LogUtil.DEBUG) Log.d(logTag, "readPosition2: " + topicHistory.readPosition);

            topicHistory.readComic = true;
            if (comicDetail.getTopic() != null) {
                topicHistory.topicFree = comicDetail.getTopic().isFree();
            }
            topicHistory.comicFree = comicDetail.isFree();
            // Saved asynchronously with no callback, so nothing waits for the write.
            TopicHistoryModel.saveAsync(topicHistory, null);
        }
    }

    // for tracker
    public ReadComicModel getReadComicModel() {
        // Returns the tracker's current ReadComic model, cast to ReadComicModel.
        return (ReadComicModel) KKTrackAgent.getInstance().getModel(EventType.ReadComic);
    }

    /**
     * Nothing is counted before the first real scroll. Example: maxReadCount 8 and last visible 5
     * leaves 8; last visible 12 raises it to 12.
     */
    final void updateMaxReadCount() {
        if (!hasScrolled) return;

        if (layoutManager != null) {
            int readCount = layoutManager.findLastVisibleItemPosition();
            if (LogUtil.DEBUG)
                Log.d(logTag, "updateMaxReadCount, readCount: " + readCount + ", mMaxReadCount: " + maxReadCount);
            maxReadCount = readCount > maxReadCount ? readCount : maxReadCount;
        }
    }

    /**
     * 保存漫画阅读
     */
    private void saveComicRead() {
        // Example: 20 images and maxReadCount 25 save 20 of 20. With maxReadCount 0 and last fully
        // visible item 3, 3 of 20 is saved. An empty list returns -1, which fails the > 0 check,
        // so nothing is saved.
        if (comicDetail != null && layoutManager != null) {
            int totalCount = comicDetail.getImageSize();
            // If no scroll ever raised maxReadCount, the last completely visible item is used as the
            // count instead.
            if (maxReadCount == 0) {
                maxReadCount = layoutManager.findLastCompletelyVisibleItemPosition();
            }
            if (LogUtil.DEBUG) {
                Log.d(logTag, "saveComicRead, readCount: " + ((maxReadCount > totalCount) ? totalCount : maxReadCount) + ", totalCount: " + totalCount);
            }

            if (comicId > 0 && totalCount > 0 && maxReadCount > 0) {
                ComicDetailManager.saveReadRecord(comicId, maxReadCount > totalCount ? totalCount : maxReadCount, totalCount);
            }
        }
    }

    private void initSubscribeTipCache() {
        // Loaded once per activity; later changes stay in these fields and are written back by
        // updateSubscribeTipCache.
        lastTopicId = TopicTipsPrefManager.getLastTopicId();
        lastComicId = TopicTipsPrefManager.getLastComicId();
        successiveCount = TopicTipsPrefManager.getSuccessiveCount();

        if (LogUtil.DEBUG)
            Log.d(logTag, "initSubscribeToastCache, mLastTopicId: " + lastTopicId + ", mLastComicId: " + lastComicId + ", mSuccessiveCount: " + successiveCount);
    }

    /**
     * 检查漫画详情的Topic，以更新连续阅读计数
     */
    private void updateSubscribeTipCache() {
        // Offline opens are not counted. The count only moves for a topic with no follow: the same
        // chapter again changes nothing, the next chapter of the same topic adds one, and a new
        // topic restarts at 1.
        if (!NetWorkUtil.isNetworkAvailable(this)) return;

        if (comicDetail.getTopic() != null && !comicDetail.getTopic().is_favourite()) {
            if (comicDetail.getTopicId() == lastTopicId) {
                if (comicDetail.getId() == lastComicId) {
                    return;
                } else {
                    successiveCount++;
                }
            } else {
                successiveCount = 1;
            }

            lastTopicId = comicDetail.getTopicId();
            lastComicId = comicDetail.getId();
            // Caps depend on the tip level: 4 at level 0 and 8 at level 1, with no cap from level
            // 2. Example: count 4 at level 0, then another chapter of the same topic gives 5,
            // capped to 4.
            int level = TopicTipsPrefManager.getTipLevel(lastTopicId);
            if (level == 0 && successiveCount > maxTipCount) {
                successiveCount = maxTipCount;
            } else if (level == 1 && successiveCount > 2 * maxTipCount) {
                successiveCount = 2 * maxTipCount;
            }

            // Persisted right away, so the count carries over into the next activity instance.
            TopicTipsPrefManager.saveReadState(lastTopicId, lastComicId, successiveCount);

            if (LogUtil.DEBUG)
                Log.d(logTag, "mLastTopicId: " + lastTopicId + ", mLastComicId: " + lastComicId + ", mSuccessiveCount: " + successiveCount);
        }
    }

    /**
     * 显示TOPIC订阅提示
     */
    final void showSubscribeGuide() {
        // 提示关注
        if (comicDetail.getTopic() != null && !comicDetail.getTopic().is_favourite()) {
            // The guide shows at exactly 4 or 8 while the level is below 2, and each showing
            // raises the level. Example: count 4 at level 0 shows and moves to level 1, where the
            // cap becomes 8; reaching 8 shows again and moves to level 2, after which it stops.
            int level = TopicTipsPrefManager.getTipLevel(lastTopicId);
            if ((successiveCount == maxTipCount || successiveCount == 2 * maxTipCount) && level < 2) {
                tipShown = true;
                ComicDetailManager.showFollowGuideToast(this, comicDetail);
                TopicTipsPrefManager.increaseTipLevel(lastTopicId);
            }
        }
    }

    /**
     * 切换订阅状态
     */
    private void toggleSubscribe() {

        // Runs only when logged in and the detail has a real id; the current is_favourite flag
        // picks removal or addition.
        if (KKAccountManager.requireLogin(ComicDetailActivity.this)
                && comicDetail.getId() > 0) {

            if (comicDetail.is_favourite()) {
                showMessage(UIUtil.getString(R.string.unsubscribe_ongoing));
                APIRestClient.getInstance().delFavComic(comicDetail.getId(), ComicPageTracker.trackRemoveFavComic(comicDetail), new ComicDetailDelFavComicCallback(this));
            } else {
                showMessage(UIUtil.getString(R.string.subscribe_ongoing));
                APIRestClient.getInstance().addFavComic(comicDetail.getId(), ComicPageTracker.trackFavComic(comicDetail), new Callback<EmptyDataResponse>() {
                    @Override
                    public void onResponse(Call<EmptyDataResponse> call, Response<EmptyDataResponse> response) {
                        // The success path runs only while the activity is alive and
                        // handleResponseError returns false; it updates the shared detail and the
                        // bound row.
                        if (!Utility.isActivityGone(ComicDetailActivity.this) && response != null
                                && !RetrofitErrorUtil.handleResponseError(ComicDetailActivity.this, response)) {
                            showMessage(UIUtil.getString(R.string.subscribe_success));
                            comicDetail.setIs_favourite(true);
                            if (favListener != null) {
                                favListener.onFavChanged(true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<EmptyDataResponse> call, Throwable t) {
                        if (!Utility.isActivityGone(ComicDetailActivity.this)) {
                            showMessage(UIUtil.getString(R.string.subscribe_failure));
                            RetrofitErrorUtil.handleFailure(ComicDetailActivity.this);
                        }
                    }
                });
            }
        }
    }

    /**
     * Login is checked here and again inside toggleSubscribe.
     */
    private void toggleSubscribeIfLoggedIn() {
        if (KKAccountManager.requireLogin(this)) {
            toggleSubscribe();
        }
    }

    @Override
    public void onClick(int which) {
        MobclickAgent.onEvent(this, "Cartoon Detail_top_collect");
        toggleSubscribeIfLoggedIn();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The down position is recorded before children see the event, so onUpOrCancelMotionEvent
        // can route the tap; the event always continues to super.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            rawY = ev.getRawY();
        }

        if (LogUtil.DEBUG) Log.d(logTag, "mRawY = " + rawY + "\n At Area: " + getTouchArea());
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 获取当前点击的坐标，属于哪个区域
     *
     * @return
     */
    private int getTouchArea() {
        // Example with screenHeight 1920: bounds are 640 and about 1280, so rawY 700 is middle and
        // 1500 is bottom; 2000 returns -1 and sets rawY to -1, so calls before the next down also
        // return -1.
        int at = -1;
        float top = Client.screenHeight * 0.33333334F;
        float middle = Client.screenHeight * 0.6666666F;
        float bottom = Client.screenHeight;

        if (rawY < 0) {
            return at;
        }

        if (rawY < top) {
            at = areaTop;
        } else if (rawY < middle) {
            at = areaMiddle;
        } else if (rawY < bottom) {
            at = areaBottom;
        } else {
            rawY = -1;
        }
        return at;
    }

    /**
     * 显示阅读指导层
     */
    private void showPageGuide() {
        // Shown once: the bar is hidden first, and the preference is cleared so later opens skip
        // the guide.
        if (PreferencesStorageUtil.isComicPageGuideFirstShow(this)) {
            if (isActionBarShown()) {
                hideActionBar();
            }
            mLayoutComicPageGuide.setVisibility(View.VISIBLE);
            PreferencesStorageUtil.setComicPageGuideFirstShow(this, false);
        }
    }

    @Override
    public void onDownMotionEvent() {
        // Each new touch starts its scroll distance at zero; onScrollChanged adds to it while
        // dragging.
        scrollLength = 0;
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        // Time since the last scroll change; the tap branch below needs it above 0.
        long timeSpace = System.currentTimeMillis() - lastScrollTime;
        if (!scrollLocked) {
            // A touch that moved the list by at most 1 px counts as a tap and is routed by screen
            // third. It is ignored once the first visible item is the last one.
            if (Math.abs(scrollLength) <= 1 && layoutManager.findFirstVisibleItemPosition() < adapter.getDataCount() - 1 && timeSpace > 0) {
                // A -1 area matches no case, so the tap does nothing.
                switch (getTouchArea()) {
                    case areaTop: {
                        if (!isNearTop()) {
                            scrollToTop();
                        }
                        break;
                    }
                    case areaMiddle: {
                        if (!isNearTop()) {
                            if (isActionBarHidden()) {
                                showActionBar();
                            } else {
                                hideActionBar();
                            }
                        }
                        break;
                    }
                    case areaBottom: {
                        checkNearBottom();
                        break;
                    }
                }
            }

            // Direction handling applies after a fling (not dragging) or a drag of more than 20
            // px. Example: a 35 px drag UP with last visible 10 of 30 items hides the bar.
            if (!dragging || Math.abs(scrollLength) > 20) {
                if (scrollState == ScrollState.UP) {
                    // Scrolling up hides the bar until the last visible item is within the last two; from
                    // there it is shown again.
                    if (layoutManager.findLastVisibleItemPosition() < (adapter.getDataCount() - 2)) {
                        if (isActionBarShown()) {
                            // Scroll up
                            hideActionBar();
                        }
                    } else if (isActionBarHidden()) {
                        showActionBar();
                    }
                } else if (scrollState == ScrollState.DOWN) {
                    // Scrolling down shows the bar when the user is dragging or the list is near
                    // the top.
                    if ((dragging || isNearTop()) && isActionBarHidden()) {
                        // Scroll down
                        showActionBar();
                    }
                }
            }
        }

        if (LogUtil.DEBUG) Log.d(logTag, "mCurrentSrolly: " + currentScrollY + ", timeSpace: " + timeSpace);
    }

    @Override
    public void onScrollChanged(int scrollY, boolean isFirstScroll, boolean isDragging) {
        // Only dragged movement adds to scrollLength, so fling movement does not turn a touch into
        // a scroll. Example: previous 100, now 130 while dragging adds 30.
        dragging = isDragging;

        // A first scroll resets the baseline so a stale previousScrollY does not produce a jump in
        // scrollLength.
        if (isFirstScroll) {
            scrollLength = 0;
            previousScrollY = scrollY;
        }

        if (dragging) {
            scrollLength += scrollY - previousScrollY;
        }

        lastScrollTime = System.currentTimeMillis();
        previousScrollY = scrollY;
        currentScrollY = scrollY;

        if (!hasScrolled) {
            // Latches to true on the first non-zero drag; the progress methods ignore the list
            // until then.
            hasScrolled = Math.abs(scrollLength) > 0;
        }

        // 已点击底部区域并滑到底部时显示actionBar
        if (nearBottom && !dragging && layoutManager.findLastVisibleItemPosition() > adapter.getDataCount() - 2 && isActionBarHidden()) {
            showActionBar();
        }

        // 滑到顶部时显示actionBar
        if (isNearTop() && isActionBarHidden()) {
            showActionBar();
        }
        if (LogUtil.DEBUG) Log.d(logTag, "mCurrentSrolly: " + currentScrollY + ", mScrollLength: " + scrollLength);
    }

    /**
     * 判断是否处于列表顶部
     */
    private boolean isNearTop() {
        // The first completely visible item is used when there is one and counts as top for positions 0
        // or 1. Otherwise the first visible item is used, where only position 0 counts.
        int pos = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (pos < 0) {
            int firstPos = layoutManager.findFirstVisibleItemPosition();
            if (!(firstPos >= 0 && firstPos < 1)) {
                return false;
            }
        } else {
            if (!(pos >= 0 && pos < 2)) return false;
        }

        return true;
    }

    private boolean isActionBarShown() {
        // Shown means a translation of exactly 0, so during a show animation the bar still counts
        // as hidden; isActionBarHidden is the exact opposite.
        return mActionBar.getTranslationY() == 0;
    }

    /**
     * 行动条是否处于隐藏状态
     */
    final boolean isActionBarHidden() {
        return mActionBar.getTranslationY() != 0;
    }

    /**
     * 隐藏ActionBar
     */
    final void hideActionBar() {
        // Slides the bar up by its own height; with height 0 the translation stays 0 and the bar
        // still counts as shown.
        animateActionBar(-mActionBar.getHeight(), true);
    }

    /**
     * 显示ActionBar
     */
    final void showActionBar() {
        animateActionBar(0, false);
    }

    private void animateActionBar(float y, final boolean hide) {
        // Bar, divider and lower layout move together. Visibility changes to VISIBLE at the start
        // of a show and to GONE at the end of a hide, so the views stay visible while animating.
        float alpha = hide ? 0 : 1;
        ObjectAnimator dividerLineAlphaAnimator = ObjectAnimator.ofFloat(mDividerLine, "alpha", alpha);
        ObjectAnimator dividerLineTransAnimator = ObjectAnimator.ofFloat(mDividerLine, "translationY", y);
        ObjectAnimator actionBarAnimator = ObjectAnimator.ofFloat(mActionBar, "translationY", y);
        ObjectAnimator belowLayoutAlphaAnimator = ObjectAnimator.ofFloat(mBelowLayout, "alpha", alpha);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(actionBarAnimator, belowLayoutAlphaAnimator, dividerLineAlphaAnimator, dividerLineTransAnimator);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (!hide) {
                    mActionBar.setVisibility(View.VISIBLE);
                    mBelowLayout.setVisibility(View.VISIBLE);
                    mDividerLine.setVisibility(View.VISIBLE);
                    // Raises the bar above the list so the list cannot cover it.
                    mActionBar.bringToFront();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (hide) {
                    mActionBar.setVisibility(View.GONE);
                    mBelowLayout.setVisibility(View.GONE);
                    mDividerLine.setVisibility(View.GONE);
                }
            }
        });
        set.start();
    }

    /**
     * 让列表滚到顶部
     */
    final void scrollToTop() {
        // The scroll is posted so it runs after the current touch handling; the bar is hidden
        // right away.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(0);
            }
        });
        if (isActionBarShown()) {
            // Scroll up
            hideActionBar();
        }
    }

    final void checkNearBottom() {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // getDataCount() - 1 is read when the posted runnable runs, not when it is posted.
                recyclerView.scrollToPosition(adapter.getDataCount() - 1);
            }
        });
        // nearBottom is true only when the last visible item is already within 5 of the end. Further away, the
        // bar is hidden while the posted scroll to the last item runs.
        if (layoutManager.findLastVisibleItemPosition() < adapter.getDataCount() - 5) {
            nearBottom = false;
            if (isActionBarShown()) {
                // Scroll up
                hideActionBar();
            }
        } else {
            nearBottom = true;
        }
    }

    /**
     * 延时滚到上次阅读的位置
     */
    private void scrollToReadPosition() {
        // The 200 ms delay lets binding settle. topicHistory is read when the runnable runs, so a
        // history loaded within that time is used; readAtY puts the saved item at its stored
        // offset from the top.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (topicHistory != null) {
                    layoutManager.scrollToPositionWithOffset(topicHistory.readPosition, topicHistory.readAtY);
                }
            }
        }, 200L);
    }

    final void showMessage(String msg) {
        UIUtil.showToast(this, msg);
    }

    /**
     * 清除编辑框焦点
     *
     * @param v
     */
    final void clearViewFocus(View v) {
        // Focus changes are handled by focusChangeListener, which reacts to the comment box
        // gaining or losing focus.
        v.clearFocus();
    }

    /**
     * 请求编辑框取得焦点
     *
     * @param v
     */
    final void requestViewFocus(View v) {
        v.requestFocus();
    }

    /**
     * Every callback is empty; typing only changes the edit box itself.
     */
    private TextWatcher commentTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * These fields are set during construction, before onCreate, so initAdapter and the
     * registrations in onCreate find them ready.
     */
    private View.OnClickListener clickListener = new ComicDetailClickListener(this);

    OnDistinctTrackListener distinctTrackListener = new ComicDetailTrackListener(this);

    private RecyclerView.OnScrollListener scrollListener = new ComicDetailScrollListener(this);

    private ActionBar.OnStubClickListener stubClickListener = new ComicDetailStubClickListener(this);

    /**
     * Handles comment-like changes only; other notify types are ignored.
     */
    private NotifyManager.NotifyListener primaryNotifyListener = new NotifyManager.NotifyListener() {
        @Override
        public void onNotify(int type, NotifyObject args) {
            if (type == NotifyManager.TYPE_COMMENT_LIKE_CHANGE) {
                // The event carries the Comment ("obj1") and the like flag ("like").
                Comment comment = args.<Comment>getArgObject("obj1").get();
                boolean like = (Boolean) args.getArgPrimitive("like", false);
                // A missing comment skips the request; a missing like flag means false.
                if (comment != null) {
                    updateCommentLike(comment, like);
                }
            }
        }
    };

    private NotifyManager.NotifyListener secondaryNotifyListener = new NotifyManager.NotifyListener() {
        @Override
        public void onNotify(int type, NotifyObject args) {
            if (type == NotifyManager.TYPE_COMIC_LIKE_CHANGE) {
                // The event carries the comic id ("topicId") and the like flag ("like"). Changes
                // for other comics are ignored.
                long id = (Long) args.getArgPrimitive("topicId", -1L);
                boolean liked = (Boolean) args.getArgPrimitive("like", false);
                if (id == comicId) {
                    // Updates the shared detail and the bound like button together, so both show
                    // the new state.
                    comicDetail.setIs_liked(liked);
                    if (likeListener != null) {
                        likeListener.onLikeChanged(liked);
                    }
                }
            }
        }
    };

    private NotifyManager.NotifyListener tertiaryNotifyListener = new NotifyManager.NotifyListener() {
        @Override
        public void onNotify(int type, NotifyObject args) {
            if (type == NotifyManager.TYPE_COMMENT_COUNT_CHANGE) {
                // The event carries the comic id ("topicId") of a comment just added, which adds
                // one to the shown count.
                long id = (Long) args.getArgPrimitive("topicId", -1L);
                if (id == comicId) {
                    // Adds one locally with no refetch. Example: 99 becomes 100 and is shown
                    // through formatCountWithUnit.
                    long count = comicDetail.getComments_count() + 1;
                    comicDetail.setComments_count(count);
                    commentCountTV.setText(UIUtil.formatCountWithUnit(count));
                }
            }
        }
    };

    /**
     * A null response is never treated as not found.
     */
    private boolean isNotFound(Response<ComicDetailResponse> response) {
        return response != null && response.code() == RetrofitErrorUtil.IERROR_TYPE.ERROR_NOT_FOUND.code;
    }

    /**
     * 显示漫画无效对话框
     */
    final void showInvalidDialog() {
        // Choosing the negative button finishes the activity, leaving the invalid chapter.
        ComicInvalidDialog dialog = new ComicInvalidDialog(this);
        dialog.setOnNegativeClickListener(new ComicInvalidDialog.OnNegativeClickListener() {
            @Override
            public void onNegativeClick() {
                finish();
            }
        });
        dialog.show();
    }

    private KKCacheManager.UIListener cacheListener = new ComicDetailCacheListener(this);

    @Override
    public void onResult(int what, Object... args) {
        // Only code 100 is handled, by requesting the detail again; other codes are ignored.
        if (what == 100) {
            requestComicDetail();
        }
    }

    @Override
    public void showProgress(boolean start) {
        // The dialog is created on first use and not shown once the activity is gone; hiding does
        // nothing if it was never created or is not showing.
        if (start) {
            if (!Utility.isActivityGone(this)) {
                if (processingDialog == null) {
                    processingDialog = UIUtil.createProgressDialog(this, UIUtil.getString(R.string.processing));
                }
                if (!processingDialog.isShowing()) {
                    processingDialog.show();
                }
            }
        } else {
            if (processingDialog != null && processingDialog.isShowing()) {
                processingDialog.dismiss();
            }
        }
    }

    @Override
    public void onShowingChanged(boolean lock) {
        // While locked, the bar's title and right-side actions are disabled and the bar is raised
        // above other views.
        mActionBar.setTitleEnable(!lock);
        mActionBar.setRightEnable(!lock);
        if (lock) {
            mActionBar.bringToFront();
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onAccountChanged(KKAccountManager.KKAccountAction action) {
        // Adding an account dismisses the pay layer; other account actions are ignored.
        if (KKAccountManager.KKAccountAction.ADD.equals(action)) {
            ComicPayManager.dismissPayLayer(this);
        }
    }

    @Override
    public void onRechargeResult(String orderId, RechargeManager.RechargeResult result) {
    }

    @Override
    public void onRechargeChanged(RechargeManager.RechargeResult result, long payWay, long money) {
        // 只有充值成功时才会响应该事件
        if (RechargeManager.RechargeResult.SUCCESS.equals(result)) {
            ComicPayManager.showComicPay(this, comicDetail);
        }
    }

    @Override
    public void setCount(String key, int value) {
        if (intCache == null) {
            intCache = new ArrayMap<>();
        }
        intCache.put(key, value);
    }

    @Override
    public int getCount(String key) {
        if (intCache != null) {
            Integer value = intCache.get(key);
            if (value != null) {
                return value;
            }
        }
        return 0;
    }

    @Override
    public void onBackPressed() {
        // While the coin layer is showing, back only hides it; otherwise back behaves normally.
        if (GrabKKCoinLayer.isShowing(this)) {
            GrabKKCoinLayer.hide(this);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Installed on the comment box in onCreate; clearViewFocus and requestViewFocus change the
     * focus it responds to.
     */
    private View.OnFocusChangeListener focusChangeListener = new ComicDetailFocusChangeListener(this);
}
