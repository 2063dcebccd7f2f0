/*
 * Shows one review of a topic: its author, avatar, badge, date, content and like state. Topic,
 * review and list position arrive as extras set by start. parseIntent reads them, then bindData
 * fills the views; the same bindData runs again when an edited review comes back in
 * onActivityResult. The action-bar stub opens an options menu whose items lead to update, delete
 * or report. A notification listener is registered for the activity's lifetime to close the screen
 * when its review is deleted, or when login state changes while the topic is closed.
 */
package com.cyvetec.comic.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvetec.comic.R;
import com.cyvetec.comic.business.review.ReviewManager;
import com.cyvetec.comic.manager.NotifyManager;
import com.cyvetec.comic.manager.NotifyObject;
import com.cyvetec.comic.rest.model.Review;
import com.cyvetec.comic.rest.model.Topic;
import com.cyvetec.comic.rest.model.TopicDetail;
import com.cyvetec.comic.ui.base.GestureBaseActivity;
import com.cyvetec.comic.ui.view.ActionBar;
import com.cyvetec.comic.ui.view.CustomDialog;
import com.cyvetec.comic.ui.view.PageLikeAnimation;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.DateUtil;
import com.cyvetec.comic.util.UIUtil;
import com.makeramen.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;

/**
 * 作品详情页--查看评论
 */
