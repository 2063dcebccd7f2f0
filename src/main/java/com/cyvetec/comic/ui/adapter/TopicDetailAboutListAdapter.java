/*
 * Feeds a RecyclerView for a topic's about page. Row 0 shows topic info and an author strip, row 1
 * is the review header with an empty-state label, and every later row is one review. Callers keep
 * the review list in sync through appendReviews, updateReview, removeReview and setReviews, which
 * map review index i to adapter position i + 2 and notify the RecyclerView. Binding a review row
 * near the end asks the listener for another page, and setLoadMoreCursor decides whether the last
 * review shows the no-more label. Clicks on rows open review details, toggle likes or start the
 * review editor, and fill tracking models along the way.
 */
package com.cyvetec.comic.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.account.LoginActivity;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.business.review.ReviewManager;
import com.cyvetec.comic.rest.model.Review;
import com.cyvetec.comic.rest.model.Topic;
import com.cyvetec.comic.rest.model.TopicDetail;
import com.cyvetec.comic.ui.ReviewDetailActivity;
import com.cyvetec.comic.ui.ReviewEditActivity;
import com.cyvetec.comic.ui.TopicDetailActivity;
import com.cyvetec.comic.ui.view.PageLikeAnimation;
import com.cyvetec.comic.ui.view.PageRecyclerView;
import com.cyvetec.comic.util.DateUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.entity.AddReviewModel;
import com.cyvetec.library.tracker.entity.ReadReviewPageModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.makeramen.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.List;

