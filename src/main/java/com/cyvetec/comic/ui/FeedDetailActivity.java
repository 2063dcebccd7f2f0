/*
 * Shows one feed post and its comments in a scrolling list, with a bottom bar for writing a new
 * comment. The page arrives with either a parcelled Feed or only an id. refreshContent then either
 * renders the feed at once or fetches it, and in both cases it requests the first page of
 * comments. Later pages are requested from scroll events, and each one reuses the commentSince
 * cursor that the previous response advanced. Listeners registered in onCreate and removed in
 * onDestroy keep the follow state, like counts and comment list in step with events sent from
 * elsewhere, including the event this page sends after posting a comment. Scroll callbacks add up
 * a drag delta that both gates paging and decides when the action bar and bottom bar slide away or
 * come back.
 */
package com.cyvetec.comic.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.business.feed.FeedManager;
import com.cyvetec.comic.business.tracker.FeedPageTracker;
import com.cyvetec.comic.manager.NotifyManager;
import com.cyvetec.comic.manager.NotifyObject;
import com.cyvetec.comic.manager.NotifyType;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.API.CommentResponse;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
import com.cyvetec.comic.rest.model.API.FeedDetailResponse;
import com.cyvetec.comic.rest.model.API.PostCommentResponse;
import com.cyvetec.comic.rest.model.Comment;
import com.cyvetec.comic.rest.model.Feed;
import com.cyvetec.comic.ui.adapter.ComicDetailAdapter;
import com.cyvetec.comic.ui.adapter.FeedDetailAdapter;
import com.cyvetec.comic.ui.base.GestureBaseActivity;
import com.cyvetec.comic.ui.listener.OnClickListener;
import com.cyvetec.comic.ui.listener.OnItemLongClickListener;
import com.cyvetec.comic.ui.view.ActionBar;
import com.cyvetec.comic.ui.view.CustomDialog;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.Utility;
import com.umeng.analytics.MobclickAgent;

import io.github.rockerhieu.emojicon.EmojiconEditText;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity for one feed and its comments. It also serves as the scroll-callback receiver for its
 * own ObservableRecyclerView.
 */
public class FeedDetailActivity extends GestureBaseActivity implements ObservableScrollViewCallbacks {
    /**
     * Extra keys read by handleIntent. When an intent carries both, the Feed is read second, so
     * its id replaces the plain id.
     */
    public static final String INTENT_EXTRA_FEED_ID = "INTENT_EXTRA_FEED_ID";
    public static final String INTENT_EXTRA_FEED = "INTENT_EXTRA_FEED";

    /**
     * Static fields, set by the launch helpers just before startActivity and read when the visit
     * is tracked. Every instance shares them, so the most recent launch decides what a later visit
     * reports.
     */
    static String fromPage;
    static int fromPosition;
    @BindView(R.id.recyclerView)
    ObservableRecyclerView mRecyclerView;

    @BindView(R.id.toolbar_actionbar)
    ActionBar mActionBar;
    @BindView(R.id.bottom_rl)
    RelativeLayout mBelowLayout;

    @BindView(R.id.main_layout)
    RelativeLayout mainLayout;

    @BindView(R.id.comment_edit)
    EmojiconEditText mCommentEdit;

    @BindView(R.id.comment_edit_layout)
    RelativeLayout mCommentEditLayout;
    @BindView(R.id.comment_send_layout)
    RelativeLayout mSendLayout;
    @BindView(R.id.comment_count_layout)
    RelativeLayout mCommentMoreLayout;
    @BindView(R.id.bg_comment)
    View mCommentBg;

    @BindView(R.id.toolbar_divider)
    View mDividerLine;

    @BindView(R.id.feed_comment_count)
    TextView mCommentCountView;


    FeedDetailAdapter adapter;

    LinearLayoutManager layoutManager;
    InputMethodManager inputMethodManager;

    /**
     * Sum of scrollY changes during the current drag. It is reset on each touch down and at the
     * first scroll of a gesture. onScrolled reads its sign to gate paging, and finger lift reads
     * its size to tell a tap from a drag.
     */
    private int scrollDelta;
    private int previousScrollY;
    private int scrollY;
    private int screenWidth;
    /**
     * Wall-clock milliseconds of the last scroll callback. Finger lift compares it against 1000 ms
     * to decide whether the list has been still.
     */
    private long lastScrollTime;

    /**
     * A feedId above 0 means an id is known. resetState sets it back to 0, and feed to null until
     * it is parcelled in or fetched.
     */
    long feedId;
    Feed feed;
    /**
     * Kept so that anonymous listeners and callbacks can reach the activity, where a bare this
     * would mean the inner object.
     */
    Activity activity = this;