public class ReviewDetailActivity extends GestureBaseActivity
        implements View.OnClickListener {
    @BindView(R.id.toolbar_actionbar)
    ActionBar mActionBar;
    @BindView(R.id.img_user_avatar)
    ImageView mImgUserAvatar;
    @BindView(R.id.tv_user_name)
    TextView mTvUserName;
    @BindView(R.id.user_v_layout)
    ImageView mImgVLayout;
    @BindView(R.id.tv_create_at)
    TextView mTvCreateAt;
    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.img_like_status)
    ImageView mImgLikeStatus;
    @BindView(R.id.tv_like)
    TextView mTvLikeStatus;
    @BindView(R.id.layout_like)
    View mLayoutLike;

    /**
     * Stays 0 when the extra is absent; passed to ReviewManager when the like is toggled.
     */
    int position;
    /**
     * Package-visible so the option listener and the dialog actions can act on the review shown
     * here.
     */
    Review review;
    Topic topic;

    /**
     * Uses topic when it handles a notification, so this listener relies on topic having come from
     * the intent.
     */
    NotifyManager.NotifyListener notifyListener = new NotifyManager.NotifyListener() {
        @Override
        public void onNotify(int type, NotifyObject param) {
            switch (type) {
                case NotifyManager.TYPE_REVIEW_DELETED:
                    Review deleteReview = param.<Review>getArgObject("obj1").get();
                    if (review != null && deleteReview != null &&
                            !CommonUtil.isTopicClosed(topic.getId())) {
                        // Compares ids rather than references, since the notified review is a
                        // separate object.
                        if (review.getReview_id() == deleteReview.getReview_id()) {
                            finish();
                        }
                    }
                    break;
                // Login and logout are treated the same: the screen closes only if the topic is
                // now closed.
                case NotifyManager.TYPE_LOGIN:
                case NotifyManager.TYPE_LOGOUT:
                    if (CommonUtil.isTopicClosed(topic.getId())) {
                        finish();
                    }
                    break;
            }
        }
    };

    /**
     * A null review launches nothing.
     */
    public static void start(Context context, Topic topic, Review review, int position) {
        if (review == null) {
            return;
        }
        Intent intent = new Intent(context, ReviewDetailActivity.class);
        intent.putExtra("INTENT_EXTRA_TOPIC", topic);
        intent.putExtra("INTENT_EXTRA_REVIEW", review);
        intent.putExtra("INTENT_EXTRA_POSITION", position);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_detail);
        ButterKnife.bind(this);
        // Registered before the intent is read; onDestroy removes it after the base class
        // teardown.
        NotifyManager.getInstance().register(notifyListener);
        parseIntent(getIntent());
        bindData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotifyManager.getInstance().unregister(notifyListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A review saved on ReviewEditActivity replaces the one shown.
        if (requestCode == ReviewEditActivity.REQUEST_EDIT_REVIEW && resultCode == RESULT_OK && data != null) {
            Review edited = data.getParcelableExtra("review");
            if (edited != null) {
                review = edited;
                bindData();
            }
        }
    }

    /**
     * Each extra is read only when present. A missing review calls finish, and bindData then does
     * nothing because of its null check.
     */
    private void parseIntent(Intent intent) {
        if (intent != null) {
            if (intent.hasExtra("INTENT_EXTRA_TOPIC")) {
                topic = intent.getParcelableExtra("INTENT_EXTRA_TOPIC");
            }
            if (intent.hasExtra("INTENT_EXTRA_REVIEW")) {
                review = intent.getParcelableExtra("INTENT_EXTRA_REVIEW");
            }
            if (intent.hasExtra("INTENT_EXTRA_POSITION")) {
                position = intent.getIntExtra("INTENT_EXTRA_POSITION", -1);
            }
            if (review == null) {
                finish();
            }
        }
    }
    /**
     * May run more than once. Every text and icon is overwritten, but the avatar is loaded only
     * when a URL exists, so an empty URL leaves the earlier image in place.
     */
    private void bindData() {
        if (review != null) {
            mActionBar.setOnStubViewClickListener(new ReviewDetailStubClickListener(this));
            mTvUserName.setText(review.getUser().getNickname());
            mTvCreateAt.setText(DateUtil.formatDate(review.getCreated_at()));
            mTvContent.setText(review.getContent());
            mImgLikeStatus.setImageResource(review.is_liked() ? R.drawable.ic_review_detail_liked : R.drawable.ic_review_detail_unlike);
            mLayoutLike.setOnClickListener(this);

            if (!TextUtils.isEmpty(review.getUser().getAvatar_url())) {
                Picasso.with(this).load(review.getUser().getAvatar_url())
                        .resize(UIUtil.getDimensionPixelSize(R.dimen.topic_detail_review_author_avatar),
                                UIUtil.getDimensionPixelSize(R.dimen.topic_detail_review_author_avatar))
                        .priority(Picasso.Priority.HIGH)
                        .transform(new RoundedTransformationBuilder()
                                .borderWidthDp(1f)
                                .borderColor(UIUtil.getColor(R.color.color_10000000))
                                .cornerRadius((float) (getResources().getDimensionPixelSize(R.dimen.topic_detail_review_author_avatar) / 2))
                                .oval(false)
                                .build())
                        .into(mImgUserAvatar);
            }
            // Both branches set visibility, so a rebind after an edit clears a badge that no
            // longer applies.
            if (review.getUser().isV()) {
                mImgVLayout.setVisibility(View.VISIBLE);
            } else {
                mImgVLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_like:
                // Like toggling and the view updates are handed to ReviewManager, which receives
                // both drawables, an animation, the topic wrapped as a TopicDetail, and the
                // "ReviewPage" label.
                ReviewManager.toggleReviewLike(this, review, position, new TopicDetail(topic), mLayoutLike, mImgLikeStatus, mTvLikeStatus,
                        R.drawable.ic_review_detail_liked,
                        R.drawable.ic_review_detail_unlike,
                        new PageLikeAnimation(false, 1.2f, 0.8f, 1.0f),
                        1, "ReviewPage");
                break;
        }
    }

    /**
     * The signed-in user's own review gets the three-item menu (update, delete, cancel); any other
     * review gets the two-item menu (report, cancel). Every item shares one
     * ReviewOptionClickListener, which dismisses the menu after handling the tap.
     */
    final void showOptionsDialog() {
        if (review == null) {
            UIUtil.showToast(this, R.string.illegal_data);
            return;
        }
        boolean isMyReview = review.isMyself();
        CustomDialog.Builder builder = CustomDialog.Builder.create(this,
                isMyReview ? R.layout.three_item_bottom_menu : R.layout.two_item_bottom_menu);
        View.OnClickListener click = new ReviewOptionClickListener(this, builder);

        builder.setGravity(Gravity.BOTTOM)
                .setWindowAnimations(R.style.slide_bottom_anim)
                .setViewClickListener(R.id.item_cancel, click);

        if (!isMyReview) {
            builder.setViewText(R.id.top_item, R.string.review_detail_report);
            builder.setViewClickListener(R.id.top_item, click);
        } else {
            builder.setViewText(R.id.item_first, R.string.review_detail_update);
            builder.setViewText(R.id.item_second, R.string.review_detail_delete);
            builder.setViewClickListener(R.id.item_first, click);
            builder.setViewClickListener(R.id.item_second, click);
        }
        builder.build();
    }
}
