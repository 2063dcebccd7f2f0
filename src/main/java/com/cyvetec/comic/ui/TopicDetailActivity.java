/*
 * onCreate seeds a TopicDetail from the intent and records the topic id in a static list of open
 * pages. It then creates or reuses the chapter-list fragment, builds the about adapter and starts
 * two requests: the full detail and the first page of reviews. A detail response replaces the
 * shared TopicDetail and pushes it to the header, the fragment and the adapter. Reviews page
 * forward by the server's since cursor, and a loading flag keeps one page in flight at a time.
 * onDestroy undoes the open-list entry and the review-deleted listener that onCreate set up.
 */
package com.cyvetec.comic.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.manager.NotifyManager;
import com.cyvetec.comic.manager.NotifyObject;
import com.cyvetec.comic.push.KKPushUtil;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
import com.cyvetec.comic.rest.model.API.ReviewListResponse;
import com.cyvetec.comic.rest.model.Review;
import com.cyvetec.comic.rest.model.Topic;
import com.cyvetec.comic.rest.model.TopicDetail;
import com.cyvetec.comic.ui.adapter.TopicDetailAboutListAdapter;
import com.cyvetec.comic.ui.base.GestureBaseActivity;
import com.cyvetec.comic.ui.fragment.TopicDetailListFragment;
import com.cyvetec.comic.ui.view.ActionBar;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.Utility;
import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A topic: cover, title, author and follow button over two tabs, the chapter list
 * (TopicDetailListFragment, tab 0) and the about page (description, authors and reviews, tab 1).
 * Opened with "topic_id" or a parcelled "topic"; "tab_pos" picks the first tab. A page opened from
 * a push brings up the home screen when it closes.
 */
public class TopicDetailActivity extends GestureBaseActivity {

    /**
     * Sent as the page size on every review request, first page and later pages alike.
     */
    private static final int REVIEW_PAGE_SIZE = 20;

    @BindView(R.id.toolbar_actionbar)
    ActionBar mActionBar;
    @BindView(R.id.topic_cover)
    ImageView mCoverView;
    @BindView(R.id.topic_title)
    TextView mTitleText;
    @BindView(R.id.topic_author)
    TextView mAuthorText;
    @BindView(R.id.topic_follow)
    TextView mFollowButton;
    @BindView(R.id.topic_tab_list)
    TextView mListTab;
    @BindView(R.id.topic_tab_about)
    TextView mAboutTab;
    @BindView(R.id.topic_list_container)
    View mListContainer;
    @BindView(R.id.about_recycler_view)
    RecyclerView mAboutRecyclerView;

    /**
     * The topics whose page is open, for CommonUtil.isTopicClosed.
     */
    static final List<Long> openTopicIds = new ArrayList<Long>();