public class TopicDetailAboutListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used to load images and start activities, cast to Activity for the like toggle, and checked
     * against TopicDetailActivity by the author-strip scroll listener.
     */
    Context context;
    private TopicDetail topicDetail;
    /**
     * Review rows follow this list in order at adapter position index + 2. A null list leaves only
     * the two header rows, and appendReviews needs it to be non-null.
     */
    private List<Review> reviews;
    private ReviewRefreshListener refreshListener;
    private int selectedPosition = -1;
    /**
     * Minimum pixel height given to the info row's scroll header on every bind; changed through
     * setHeaderMinHeight.
     */
    private int headerMinHeight = 0;
    /**
     * Paging cursor supplied by the caller. A negative value lets the last review row show the
     * no-more label, and the starting value of 0 keeps that label hidden.
     */
    private long loadMoreCursor = 0;
    /**
     * Pixel size for both dimensions of a review avatar before the rounded transformation is
     * applied.
     */
    private final int avatarSize;
    private Transformation avatarTransformation;

    /**
     * View-type ids chosen by getItemViewType from the position alone: one for position 0, one for
     * position 1, and one for every position from 2 on.
     */
    private static final int TYPE_TOPIC_DETAIL_ABOUT_INFO = 1001;
    private static final int TYPE_TOPIC_DETAIL_REVIEW_HEADER = 1002;
    private static final int TYPE_TOPIC_DETAIL_REVIEW_ITEM = 1003;

    public TopicDetailAboutListAdapter(Context context, TopicDetail detail, List<Review> reviews, ReviewRefreshListener listener) {
        this.context = context;
        this.topicDetail = detail;
        this.reviews = reviews;
        this.refreshListener = listener;
        this.avatarSize = UIUtil.getDimensionPixelSize(R.dimen.topic_detail_review_author_avatar);
        // The corner radius is half the avatar dimension, computed with integer division before
        // the float cast, so a 45 px dimension gives a 22 px radius. With oval(false) this yields
        // a square with fully rounded corners and a 1 dp border.
        this.avatarTransformation = new RoundedTransformationBuilder().borderWidthDp(1f)
                .borderColor(UIUtil.getColor(R.color.color_10000000))
                .cornerRadius((float) (context.getResources().getDimensionPixelSize(R.dimen.topic_detail_review_author_avatar) / 2))
                .oval(false)
                .build();
    }

    /**
     * Only swaps the reference and sends no notification, so rows show the new detail the next
     * time they are bound.
     */
    public void setTopicDetail(TopicDetail topicDetail) {
        this.topicDetail = topicDetail;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type outside the three constants, and getItemViewType never
        // returns such a type.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_TOPIC_DETAIL_ABOUT_INFO:
                viewHolder = new InfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_topic_detail_about_info, parent, false));
                break;
            case TYPE_TOPIC_DETAIL_REVIEW_HEADER:
                viewHolder = new ReviewHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_topic_detail_review_header, parent, false));
                break;
            case TYPE_TOPIC_DETAIL_REVIEW_ITEM:
                viewHolder = new ReviewItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_topic_detail_review_item, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_TOPIC_DETAIL_ABOUT_INFO:
                InfoViewHolder infoViewHolder = (InfoViewHolder) holder;
                // The minimum height is set before measuring so that the measured size includes
                // it.
                infoViewHolder.mScrollHeader.setMinimumHeight(headerMinHeight);
                // A size of 0 with UNSPECIFIED lets the header measure to its own preferred size,
                // free of any parent limit.
                int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                infoViewHolder.mScrollHeader.measure(width, height);

                // While there is no detail, the text views and the author strip keep whatever they
                // last showed.
                if (topicDetail != null) {
                    infoViewHolder.mDetailDescText.setText(topicDetail.getDescription());
                    // The count is formatted with a unit, trimmed and then put into the localized
                    // template.
                    infoViewHolder.mDetailHotCountText.setText(String.format(UIUtil.getString(R.string.topic_detail_about_hot_count), UIUtil.formatCountWithUnit(topicDetail.getViewCount()).trim()));
                    infoViewHolder.mDetailFollowCountText.setText(String.format(UIUtil.getString(R.string.topic_detail_about_follow_count), UIUtil.formatCountWithUnit(topicDetail.getFav_count()).trim()));
                    // A new author adapter is built from the current detail every time this row is
                    // bound.
                    infoViewHolder.mAuthorsRecyclerView.setAdapter(new TopicDetailAuthorsAdapter(context, topicDetail));
                    infoViewHolder.mAuthorsRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                }
                break;
            case TYPE_TOPIC_DETAIL_REVIEW_HEADER:
                ReviewHeaderViewHolder headerViewHolder = (ReviewHeaderViewHolder) holder;
                // The empty-state label shows for both a null and an empty list, and removeReview
                // rebinds this row when the list becomes empty.
                if (reviews != null && reviews.size() > 0) {
                    headerViewHolder.mLayoutReviewEmpty.setVisibility(View.GONE);
                } else {
                    headerViewHolder.mLayoutReviewEmpty.setVisibility(View.VISIBLE);
                }
                break;
            case TYPE_TOPIC_DETAIL_REVIEW_ITEM:
                // For example, with 5 reviews position 4 maps to index 2. A position past the last
                // review yields -3, and the row then binds nothing.
                int reviewPosition = getReviewIndex(position);
                ReviewItemViewHolder itemViewHolder = (ReviewItemViewHolder) holder;
                if (reviews != null && reviewPosition >= 0) {
                    Review review = reviews.get(reviewPosition);
                    itemViewHolder.mTvUserName.setText(review.getUser().getNickname());
                    itemViewHolder.mTvCreateAt.setText(DateUtil.formatDate(review.getCreated_at()));
                    itemViewHolder.mTvLikeCount.setText(UIUtil.formatCountWithUnit(review.getLikes_count()));
                    itemViewHolder.mEtvReviewContent.setText(review.getContent() == null ? "" : review.getContent());
                    // A recycled holder could still show the previous reviewer's picture, so when
                    // there is no URL any pending Picasso load into this view is cancelled and the
                    // image is cleared.
                    if (!TextUtils.isEmpty(review.getUser().getAvatar_url())) {
                        Picasso.with(context).load(review.getUser().getAvatar_url()).resize(avatarSize, avatarSize).priority(Picasso.Priority.HIGH).transform(avatarTransformation).into(itemViewHolder.mImgUserAvatar);
                    } else {
                        Picasso.with(context).cancelRequest(itemViewHolder.mImgUserAvatar);
                        itemViewHolder.mImgUserAvatar.setImageDrawable(null);
                    }
                    if (review.getUser().isV()) {
                        itemViewHolder.mImgVLayout.setVisibility(View.VISIBLE);
                    } else {
                        itemViewHolder.mImgVLayout.setVisibility(View.GONE);
                    }
                    if (review.is_liked()) {
                        itemViewHolder.mImgLikeStatus.setImageResource(R.drawable.ic_topic_detail_review_liked);
                    } else {
                        itemViewHolder.mImgLikeStatus.setImageResource(R.drawable.ic_topic_detail_review_unlike);
                    }
                    // The no-more label appears only on the final review, and only once the cursor
                    // is negative. For example, with 5 reviews position 6 gives index 4, and 4 + 1
                    // == 5.
                    if (getReviewIndex(position) >=0 && loadMoreCursor < 0 && (getReviewIndex(position) + 1) == getReviewCount()) {
                        itemViewHolder.mTvNoMoreReviews.setVisibility(View.VISIBLE);
                    } else {
                        itemViewHolder.mTvNoMoreReviews.setVisibility(View.GONE);
                    }
                    // request the next page a few items before the end of the list
                    if (position == getItemCount() - 4) {
                        // For example, with 10 reviews there are 12 rows, so binding position 8
                        // (review index 6) calls onLoadMore. The call repeats each time that
                        // position is bound again, and the listener must be non-null.
                        refreshListener.onLoadMore();
                    }
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The info row and the review header always come before the reviews, so a null or empty
        // list still gives 2.
        return reviews != null ? 2 + reviews.size() : 2 ;
    }

    private int getReviewCount() {
        return reviews != null ? reviews.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on the position, so both header rows exist even before any review
        // is loaded.
        if (position == 0) {
            return TYPE_TOPIC_DETAIL_ABOUT_INFO;
        } else if (position == 1) {
            return TYPE_TOPIC_DETAIL_REVIEW_HEADER;
        }
        return TYPE_TOPIC_DETAIL_REVIEW_ITEM;
    }

    // Maps an adapter position to a review index, skipping the two header rows; -3 when past the end.
    private int getReviewIndex(int position) {
        position = position - 2;
        // A null or empty list returns the shifted value unchanged. For example, with 5 reviews
        // position 7 gives 5, which is at least 5, so the result is -3. NO_POSITION (-1) also
        // becomes -3, and callers reject negative results.
        if (reviews != null && !reviews.isEmpty() && position >= reviews.size()) {
            position = -3;
        }
        return position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setHeaderMinHeight(float headerMinHeight) {
        // The float is truncated, so 120.9 becomes 120. Every row is then rebound so that row 0
        // picks up the new height.
        this.headerMinHeight = (int) headerMinHeight;
        this.notifyDataSetChanged();
    }

    public void appendReviews(List<Review> updateReviews) {
        // This is the adapter position just after the last review row, and inserting at list index
        // getReviewCount() appends. For example, with 3 reviews, 4 new ones occupy positions 5
        // through 8.
        int position = 2 + this.getReviewCount();
        reviews.addAll(position - 2, updateReviews);
        this.notifyItemRangeInserted(position, updateReviews.size());
    }

    public void updateReview(Review review, boolean multiReview) {
        // Ids of 0 or below are ignored, and only the first review with a matching id is replaced.
        if (review.getReview_id() > 0 && reviews != null) {
            for (int i = 0; i < reviews.size(); i++) {
                Review cache = reviews.get(i);
                if (cache != null && cache.getReview_id() == review.getReview_id()) {
                    reviews.set(i, review);
                    // When multiReview is set, the list changes without any notification, and the
                    // caller must refresh the rows itself.
                    if (!multiReview) {
                        this.notifyItemChanged(i + 2);
                    }
                    break;
                }
            }
        }
    }

    public void removeReview(long reviewId) {
        // Only the first matching review is removed, and its row at index + 2 is reported as
        // removed.
        if (reviewId > 0 && reviews != null) {
            for (int i = 0; i < reviews.size(); i++) {
                Review cache = reviews.get(i);
                if (cache != null && reviewId == cache.getReview_id()) {
                    reviews.remove(i);
                    this.notifyItemRemoved(i + 2);
                    break;
                }
            }
            // Once the list is empty, the header row is rebound so that its empty-state label
            // becomes visible. This check runs even when no review matched.
            if (reviews.size() == 0) {
                this.notifyItemChanged(1);
            }
        }
    }

    public void setReviews(List<Review> updateReviews) {
        // Keeps the caller's list object itself, so later appends and edits change that same list.
        // A null value leaves only the header rows.
        this.reviews = updateReviews;
        this.notifyDataSetChanged();
    }

    /**
     * Sends no notification: the no-more label changes only when the last review row is next
     * bound, for example after an append.
     */
    public void setLoadMoreCursor(long loadMoreCursor) {
        this.loadMoreCursor = loadMoreCursor;
    }

    /**
     * Holder for one review row. Both the like area and the whole row go to onClick, which looks
     * up the review from the current adapter position.
     */
    class ReviewItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.img_user_avatar)
        ImageView mImgUserAvatar;
        @BindView(R.id.user_v_layout)
        ImageView mImgVLayout;
        @BindView(R.id.tv_user_name)
        TextView mTvUserName;
        @BindView(R.id.tv_create_at)
        TextView mTvCreateAt;
        @BindView(R.id.etv_topic_review_content)
        EmojiconTextView mEtvReviewContent;
        @BindView(R.id.img_like_status)
        ImageView mImgLikeStatus;
        @BindView(R.id.tv_like_count)
        TextView mTvLikeCount;
        @BindView(R.id.tv_no_more_reviews)
        TextView mTvNoMoreReviews;
        @BindView(R.id.layout_like)
        View mLayoutLike;
        @BindView(R.id.layout_item_topic_review)
        View mLayout;

        ReviewItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            mLayoutLike.setOnClickListener(this);
            mLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time so the review still matches after insertions or
            // removals have shifted the row. NO_POSITION maps to -3 and is ignored.
            int index = getReviewIndex(getAdapterPosition());
            if (index >= 0 && index < reviews.size()) {
                Review selected = reviews.get(index);
                if (selected != null) {
                    switch (v.getId()) {
                        case R.id.layout_like:
                            // The context must be an Activity or this cast throws. The row's like
                            // views and both drawables are passed so that ReviewManager can update
                            // this row in place, and "TopicPage" names the source page.
                            ReviewManager.toggleReviewLike((Activity) context, selected, index, topicDetail, mLayoutLike, mImgLikeStatus, mTvLikeCount, R.drawable.ic_topic_detail_review_liked, R.drawable.ic_topic_detail_review_unlike, new PageLikeAnimation(false, 1.8f, 0.8f, 1.0f), 0, "TopicPage");
                            break;
                        case R.id.layout_item_topic_review:
                            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                                // The read event is recorded before the detail screen opens, with
                                // the zero-based review index as its order number.
                                trackReadReview(selected, index);
                                ReviewDetailActivity.start(context, new Topic(topicDetail), selected, index);
                            }
                            break;
                    }
                }
            }
        }
    }

    class ReviewHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.btn_review_contribute)
        TextView mBtnReviewContribute;
        @BindView(R.id.layout_review_empty)
        TextView mLayoutReviewEmpty;

        ReviewHeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mBtnReviewContribute.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_review_contribute:
                    // A logged-out user is sent to login instead of the editor, and only the
                    // logged-in path fills the add-review model. topicDetail must be non-null here
                    // because its id is read without a check.
                    if (!KKAccountManager.isLoggedIn(context)) {
                        LoginActivity.start(context);
                    } else {
                        trackAddReview();
                        ReviewEditActivity.start(context, topicDetail.getId());
                    }
                    break;
            }
        }
    }

    /**
     * updateFollowCount lets the host refresh the follow count without rebinding the whole row.
     */
    public class InfoViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.fragment_detail_desc)
        TextView mDetailDescText;
        @BindView(R.id.topic_detail_about_follow_count)
        TextView mDetailFollowCountText;
        @BindView(R.id.topic_detail_about_hot_count)
        TextView mDetailHotCountText;
        @BindView(R.id.recycler_view_authors)
        PageRecyclerView mAuthorsRecyclerView;
        @BindView(R.id.about_comic_layout)
        LinearLayout mAboutComicLayout;
        @BindView(R.id.scroll_header)
        View mScrollHeader;

        InfoViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // While the horizontal author strip is being dragged or is settling, scrolling in the
            // host TopicDetailActivity is switched off, and it is switched back on when the strip
            // is idle. This way one gesture moves only one of them. Any other context is left
            // alone.
            mAuthorsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (context instanceof TopicDetailActivity) {
                        switch (newState) {
                            case RecyclerView.SCROLL_STATE_IDLE:
                                ((TopicDetailActivity) context).setScrollEnabled(true);
                                break;
                            case RecyclerView.SCROLL_STATE_DRAGGING:
                            case RecyclerView.SCROLL_STATE_SETTLING:
                                ((TopicDetailActivity) context).setScrollEnabled(false);
                                break;
                        }
                    }
                }
            });
        }

        public void updateFollowCount(long followCount) {
            // Uses the same template and trimmed unit formatting as onBindViewHolder, so both
            // paths show the count the same way.
            mDetailFollowCountText.setText(String.format(UIUtil.getString(R.string.topic_detail_about_follow_count), UIUtil.formatCountWithUnit(followCount).trim()));
        }

    }

    /**
     * Implemented by the host to fetch the next page of reviews, and called from onBindViewHolder
     * when a row near the end is bound.
     */
    public interface ReviewRefreshListener {
        void onLoadMore();
    }

    private void trackReadReview(Review review, int position) {
        // Fields are written into the model returned by KKTrackAgent, and the event is then sent.
        // Fields whose source is null are skipped and keep whatever value the model already held.
        ReadReviewPageModel model = ((ReadReviewPageModel) KKTrackAgent.getInstance().getModel(EventType.ReadReviewPage));
        if (topicDetail != null) {
            model.TopicID = topicDetail.getId();
            model.TopicName = topicDetail.getTitle();
            if (topicDetail.getUser() != null) {
                model.AuthorID = topicDetail.getUser().getId();
                model.NickName = topicDetail.getUser().getNickname();
            }
            model.IsPaidComic = !topicDetail.is_free();
        }
        if (review != null) {
            model.TopicReviewID = review.getReview_id() + "";
            model.ReviewOrderNumber = position;
            if (review.getUser() != null) {
                model.ReviewUserName = review.getUser().getNickname();
                // A grade of "0" picks the first label and any other grade picks the second; a
                // null grade throws here.
                model.ReviewUserGrade = review.getUser().getGrade().equals("0") ? "普通" : "作者";
            }
            model.ReviewLikeNumber = review.getLikes_count();
        }
        KKTrackAgent.getInstance().track(KKMHApp.getInstance(), EventType.ReadReviewPage);
    }

    private void trackAddReview() {
        // Fills the AddReview model with the topic id, title, author and paid flag; without a
        // topicDetail the model is left unchanged.
        AddReviewModel model = ((AddReviewModel) KKTrackAgent.getInstance().getModel(EventType.AddReview));
        if (topicDetail != null) {
            model.TopicID = topicDetail.getId();
            model.TopicName = topicDetail.getTitle();
            if (topicDetail.getUser() != null) {
                model.AuthorID = topicDetail.getUser().getId();
                model.NickName = topicDetail.getUser().getNickname();
            }
            model.IsPaidComic = !topicDetail.is_free();
        }
    }
}