    /**
     * One listener shared by three views, dispatched by view id. Tapping the background overlay
     * clears the editor's focus, and that in turn lets the focus listener collapse the editor.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bg_comment:
                    clearViewFocus(mCommentEdit);
                    break;
                case R.id.comment_send_layout:
                    sendComment();
                    break;
                case R.id.comment_count_layout:
                    FeedPageTracker.trackCommentListEntry(feedId, feed);
                    // Before the feed has loaded, no owner is known, so -1L is passed as the user
                    // id.
                    CommentListActivity.launch(activity, feedId, 1, feed == null ? -1L : feed.getUserId());
                    break;
            }
        }
    };

    /**
     * The editor expands or collapses only while it is empty. A draft that loses focus therefore
     * keeps the expanded layout with the send button, and refocusing a draft does not animate it
     * again.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
                case R.id.comment_edit:
                    if (hasFocus) {
                        if (mCommentEdit.getEditableText().toString().isEmpty()) {
                            toggleCommentEditor(true);
                        }
                    } else {
                        if (mCommentEdit.getEditableText().toString().isEmpty()) {
                            toggleCommentEditor(false);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Reacts to five feed events. Every event is ignored until a feed object is present, because
     * each branch compares against or changes that feed.
     */
    private NotifyManager.NotifyListener feedNotifyListener = new NotifyManager.NotifyListener() {
        @Override
        public void onNotify(int eventId, NotifyObject notifyObject) {
            if(feed == null){
                return;
            }
            if (eventId == NotifyType.FEED_SUBSCRIBE_CHANGE) {
                if (notifyObject == null) {
                    return;
                }
                // The uid arrives as a String and is parsed to a long for the comparison. A redraw
                // happens only when the event is about this feed's author and its follow flag
                // differs from the feed's current isFollowing value.
                String uId = (String) notifyObject.getArgPrimitive("uid", null);
                boolean isFlow = (Boolean) notifyObject.getArgPrimitive("follow", false);
                if (!TextUtils.isEmpty(uId) && Long.valueOf(uId) == feed.getUserId()
                        && feed.isFollowing() != isFlow) {
                    // The direct call is used while the list is idle. While it is laying out or
                    // scrolling, the refresh is posted to run on a later pass of the view's message
                    // queue.
                    if (!mRecyclerView.isComputingLayout() && mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                        adapter.notifyDataSetChanged();
                    } else {
                        mRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }

            } else if (eventId == NotifyType.FEED_LIKE_CHANGE) {
                if (notifyObject == null) {
                    return;
                }
                // Both arguments are cast from the stored objects, so a sender must store a
                // Boolean and a Long. The feed is changed only when either value differs. For
                // example, an event of liked true, count 6 against a feed at liked true, count 5
                // updates the count to 6 and redraws.
                boolean isLiked = (Boolean) notifyObject.getArgPrimitive("like", false);
                long likeCount = (Long) notifyObject.getArgPrimitive("likeCount", 0L);
                if(feed.isLiked() != isLiked || feed.getLikeCount() != likeCount){
                    feed.setLiked(isLiked);
                    feed.setLikeCount(likeCount);
                    if (!mRecyclerView.isComputingLayout() && mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                        adapter.notifyDataSetChanged();
                    } else {
                        mRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            } else if (eventId == NotifyType.FEED_ADD_COMMENT_CHANGE) {
                if (notifyObject == null) {
                    return;
                }
                // Events whose topicId differs from this feed's id belong to another feed and are
                // dropped. An absent topicId defaults to 0L, which also fails the match.
                Long topicId = (Long) notifyObject.getArgPrimitive("topicId", 0L);
                if(topicId != feed.getId()){
                    return;
                }
                NotifyObject.ArgData<Comment> comment = notifyObject.getArgObject("obj1");
                if (comment == null || comment.get() == null) {
                    return;
                }
                // The count is raised before either branch, so updateCommentCount shows the new
                // total. For example, 12 comments become 13, whether the list is updated now or on
                // a later pass.
                feed.setCommentsCount(feed.getCommentsCount()+1);
                if (!mRecyclerView.isComputingLayout() && mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    // Idle path: the new comment goes into the adapter at once, the list is
                    // redrawn and moved to the top.
                    adapter.addComment(comment.get());
                    adapter.notifyDataSetChanged();
                    updateCommentCount();
                    mRecyclerView.scrollToPosition(0);
                } else {
                    final NotifyObject.ArgData<Comment> item = comment;
                    // The new comment is inserted and the list is scrolled back to the top so it
                    // is visible.
                    mRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.addComment(item.get());
                            adapter.notifyDataSetChanged();
                            updateCommentCount();
                            mRecyclerView.scrollToPosition(0);
                        }
                    });
                }

            } else if (eventId == NotifyType.FEED_DEL_COMMENT_CHANGE) {
                if (notifyObject == null) {
                    return;
                }
                Long topicId = (Long) notifyObject.getArgPrimitive("topicId", 0L);
                if(topicId != feed.getId()){
                    return;
                }
                NotifyObject.ArgData<Comment> comment = notifyObject.getArgObject("obj1");
                if (comment == null || comment.get() == null) {
                    return;
                }

                // The count is lowered before the list update, mirroring the add case. For
                // example, 13 becomes 12 in the count view.
                feed.setCommentsCount(feed.getCommentsCount()-1);

                if (!mRecyclerView.isComputingLayout() && mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    adapter.removeComment(comment.get());
                    adapter.notifyDataSetChanged();
                    updateCommentCount();
                } else {
                    final NotifyObject.ArgData<Comment> item = comment;
                    mRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.removeComment(item.get());
                            adapter.notifyDataSetChanged();
                            updateCommentCount();
                        }
                    });
                }

            } else if (eventId == NotifyType.FEED_LIKE_COMMENT_CHANGE) {
                if (notifyObject == null) {
                    return;
                }
                Long topicId = (Long) notifyObject.getArgPrimitive("topicId", 0L);
                if(topicId != feed.getId()){
                    return;
                }
                NotifyObject.ArgData<Comment> comment = notifyObject.getArgObject("obj1");
                if (comment == null || comment.get() == null) {
                    return;
                }
                // updateCommentLike reports whether the matching comment's like state actually
                // changed. The list and count are refreshed only then, so a repeated event for the
                // same state causes no redraw.
                boolean like = (boolean) notifyObject.getArgPrimitive("like", false);
                boolean changed = adapter.updateCommentLike(comment.get(), like);
                if(changed){
                    adapter.notifyDataSetChanged();
                    updateCommentCount();
                }
            }
        }
    };
    /**
     * Matches comments by comment.getTopicId() against feedId rather than against the feed object.
     * Updates can therefore land even before the feed detail has loaded. A redraw happens only
     * when refreshComment reports a change.
     */
    private NotifyManager.NotifyListener commentNotifyListener = new NotifyManager.NotifyListener() {
        @Override
        public void onNotify(int eventId, NotifyObject notifyObject) {
            if (eventId == NotifyType.COMMENT_STATE_CHANGED) {
                Comment comment = (Comment) notifyObject.getArgObject("obj1").get();
                if (comment == null || comment.getTopicId() != feedId) {
                    return;
                }
                boolean changed = adapter.refreshComment(comment, 0);
                if (changed) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };
    private KKAccountManager.KKAccountChangeListener accountChangeListener = new KKAccountManager.KKAccountChangeListener() {
        @Override
        public void onAccountChanged(KKAccountManager.KKAccountAction action) {
            // A login or a logout changes what the feed view shows for the user.
            updateFeedView();
        }
    };

    /**
     * Paging cursor for comments. It starts at 0 for the first page and is replaced by each
     * successful response's since value. A failed or rejected response leaves it unchanged, so the
     * same page is asked for again.
     */
    long commentSince = 0;

    /**
     * Keeps loadComments to one request in flight. Both callbacks clear it before their
     * activity-gone check, so a closing page never leaves it stuck at true.
     */
    private boolean loadingComments = false;

    private final int pageSize = 20;

    /**
     * While true, lifting a finger leaves the action bar as it is.
     */
    boolean scrollLocked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView adds content, so this order is
        // required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_feed_detail);

        screenWidth = Utility.getScreenWidth(this);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Binding has to follow setContentView, because the annotated views are looked up in the
        // inflated layout.
        ButterKnife.bind(this);
        // Each registration here is paired with an unregister in onDestroy. Without that, the
        // singletons would keep calling into a destroyed page.
        NotifyManager.getInstance().register(feedNotifyListener);
        NotifyManager.getInstance().register(commentNotifyListener);
        KKAccountManager.getInstance().addAccountChangeListener(accountChangeListener);
        NotifyManager.getInstance().register(followNotifyListener);
        // Views and the adapter are created first, because refreshContent and the listeners it can
        // trigger call into the adapter.
        setUpViews();
        handleIntent(getIntent());
        refreshContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotifyManager.getInstance().unregister(feedNotifyListener);
        NotifyManager.getInstance().unregister(commentNotifyListener);
        KKAccountManager.getInstance().removeAccountChangeListener(accountChangeListener);
        NotifyManager.getInstance().unregister(followNotifyListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // State is cleared before the new intent is read. handleIntent only overwrites fields
        // whose extras are present, so an intent with just an id would otherwise keep the old Feed
        // object, which refreshContent prefers.
        resetState();
        handleIntent(intent);
        refreshContent();
    }

    /**
     * An id of 0 or less shows a toast and starts nothing. The source page is always recorded as
     * the fixed string below.
     */
    public static void launchByFeedId(Context context, long feedId, int fromPosition) {
        if (feedId <= 0) {
            UIUtil.showToast(context, R.string.illegal_data);
            return;
        }
        FeedDetailActivity.fromPage = "MyMessagePage";
        FeedDetailActivity.fromPosition = fromPosition;
        MobclickAgent.onEvent(context, "feed_detail");
        Intent intent = new Intent(context, FeedDetailActivity.class);
        intent.putExtra(INTENT_EXTRA_FEED_ID, feedId);
        context.startActivity(intent);
    }

    /**
     * Starts the page with a whole Feed, so it can render without a detail fetch. A null feed
     * shows a toast and starts nothing.
     */
    public static void launchWithFeed(Context context, Feed feed, String fromPage, int fromPosition) {
        if (feed == null) {
            UIUtil.showToast(context, R.string.illegal_data);
            return;
        }
        FeedDetailActivity.fromPage = fromPage;
        FeedDetailActivity.fromPosition = fromPosition;
        MobclickAgent.onEvent(context, "feed_detail");
        Intent intent = new Intent(context, FeedDetailActivity.class);
        intent.putExtra(INTENT_EXTRA_FEED, feed);
        context.startActivity(intent);
    }

    /**
     * 初始化view
     */
    private void setUpViews() {
        // Only the right stub has an action here.
        mActionBar.setOnStubViewClickListener(new ActionBar.OnStubClickListener() {
            @Override
            public void onStubClick(int stubIndex) {
                // The home stub closes the page by itself; the right stub opens the more menu.
                if (stubIndex == ActionBar.STUB_RIGHT) {
                    FeedPageTracker.trackMoreMenuClick(activity, feedId, feed);
                    showMoreMenu();
                }
            }
        });
        // The list is laid out linearly from the top. The scroll callbacks feed onScrollChanged
        // and the motion-event methods below.
        mRecyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setScrollViewCallbacks(this);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // More comments are requested only when the end of the list is near and the
                // accumulated drag delta is negative. A qualifying scroll event issues a request
                // unless one is already in flight.
                if (isNearEnd() && scrollDelta < 0) {
                    loadComments();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }
        });

        // The adapter starts with the login state as of now. updateFeedView sets it again after
        // account changes.
        adapter = new FeedDetailAdapter(this);
        adapter.setLoggedIn(KKAccountManager.isLoggedIn(this));
        // A long press opens the reply/delete menu only on the viewer's own feed. Positions for
        // which getComment returns null are ignored.
        adapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int position) {
                if (feed != null && feed.isMyself()) {
                    Comment comment = adapter.getComment(position);
                    if (comment == null) {
                        return;
                    }
                    showCommentMenu(activity, feedId, comment, getSupportFragmentManager());
                }
            }
        });
        // A plain tap on a comment goes straight to the delete dialog in FeedManager, with
        // "FeedPage" as the source.
        adapter.setOnItemClickListener(new OnClickListener() {
            @Override
            public void onClick(int position) {
                Comment comment = adapter.getComment(position);
                if (comment != null) {
                    FeedManager.showDeleteCommentDialog(activity, feedId, comment, getSupportFragmentManager(), "FeedPage");
                }
            }
        });
        adapter.setCommentLikeListener(new ComicDetailAdapter.OnCommentLikeClickListener() {
            @Override
            public void onCommentLikeClick(Comment comment, boolean isLike) {
                if (comment != null) {
                    likeComment(comment, isLike);
                }
            }
        });
        mRecyclerView.setAdapter(adapter);

        // The same text watcher and click listener instances serve every registration below, so
        // their state decisions are made in one place.
        mCommentEdit.setOnFocusChangeListener(focusListener);
        mCommentEdit.addTextChangedListener(commentTextWatcher);
        mCommentBg.setOnClickListener(clickListener);
        mSendLayout.setOnClickListener(clickListener);
        mCommentMoreLayout.setOnClickListener(clickListener);
    }

    /**
     * Cross-fades the comment-count button and the send button, then sets the editor width. With
     * show true, count fades to 0 and send to 1, and the width becomes the editing dimension. With
     * show false, the fades reverse and the width becomes screenWidth minus the 60dp dimension.
     * For example, on a 1080 px screen where that dimension is 180 px, the width is 900.
     */
    private void toggleCommentEditor(final boolean show) {
        int alpha = show ? 0 : 1;
        final int width = show ? UIUtil.getDimensionPixelSize(R.dimen.comic_commentting_edit_width) : screenWidth
                - UIUtil.getDimensionPixelSize(R.dimen.dimens_60dp);
        ObjectAnimator alphaAnimator1 = ObjectAnimator.ofFloat(mCommentMoreLayout, "alpha", alpha);
        ObjectAnimator alphaAnimator2 = ObjectAnimator.ofFloat(mSendLayout, "alpha", alpha == 0 ? 1 : 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alphaAnimator1, alphaAnimator2);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Both buttons stay disabled during the fade, so a tap cannot land on a
                // half-visible button. They are enabled again when the animation ends.
                mSendLayout.setEnabled(false);
                mCommentMoreLayout.setEnabled(false);
                if (!show) {
                    // The keyboard is hidden at the start of a collapse but shown only at the end
                    // of an expand, after the send button is in place.
                    inputMethodManager.hideSoftInputFromWindow(
                            mCommentEdit.getWindowToken(), 0);
                } else {
                    // The overlay appears as soon as the editor expands. Taps outside the editor
                    // then reach clickListener and clear focus.
                    mCommentBg.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the visible button is left clickable. When shown, send is clickable and
                // count is not; when collapsed, the reverse.
                mSendLayout.setVisibility(show ? View.VISIBLE : View.GONE);
                mSendLayout.setEnabled(true);
                mCommentMoreLayout.setEnabled(true);
                mSendLayout.setClickable(show);
                mCommentMoreLayout.setClickable(!show);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mCommentEditLayout
                        .getLayoutParams();
                layoutParams.width = width;
                if (show) {
                    inputMethodManager.showSoftInput(mCommentEdit, 0);
                } else {
                    mCommentBg.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        animatorSet.start();
    }

    /**
     * Reads the id first and the Feed second. For example, an id extra of 5 with a Feed whose id
     * is 7 leaves feedId at 7. The -1 default is never returned, because hasExtra is checked
     * first.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            if (intent.hasExtra(INTENT_EXTRA_FEED_ID)) {
                feedId = intent.getLongExtra(INTENT_EXTRA_FEED_ID, -1l);
            }
            if (intent.hasExtra(INTENT_EXTRA_FEED)) {
                feed = intent.getParcelableExtra(INTENT_EXTRA_FEED);
                if(feed != null){
                    feedId = feed.getId();
                }
            }
        }
    }

    private void clearViewFocus(View view) {
        view.clearFocus();
    }

    /**
     * With neither an id nor a feed there is nothing to load, so nothing happens. A parcelled feed
     * is drawn at once; with only an id the detail is fetched. Comments are requested in both
     * cases, in parallel with any fetch.
     */
    private void refreshContent() {
        boolean hasFeedId = feedId > 0;
        boolean hasFeed = feed != null;
        if(!hasFeedId && !hasFeed){
            return;
        }
        if (hasFeed) {
            FeedPageTracker.trackFeedDetailVisit(this, fromPage, feed, fromPosition);
            updateFeedView();
            updateCommentCount();
        } else if (hasFeedId) {
            fetchFeedDetail();
        }
        loadComments();
    }

    /**
     * Can run before the adapter exists or before a feed loads, for example from an account
     * change, so both are checked. The login flag is refreshed on each call.
     */
    final void updateFeedView(){
        if (feed != null) {
            if(adapter != null) {
                adapter.setLoggedIn(KKAccountManager.isLoggedIn(this));
                adapter.setFeed(feed);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Counts below 100000 are shown as digits. For example, 99999 shows "99999", while 100000 or
     * more shows the fixed string resource.
     */
    final void updateCommentCount(){
        if(feed != null) {
            if (feed.getCommentsCount() < 100000) {
                mCommentCountView.setText(String.valueOf(feed.getCommentsCount()));
            } else {
                mCommentCountView.setText(UIUtil.getString(R.string.comment_count_too_large));
            }
        }
    }

    /**
     * The response body is itself used as the Feed. Tracking, the feed view and the count run only
     * after a non-error response with a body, and only if the page is still alive.
     */
    final void fetchFeedDetail() {
        APIRestClient.getInstance().getFeedDetail(feedId, new Callback<FeedDetailResponse>() {
            @Override
            public void onResponse(Call<FeedDetailResponse> call, Response<FeedDetailResponse> response) {
                if (Utility.isActivityGone(activity) || response == null) {
                    return;
                }
                FeedDetailResponse feedDetailResponse = response.body();
                if(RetrofitErrorUtil.handleResponseError(activity, response) || feedDetailResponse == null){
                    return ;
                }
                feed = feedDetailResponse;
                FeedPageTracker.trackFeedDetailVisit(FeedDetailActivity.this, fromPage, feed, fromPosition);
                updateFeedView();
                updateCommentCount();
            }

            @Override
            public void onFailure(Call<FeedDetailResponse> call, Throwable t) {
                if (Utility.isActivityGone(activity)) {
                    return;
                }
                RetrofitErrorUtil.handleNetworkFailure(activity);
            }
        });

    }

    private void setRecyclerBackground(int colorId) {
        if (mRecyclerView != null) {
            mRecyclerView.setBackgroundColor(UIUtil.getColor(colorId));
        }
    }

    /**
     * Marks whether the last load failed, then redraws. Comments are appended, not replaced, so
     * pages accumulate. An empty or one-item page uses one background color; two or more use the
     * other.
     */
    private void showComments(List<Comment> comments, boolean error) {
        if (adapter != null) {
            adapter.setLoadFailed(error);
            if (Utility.isEmpty(comments)) {
                setRecyclerBackground(R.color.color_f0f0f0);
                adapter.notifyDataSetChanged();
            } else {
                if(comments.size() == 1){
                    setRecyclerBackground(R.color.color_f0f0f0);
                }else{
                    setRecyclerBackground(R.color.color_f7fafa);
                }
                adapter.addComments(comments);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Requests the next pageSize comments after commentSince in "time" order. A call made while a
     * request is in flight is dropped. A network failure marks the list as failed through
     * showComments(null, true) and keeps the cursor.
     */
    private void loadComments() {
        if (loadingComments) {
            return;
        }
        loadingComments = true;
        APIRestClient.getInstance().getFeedComments(feedId, "time", commentSince, pageSize, FeedPageTracker.commentListTrackData(this, feedId), new Callback<CommentResponse>() {
            @Override
            public void onResponse(Call<CommentResponse> call, Response<CommentResponse> response) {
                loadingComments = false;
                if (Utility.isActivityGone(activity) || response == null) {
                    return;
                }
                CommentResponse commentResponse = response.body();
                if(RetrofitErrorUtil.handleResponseError(activity, response) || commentResponse == null){
                    return;
                }
                commentSince = commentResponse.getSince();
                showComments(commentResponse.getComments(), false);
            }

            @Override
            public void onFailure(Call<CommentResponse> call, Throwable t) {
                loadingComments = false;
                if (Utility.isActivityGone(activity)) {
                    return;
                }
                showComments(null, true);
                RetrofitErrorUtil.handleNetworkFailure(activity);
            }
        });
    }

    /**
     * The text is trimmed, so whitespace alone counts as empty. Send is enabled only when there is
     * text and the user is logged in. The editor background also switches only in that same case.
     */
    private TextWatcher commentTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            boolean noText = TextUtils.isEmpty(mCommentEdit.getText().toString()
                    .trim());
            if (noText) {
                mCommentEditLayout.setBackgroundResource(R.drawable.bg_comment_edit);
                mRecyclerView
                        .setBackgroundResource(R.color.comment_detail_background_color);
            } else {
                if (KKAccountManager.isLoggedIn(FeedDetailActivity.this)) {
                    mCommentEditLayout
                            .setBackgroundResource(R.drawable.bg_comment_edit_n);
                } else {
                    mCommentEditLayout
                            .setBackgroundResource(R.drawable.bg_comment_edit);
                }
                mRecyclerView.setBackgroundResource(R.color.white);
            }
            mSendLayout.setEnabled(!noText && KKAccountManager.isLoggedIn(FeedDetailActivity.this));
        }

        @Override
        public void afterTextChanged(Editable editor) {
        }
    };

    /**
     * Checks run in order: empty text shows a toast, then a login is required. Send stays disabled
     * during the request. On success the text is cleared before the focus, so the focus listener
     * sees an empty editor and collapses it. The list is not touched here: the broadcast add event
     * reaches this page's own feedNotifyListener, which inserts the comment and raises the count.
     */
    final void sendComment() {
        String content = mCommentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(
                    this,
                    UIUtil.getString(R.string.comment_error_empty),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (!KKAccountManager.requireLogin(this)) {
            return;
        }
        mSendLayout.setEnabled(false);
        APIRestClient.getInstance().addFeedComment(feedId, content, FeedPageTracker.postCommentTrackData(this, feedId, content, feed), new Callback<PostCommentResponse>() {
            @Override
            public void onResponse(Call<PostCommentResponse> call, Response<PostCommentResponse> response) {
                if (Utility.isActivityGone(activity)) {
                    return;
                }
                mSendLayout.setEnabled(true);
                if(response == null){
                    return ;
                }
                PostCommentResponse postCommentResponse = response.body();
                if( RetrofitErrorUtil.handleResponseError(activity, response) || postCommentResponse == null){
                    return ;
                }
                mCommentEdit.setText("");
                clearViewFocus(mCommentEdit);
                UIUtil.showToast(activity, UIUtil.getString(R.string.comment_sucess));
                NotifyManager.getInstance().sendNotify(NotifyType.FEED_ADD_COMMENT_CHANGE,
                        new NotifyObject().putArg("topicId", feedId).putArg("obj1", postCommentResponse.getComment()));
            }

            @Override
            public void onFailure(Call<PostCommentResponse> call, Throwable t) {
                if (Utility.isActivityGone(activity)) {
                    return;
                }
                mSendLayout.setEnabled(true);
                UIUtil.showToast(activity, UIUtil.getString(R.string.comment_fail));
                RetrofitErrorUtil.handleNetworkFailure(activity);
            }
        });
    }

    private void likeComment(final Comment comment, boolean like) {
        long commentId = comment.getId();
        // True calls the like endpoint and false the dislike one. On success the comment's row
        // shows the new state, and a toast tells it.
        if (like) {
            APIRestClient.getInstance().likeComment(commentId, FeedPageTracker.likeCommentTrackData(this, feedId, feed, comment), new Callback<EmptyDataResponse>() {
                @Override
                public void onResponse(Call<EmptyDataResponse> call, Response<EmptyDataResponse> response) {
                    if (Utility.isActivityGone(FeedDetailActivity.this) || response == null
                            || RetrofitErrorUtil.handleResponseError(activity, response)){
                        return;
                    }
                    // The adapter changes only after the server accepts the request, and it
                    // redraws only if the stored like state really changed.
                    if (adapter.updateCommentLike(comment, true)) {
                        adapter.notifyDataSetChanged();
                    }
                    Toast.makeText(activity, R.string.comment_like_success, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(Call<EmptyDataResponse> call, Throwable t) {
                    if (Utility.isActivityGone(FeedDetailActivity.this)) {
                        return;
                    }
                    RetrofitErrorUtil.handleNetworkFailure(activity);
                }
            });
        } else {
            APIRestClient.getInstance().disLikeComment(commentId, FeedPageTracker.dislikeCommentTrackData(this, feedId, feed, comment), new Callback<EmptyDataResponse>() {
                @Override
                public void onResponse(Call<EmptyDataResponse> call, Response<EmptyDataResponse> response) {
                    if (Utility.isActivityGone(FeedDetailActivity.this) || response == null
                            || RetrofitErrorUtil.handleResponseError(activity, response)){
                        return;
                    }
                    if (adapter.updateCommentLike(comment, false)) {
                        adapter.notifyDataSetChanged();
                    }
                    Toast.makeText(activity, R.string.comment_unlike_success, Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onFailure(Call<EmptyDataResponse> call, Throwable t) {
                    if (Utility.isActivityGone(FeedDetailActivity.this)) {
                        return;
                    }
                    RetrofitErrorUtil.handleNetworkFailure(activity);
                }
            });
        }
    }

    /**
     * Returns every per-feed field to its starting value and empties the adapter, so no comment
     * from the previous feed survives into the next load.
     */
    private void resetState() {
        commentSince = 0;
        loadingComments = false;
        feedId = 0;
        feed = null;
        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * On the viewer's own feed, a two-item menu offers only report, on top_item. On other feeds, a
     * three-item menu offers follow or unfollow and then report. The follow label reflects
     * isFollowing only when logged in. Each tap dismisses the dialog before acting.
     */
    final void showMoreMenu() {
        if(feed == null){
            UIUtil.showToast(this, R.string.illegal_data);
            return;
        }
        boolean myself = feed.isMyself();
        final CustomDialog.Builder builder = CustomDialog.Builder.create(this, myself ? R.layout.two_item_bottom_menu : R.layout.three_item_bottom_menu);
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                builder.dismiss();
                switch (v.getId()) {
                    case R.id.item_cancel:

                        break;
                    case R.id.item_first:
                        if (!KKAccountManager.requireLogin(FeedDetailActivity.this)) {
                            return;
                        }
                        // Passes the opposite of the current follow state, so one item both
                        // follows and unfollows.
                        FeedManager.followUser(activity, !feed.isFollowing(), "FeedPage", feed.getUser(), v, 0, feed);
                        break;
                    case R.id.item_second:
                    case R.id.top_item:
                        CommonUtil.openFeedReport(activity, feed);
                        break;
                }
            }

        };
        builder.setGravity(Gravity.BOTTOM)
                .setWindowAnimations(R.style.slide_bottom_anim)
                .setViewClickListener(R.id.item_cancel, listener);

                if (myself) {
                    builder.setViewText(R.id.top_item, R.string.reporton_title);
                    builder.setViewClickListener(R.id.top_item, listener);
                } else {
                    if (KKAccountManager.isLoggedIn(activity)) {
                        builder.setViewText(R.id.item_first, feed.isFollowing() ? R.string.cancel_subscribe : R.string.subscribe);
                    } else {
                        builder.setViewText(R.id.item_first, R.string.subscribe);
                    }

                    builder.setViewText(R.id.item_second, R.string.reporton_title);
                    builder.setViewClickListener(R.id.item_first, listener);
                    builder.setViewClickListener(R.id.item_second, listener);
                }
        builder.build();
    }

    /**
     * Static so other pages can reuse it. It needs the hosting activity, the topic id and a
     * fragment manager for the delete dialog. Reply opens ComicCommentActivity with the comment
     * and topic id; delete goes through FeedManager.
     */
    public static void showCommentMenu(final Activity context, final long topicId,
                                       final Comment comment, final FragmentManager fm) {
        final CustomDialog.Builder builder = CustomDialog.Builder.create(context, R.layout.three_item_bottom_menu);
                builder.setViewText(R.id.item_first, R.string.reply);
                builder.setViewText(R.id.item_second, R.string.delete);
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                builder.dismiss();
                Intent intent = null;
                switch (v.getId()) {
                    case R.id.item_cancel:

                        break;
                    case R.id.item_first:
                        intent = new Intent(context, ComicCommentActivity.class);
                        intent.putExtra(ComicCommentActivity.INTENT_EXTRA_FEED_COMMENT, comment);
                        intent.putExtra(ComicCommentActivity.INTENT_EXTRA_FEED_ID, topicId);
                        context.startActivity(intent);
                        break;
                    case R.id.item_second:
                        FeedManager.showDeleteCommentDialog(context, topicId, comment, fm, "FeedPage");
                        break;
                }
            }

        };

        builder.setWindowAnimations(R.style.slide_bottom_anim);
        builder.setGravity(Gravity.BOTTOM);
        builder.setViewClickListener(R.id.item_first, listener);
        builder.setViewClickListener(R.id.item_second, listener);
        builder.setViewClickListener(R.id.item_cancel, listener);

        builder.build();
    }


    /**
     * The first scroll of a gesture resets the delta and baseline, so movement from an earlier
     * gesture does not carry over. Only dragging adds to the delta. For example, going from 300 to
     * 340 while dragging adds +40. Fling updates only move the baseline and the timestamp.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        if (firstScroll) {
            scrollDelta = 0;
            previousScrollY = scrollY;
        }
        if (dragging) {
            scrollDelta += scrollY - previousScrollY;
        }
        lastScrollTime = System.currentTimeMillis();
        previousScrollY = scrollY;
        this.scrollY = scrollY;

    }

    /**
     * Every touch down starts a fresh delta, so both paging and the tap test on lift look only at
     * the current gesture.
     */
    @Override
    public void onDownMotionEvent() {
        scrollDelta = 0;
    }


    /**
     * True when layoutManager.findLastVisibleItemPosition() is within two of the item count. With 22 items it is true for
     * a last visible position of 20 or more.
     */
    final boolean isNearEnd() {
        return (layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 2);
    }

    /**
     * True while layoutManager.findLastVisibleItemPosition() is below the last index. With 22 items it is true for positions up to
     * 20.
     */
    private boolean hasMoreItems() {
        return (layoutManager.findLastVisibleItemPosition() < adapter.getItemCount() - 1);
    }

    /**
     * Two checks run one after the other. First, a near-still touch (|delta| at most 1, not at the
     * last item, no scroll in the past 1000 ms) shows a hidden bar, or hides a shown one past
     * scrollY 200. Then an UP state hides the bar unless the end is in view, where it is shown; a
     * DOWN state shows it.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        long currentTime = System.currentTimeMillis();
        long duration = currentTime - lastScrollTime;
        if (!scrollLocked) {
            if (Math.abs(scrollDelta) <= 1 && hasMoreItems() && duration > 1000) {
                if (isActionBarHidden()) {
                    showActionBar();
                } else if (scrollY > 200) {
                    hideActionBar();
                }
            }
            if (scrollState == ScrollState.UP) {
                if (hasMoreItems()) {
                    if (isActionBarShown()) {
                        hideActionBar();
                    }
                } else {
                    if (isActionBarHidden()) {
                        showActionBar();
                    }
                }
            } else if (scrollState == ScrollState.DOWN) {
                if (isActionBarHidden()) {
                    showActionBar();
                }
            }

        }
    }


    /**
     * Shown means a translation of exactly 0. A bar partway through an animation therefore counts
     * as hidden.
     */
    private boolean isActionBarShown() {
        return mActionBar.getTranslationY() == 0;
    }

    private boolean isActionBarHidden() {
        return mActionBar.getTranslationY() != 0;
    }

    /**
     * Hiding moves the bar up by its own height, which places it just above the top edge.
     */
    private void hideActionBar() {
        animateActionBar(-mActionBar.getHeight(), true);
    }

    final void showActionBar() {
        animateActionBar(0, false);
    }

    /**
     * Moves the action bar and divider together to translationY, and fades the divider and bottom
     * bar to 0 when hiding or to 1 when showing. The divider is made visible at the start and gone
     * at the end of a hide. The bar's shadow background is set only when showing.
     */
    private void animateActionBar(float translationY, final boolean hide) {
        float alpha = hide ? 0 : 1;
        ObjectAnimator dividerAlpha = ObjectAnimator.ofFloat(mDividerLine,
                "alpha", alpha);
        ObjectAnimator dividerTranslationY = ObjectAnimator.ofFloat(
                mDividerLine, "translationY", translationY);

        ObjectAnimator translationYAnim = ObjectAnimator.ofFloat(mActionBar,
                "translationY", translationY);

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mBelowLayout,
                "alpha", alpha);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translationYAnim, alphaAnimator, dividerAlpha,
                dividerTranslationY);
        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                mDividerLine.setVisibility(View.VISIBLE);
                mActionBar
                        .setBackgroundResource(!hide ? R.drawable.actionbar_shadow_bg
                                : R.color.transparency);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mDividerLine.setVisibility(hide ? View.GONE
                        : View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        animatorSet.start();
    }
    /**
     * Any FOLLOW_CONFICT event redraws the whole list, without checking which user or feed it
     * concerns.
     */
    private NotifyManager.NotifyListener followNotifyListener = new NotifyManager.NotifyListener() {
        @Override
        public void onNotify(int eventId, NotifyObject notifyObject) {
            if (eventId == NotifyType.FOLLOW_CONFICT) {
                adapter.notifyDataSetChanged();
            }
        }
    };
}