    /**
     * Taken from the parcelled topic when present, else from the "topic_id" extra, and 0 when
     * neither is given.
     */
    long topicId;
    /**
     * Starts as a model built from the intent and is replaced wholesale when loadDetail succeeds;
     * the fragment and adapter are then handed the new object.
     */
    TopicDetail topicDetail;
    TopicDetailListFragment listFragment;
    TopicDetailAboutListAdapter aboutAdapter;
    /**
     * Next page of reviews; 0 or less when there is none.
     */
    long reviewSince = 0L;
    /**
     * Set before each review request and cleared in both callbacks, so onLoadMore cannot start a
     * second page while one is pending.
     */
    boolean reviewsLoading = false;
    /**
     * Cleared while the about page's author strip is dragged sideways, so the swipe-back gesture
     * does not take that touch.
     */
    boolean scrollEnabled = true;
    /**
     * A review deleted on ReviewDetailActivity leaves the about page's list.
     */
    final NotifyManager.NotifyListener reviewDeletedListener = new NotifyManager.NotifyListener() {
        @Override
        public void onNotify(int type, NotifyObject param) {
            if (type == NotifyManager.TYPE_REVIEW_DELETED) {
                // Uses aboutAdapter, which is why onCreate registers this listener only after the
                // adapter exists; the deleted review's id is read from the "obj1" argument.
                aboutAdapter.removeReview(param.<Review>getArgObject("obj1").get().getReview_id());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        Topic topic = intent.getParcelableExtra("topic");
        // A parcelled topic lets the header show title and cover at once, before the detail
        // request returns.
        topicDetail = topic != null ? new TopicDetail(topic) : new TopicDetail();
        topicId = topic != null ? topic.getId() : intent.getLongExtra("topic_id", 0L);
        topicDetail.setId(topicId);
        // This is a list, not a set: two pages for the same topic add the id twice. Each onDestroy
        // removes one occurrence, so isTopicOpen stays true until both pages close.
        openTopicIds.add(topicId);

        // After recreation the fragment manager restores the fragment under its tag; reusing it
        // avoids stacking a second copy into the container.
        listFragment = (TopicDetailListFragment) getSupportFragmentManager().findFragmentByTag(TopicDetailListFragment.TAG);
        if (listFragment == null) {
            listFragment = TopicDetailListFragment.newInstance();
            listFragment.setTopicDetail(topicDetail);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.topic_list_container, listFragment, TopicDetailListFragment.TAG).commit();
        }
        aboutAdapter = new TopicDetailAboutListAdapter(this, topicDetail, new ArrayList<Review>(),
                new TopicDetailAboutListAdapter.ReviewRefreshListener() {
                    @Override
                    public void onLoadMore() {
                        // A since value of 0 or less means the server reported no further page.
                        if (!reviewsLoading && reviewSince > 0) {
                            loadReviews(reviewSince);
                        }
                    }
                });
        mAboutRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAboutRecyclerView.setAdapter(aboutAdapter);

        View.OnClickListener tabClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any view other than the about tab maps to the list tab.
                selectTab(v == mAboutTab ? 1 : 0);
            }
        };
        mListTab.setOnClickListener(tabClick);
        mAboutTab.setOnClickListener(tabClick);
        mFollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavourite();
            }
        });
        NotifyManager.getInstance().register(reviewDeletedListener);
        // Any "tab_pos" other than 1 falls back to the list tab; for example, 2 opens tab 0.
        selectTab(intent.getIntExtra("tab_pos", 0) == 1 ? 1 : 0);
        bindHeader();
        // The opener filled the model (trigger page, position); this page sends it.
        KKTrackAgent.getInstance().track(this, EventType.ReadTopic);
        loadDetail();
        // Cursor 0 marks the first page, which replaces the adapter's reviews instead of appending
        // to them.
        loadReviews(0L);
    }

    public static boolean isTopicOpen(long topicId) {
        return openTopicIds.contains(topicId);
    }

    @Override
    protected void onDestroy() {
        // Long boxing selects List.remove(Object), which removes one matching id rather than
        // treating the value as an index.
        openTopicIds.remove(topicId);
        NotifyManager.getInstance().unregister(reviewDeletedListener);
        KKPushUtil.handlePushIntent(this, getIntent());
        super.onDestroy();
    }

    /**
     * Only 0 and 1 are handled; any other value would deselect both tabs and hide both pages.
     */
    final void selectTab(int tab) {
        mListTab.setSelected(tab == 0);
        mAboutTab.setSelected(tab == 1);
        mListContainer.setVisibility(tab == 0 ? View.VISIBLE : View.GONE);
        mAboutRecyclerView.setVisibility(tab == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * The about page's author strip turns this off while it is dragged.
     */
    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    @Override
    protected boolean isTouchAllowed(MotionEvent event) {
        // The gesture base class asks this before it handles a touch, so a cleared flag suspends
        // swipe-back.
        return scrollEnabled;
    }

    final void bindHeader() {
        mTitleText.setText(topicDetail.getTitle());
        // The action bar gets "" for a null title, while mTitleText is given the null directly.
        mActionBar.setTitle(topicDetail.getTitle() == null ? "" : topicDetail.getTitle());
        mAuthorText.setText(topicDetail.getUser() == null ? "" : topicDetail.getUser().getNickname());
        if (!TextUtils.isEmpty(topicDetail.getCover_image_url())) {
            Picasso.with(this).load(topicDetail.getCover_image_url())
                    .placeholder(R.drawable.ic_common_placeholder_l).into(mCoverView);
        }
        // Label and selected state both follow is_favourite, so bindHeader must run again after
        // the flag changes.
        mFollowButton.setText(topicDetail.is_favourite() ? R.string.cancel_subscribe : R.string.subscribe);
        mFollowButton.setSelected(topicDetail.is_favourite());
    }

    final void loadDetail() {
        APIRestClient.getInstance().getTopicDetail(topicId, 0, 0, "", new Callback<TopicDetail>() {
            @Override
            public void onResponse(Call<TopicDetail> call, Response<TopicDetail> response) {
                // The response can arrive after the activity has finished; views and the fragment
                // are left alone then.
                if (Utility.isActivityGone(TopicDetailActivity.this) || response == null) {
                    return;
                }
                // A true result means the error was already handled, so the old model stays in
                // place.
                if (RetrofitErrorUtil.handleResponseError(TopicDetailActivity.this, response) || response.body() == null) {
                    return;
                }
                topicDetail = response.body();
                bindHeader();
                listFragment.updateTopicDetail(topicDetail);
                aboutAdapter.setTopicDetail(topicDetail);
                // setTopicDetail alone does not redraw; the full refresh rebinds the description
                // and author rows.
                aboutAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<TopicDetail> call, Throwable t) {
                if (!Utility.isActivityGone(TopicDetailActivity.this)) {
                    RetrofitErrorUtil.handleFailure(TopicDetailActivity.this);
                }
            }
        });
    }

    final void loadReviews(final long cursor) {
        // Set synchronously, before the request is queued, so an immediate second onLoadMore is
        // refused.
        reviewsLoading = true;
        APIRestClient.getInstance().getTopicReviews(topicId, cursor, REVIEW_PAGE_SIZE, new Callback<ReviewListResponse>() {
            @Override
            public void onResponse(Call<ReviewListResponse> call, Response<ReviewListResponse> response) {
                // Cleared ahead of the gone check so the flag is reset however the response ends.
                reviewsLoading = false;
                if (Utility.isActivityGone(TopicDetailActivity.this) || response == null) {
                    return;
                }
                ReviewListResponse body = response.body();
                if (RetrofitErrorUtil.handleResponseError(TopicDetailActivity.this, response) || body == null) {
                    return;
                }
                // Stored even when the page is empty; a since of 0 stops further onLoadMore calls.
                reviewSince = body.getSince();
                aboutAdapter.setLoadMoreCursor(reviewSince);
                List<Review> reviews = new ArrayList<>();
                if (body.getReviews() != null) {
                    reviews.addAll(body.getReviews());
                }
                // onActivityResult also requests cursor 0, so a review edit replaces the list
                // rather than appending duplicates.
                if (cursor == 0) {
                    aboutAdapter.setReviews(reviews);
                } else {
                    aboutAdapter.appendReviews(reviews);
                }
            }

            @Override
            public void onFailure(Call<ReviewListResponse> call, Throwable t) {
                reviewsLoading = false;
                if (!Utility.isActivityGone(TopicDetailActivity.this)) {
                    RetrofitErrorUtil.handleFailure(TopicDetailActivity.this);
                }
            }
        });
    }

    final void toggleFavourite() {
        // When the account check fails, nothing is sent and the button stays enabled.
        if (!KKAccountManager.requireLogin(this)) {
            return;
        }
        // The target state is the inverse of the current one; for example, a followed topic gives
        // false, which calls delFavTopic.
        final boolean favourite = !topicDetail.is_favourite();
        // Disabled until a callback runs, which blocks a second toggle while the request is in
        // flight.
        mFollowButton.setEnabled(false);
        Callback<EmptyDataResponse> callback = new Callback<EmptyDataResponse>() {
            @Override
            public void onResponse(Call<EmptyDataResponse> call, Response<EmptyDataResponse> response) {
                // If the page is gone the button is left disabled, since its view no longer
                // matters.
                if (Utility.isActivityGone(TopicDetailActivity.this)) {
                    return;
                }
                mFollowButton.setEnabled(true);
                // On a null or error response a failure toast is shown and the model keeps its old
                // follow state.
                if (response == null || RetrofitErrorUtil.handleResponseError(TopicDetailActivity.this, response)) {
                    UIUtil.showToast(TopicDetailActivity.this, favourite ? R.string.subscribe_failure : R.string.unsubscribe_failure);
                    return;
                }
                topicDetail.setIs_favourite(favourite);
                // The count is floored at 0; for example, unfollowing at count 0 gives max(0, -1)
                // = 0.
                topicDetail.setFav_count(Math.max(0, topicDetail.getFav_count() + (favourite ? 1 : -1)));
                bindHeader();
                UIUtil.showToast(TopicDetailActivity.this, favourite ? R.string.subscribe_success : R.string.unsubscribe_success);
            }

            @Override
            public void onFailure(Call<EmptyDataResponse> call, Throwable t) {
                if (Utility.isActivityGone(TopicDetailActivity.this)) {
                    return;
                }
                mFollowButton.setEnabled(true);
                RetrofitErrorUtil.handleFailure(TopicDetailActivity.this);
            }
        };
        if (favourite) {
            APIRestClient.getInstance().addFavTopic(topicId, "", callback);
        } else {
            APIRestClient.getInstance().delFavTopic(topicId, "", callback);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A review written or edited on ReviewEditActivity reloads the reviews.
        if (requestCode == ReviewEditActivity.REQUEST_EDIT_REVIEW && resultCode == RESULT_OK) {
            loadReviews(0L);
        }
    }
}
