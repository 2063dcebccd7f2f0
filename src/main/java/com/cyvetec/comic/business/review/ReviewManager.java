/*
 * Sends a like or unlike request for a review, choosing the direction from the review's current
 * liked flag. Each request carries a tracking payload built from a tracker model that is fetched,
 * filled from the topic and review, serialized and then removed. The shared callback applies the
 * result to the Review object and to the tapped icon and count views. The click view stays
 * disabled from the moment the request is sent until the callback re-enables it.
 */
package com.cyvetec.comic.business.review;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
import com.cyvetec.comic.rest.model.Review;
import com.cyvetec.comic.rest.model.TopicDetail;
import com.cyvetec.comic.ui.view.PageLikeAnimation;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.Utility;
import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.entity.LikeReviewModel;
import com.cyvetec.library.tracker.entity.RemoveLikeReviewModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 点赞和取消点赞的统一处理类
 *
 */
public final class ReviewManager {
    /**
     * 点赞/取消点赞
     *
     * @param review                评论
     * @param orderNumber           评论者楼层
     * @param topicDetail           漫画
     * @param originClickView       点击的view，请求期间禁用点击事件
     * @param originClickImageView  点击的图标
     * @param orignLikeCountTextViw 点赞数textview
     * @param pageLikeAnimation     点赞动画
     * @param pageOut               触发页面
     */
    public static void toggleReviewLike(final Activity context, final Review review, int orderNumber,
                                        final TopicDetail topicDetail, final View originClickView,
                                        final ImageView originClickImageView, final TextView orignLikeCountTextViw,
                                        final int groupPosition, final int selectedPosition,
                                        final PageLikeAnimation pageLikeAnimation, int selectedPageKey, String pageOut) {
        // Disabling first blocks repeated taps from sending overlapping like or unlike requests
        // for the same review.
        originClickView.setEnabled(false);
        // An already liked review sends an unlike request with the remove-like tracking data; any
        // other review sends a like request. The boolean passed to the callback tells it which
        // direction to apply.
        if (review.is_liked()) {
            APIRestClient.getInstance().unLikeReview(review.getReview_id(), buildRemoveLikeTrackData(review, topicDetail, orderNumber, pageOut),
                    createLikeCallback(context, review, originClickView, originClickImageView, orignLikeCountTextViw, groupPosition,
                            selectedPosition, pageLikeAnimation, false, selectedPageKey));
        } else {
            APIRestClient.getInstance().likeReview(review.getReview_id(), buildLikeTrackData(review, topicDetail, orderNumber, pageOut),
                    createLikeCallback(context, review, originClickView, originClickImageView, orignLikeCountTextViw, groupPosition,
                            selectedPosition, pageLikeAnimation, true, selectedPageKey));
        }
    }

    /**
     * Builds one callback for both directions; isLikeAction decides whether the count goes up or
     * down, which icon is shown and whether the animation plays.
     */
    private static Callback<EmptyDataResponse> createLikeCallback(final Activity context, final Review review,
                                                                  final View originClickView, final ImageView originClickImageView, final TextView orignLikeCountTextViw,
                                                                  final int groupPosition, final int selectedPosition, final PageLikeAnimation pageLikeAnimation,
                                                                  final boolean isLikeAction, final int selectedPageKey) {
        return new Callback<EmptyDataResponse>() {
            @Override
            public void onResponse(Call<EmptyDataResponse> call, Response<EmptyDataResponse> response) {
                // If the activity is gone, the callback returns before any view is touched,
                // including the click view, which stays disabled.
                if (Utility.isActivityGone(context)) {
                    return;
                }

                // When the error helper reports that it handled the response, the view is
                // re-enabled and the local review is left unchanged.
                if (RetrofitErrorUtil.handleResponseError(context, response)) {
                    originClickView.setEnabled(true);
                    return;
                }
                if (response.isSuccessful()) {
                    review.setIs_liked(isLikeAction);
                    // The count is adjusted locally instead of being re-read from the server; for
                    // example, liking a review with 4 likes stores 5, and unliking it afterwards
                    // stores 4 again.
                    review.setLikes_count(isLikeAction ? review.getLikes_count() + 1 : review.getLikes_count() - 1);
                    if (isLikeAction) {
                        review.set_liked_count_just_now(1);
                    } else {
                        review.set_liked_count_just_now(0);
                    }
                    originClickImageView.setImageResource(isLikeAction ? R.drawable.icon_v402_like_hot_filled : R.drawable.icon_v402_like_hot);
                    // A count of zero shows the word "赞" instead of the digit 0.
                    orignLikeCountTextViw.setText(review.getLikes_count() == 0 ? "赞" : String.valueOf(review.getLikes_count()));
                    originClickView.setEnabled(true);
                    // The animation plays only on a like, after the icon has switched to the
                    // filled version.
                    if (isLikeAction) {
                        pageLikeAnimation.doLikeAnimation(originClickImageView, groupPosition, selectedPosition);
                    }
                }
            }

            @Override
            public void onFailure(Call<EmptyDataResponse> call, Throwable t) {
                // Network failures shown on a destroyed activity are skipped; otherwise the shared
                // failure handler runs and the view is re-enabled so the user can retry.
                if (Utility.isActivityGone(context)) {
                    return;
                }

                RetrofitErrorUtil.handleRequestFailure(context);

                originClickView.setEnabled(true);

            }
        };
    }

    /**
     * Fills the like-review tracking model from the topic and review, skipping whichever of them
     * is null, and returns the serialized event string sent along with the like request.
     */
    private static String buildLikeTrackData(Review review, TopicDetail topicDetail, int orderNumber, String triggerPage) {
        LikeReviewModel model = (LikeReviewModel) KKTrackAgent.getInstance().getModel(EventType.LikeReview);
        model.TriggerPage = triggerPage;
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
            // The review id is turned into a string by concatenating it with an empty string.
            model.TopicReviewID = "" + review.getReview_id();
            model.ReviewOrderNumber = orderNumber;
            if (review.getUser() != null) {
                model.ReviewUserName = review.getUser().getNickname();
                // A grade of "0" is recorded as "普通"; any other grade is recorded as "作者".
                model.ReviewUserGrade = review.getUser().getGrade().equals("0") ? "普通" : "作者";
            }
            // The like count is read before the server responds, so it is the count before this
            // like.
            model.ReviewLikeNumber = review.getLikes_count();

        }
        // A signed-in user id is preferred; an empty id falls back to the device distinct id,
        // which is also passed separately as the second id.
        String userId = KKAccountManager.getInstance().getSignUserInfo(KKMHApp.getInstance()).getId();
        if (TextUtils.isEmpty(userId)) {
            userId = Client.distinctId;
        }
        String eventData = KKTrackAgent.getInstance().createServerTrackData(model, userId, Client.distinctId);
        // The model is removed once it has been serialized, so the next like event starts from a
        // fresh model instead of reusing these fields.
        KKTrackAgent.getInstance().removeModel(EventType.LikeReview);
        return eventData;
    }

    /**
     * Mirrors buildLikeTrackData field for field, but uses the remove-like event type and model
     * for unlike requests.
     */
    private static String buildRemoveLikeTrackData(Review review, TopicDetail topicDetail, int orderNumber, String triggerPage) {
        RemoveLikeReviewModel model = (RemoveLikeReviewModel) KKTrackAgent.getInstance().getModel(EventType.RemoveLikeReview);
        model.TriggerPage = triggerPage;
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
            model.TopicReviewID = "" + review.getReview_id();
            model.ReviewOrderNumber = orderNumber;
            if (review.getUser() != null) {
                model.ReviewUserName = review.getUser().getNickname();
                model.ReviewUserGrade = review.getUser().getGrade().equals("0") ? "普通" : "作者";
            }
            model.ReviewLikeNumber = review.getLikes_count();
        }
        String userId = KKAccountManager.getInstance().getSignUserInfo(KKMHApp.getInstance()).getId();
        if (TextUtils.isEmpty(userId)) {
            userId = Client.distinctId;
        }
        String eventData = KKTrackAgent.getInstance().createServerTrackData(model, userId, Client.distinctId);
        KKTrackAgent.getInstance().removeModel(EventType.RemoveLikeReview);
        return eventData;
    }
}
