/*
 * Performs feed actions: deleting a comment after a confirm dialog, toggling a like, and following
 * an author. Each action calls APIRestClient with a tracking payload built by FeedPageTracker. The
 * like and follow actions disable the tapped view before the request and enable it again in both
 * success and failure callbacks. They then update the model and views, or broadcast the change
 * through NotifyManager.
 */
package com.cyvetec.comic.business.feed;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.business.tracker.FeedPageTracker;
import com.cyvetec.comic.business.unread.UnReadManager;
import com.cyvetec.comic.manager.NotifyManager;
import com.cyvetec.comic.manager.NotifyObject;
import com.cyvetec.comic.manager.NotifyType;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
import com.cyvetec.comic.rest.model.API.FollowingAuthorResponse;
import com.cyvetec.comic.rest.model.Comment;
import com.cyvetec.comic.rest.model.Feed;
import com.cyvetec.comic.rest.model.User;
import com.cyvetec.comic.ui.fragment.ConfirmDialog;
import com.cyvetec.comic.ui.listener.AlertDialogClickListener;
import com.cyvetec.comic.util.UIUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class FeedManager {
    /**
     * Only the confirm button calls deleteComment, and both buttons dismiss the dialog. The uptime
     * suffix gives each showing its own fragment tag.
     */
    public static void showDeleteCommentDialog(final Activity activity, final long feedId, final Comment comment, FragmentManager fragmentManager, final String source) {
        final ConfirmDialog.Builder builder = ConfirmDialog.Builder.create(fragmentManager);
        builder.setMessage(R.string.confirm_delete).setClickListener(new AlertDialogClickListener() {
            @Override
            public void onConfirm() {
                FeedManager.deleteComment(activity, feedId, comment, source);
                builder.dismiss();
            }

            @Override
            public void onCancel() {
                builder.dismiss();
            }
        }).show("delete_feed_comment_" + SystemClock.uptimeMillis());
    }

    /**
     * One callback serves both like and unlike. isLike selects which flag and icon are applied
     * once the server succeeds.
     */
    private static Callback<EmptyDataResponse> createLikeCallback(final Activity activity,final Feed feed, final View view, final ImageView likeIcon, final TextView likeCount, final boolean isLike, final int listPosition) {
        return new Callback<EmptyDataResponse>() {
            @Override
            public void onResponse(Call<EmptyDataResponse> call, Response<EmptyDataResponse> response) {
                if (activity != null) {
                    // The view is re-enabled before the status check, so a failed HTTP status
                    // still lets the user tap again.
                    view.setEnabled(true);
                    if (response.isSuccessful()) {
                        // Only the flag and the icon change. The count text is refreshed from
                        // feed.getLikeCount(), which this callback does not modify.
                        if (isLike) {
                            feed.setIsLike(true);
                            if (likeCount != null) {
                                likeCount.setText(UIUtil.formatCount(feed.getLikeCount(), true));
                            }
                            if (likeIcon != null) {
                                likeIcon.setImageResource(R.drawable.feed_like_icon);
                            }
                        } else {
                            feed.setIsLike(false);
                            if (likeCount != null) {
                                likeCount.setText(UIUtil.formatCount(feed.getLikeCount(), true));
                            }
                            if (likeIcon != null) {
                                likeIcon.setImageResource(R.drawable.feed_unlike_icon);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<EmptyDataResponse> call, Throwable t) {
                if (activity != null) {
                    view.setEnabled(true);
                }
            }
        };
    }

    /**
     * Disabling the view first blocks a duplicate request while one is pending. The current
     * isLike() value decides the call: a liked feed sends cancelFeedLike and, on success, shows
     * the unlike icon.
     */
    public static void toggleLike(Activity activity,final Feed feed, final View view, final ImageView likeIcon, final TextView likeCount, final int listPosition,final int comicSource) {
        view.setEnabled(false);
        if (feed.isLike()) {
            APIRestClient.getInstance().cancelFeedLike(feed.getId(), FeedPageTracker.buildDislikeFeedTrack(feed,comicSource), createLikeCallback(activity,feed, view, likeIcon, likeCount, false, listPosition));
        } else {
            APIRestClient.getInstance().likeFeed(feed.getId(), FeedPageTracker.buildLikeFeedTrack(feed, comicSource), createLikeCallback(activity,feed, view, likeIcon, likeCount, true, listPosition));
        }
    }

    /**
     * isFallow maps to operation 1 when true and 0 when false. With a null user nothing is sent
     * and the button stays enabled.
     */
    public static void followUser(final Activity activity,final boolean isFallow, final String topic, final User user, final View followButton, final int position, final Feed feed) {
        if (user != null) {
            int operation;
            followButton.setEnabled(false);
            if (isFallow) {
                operation = 1;
            } else {
                operation = 0;
            }
            APIRestClient.getInstance().updateFollowingAuthor(operation, topic, "" + user.getId(), FeedPageTracker.buildFollowTrack(operation, position, user, feed), new Callback<FollowingAuthorResponse>() {
                @Override
                public void onResponse(Call<FollowingAuthorResponse> call, Response<FollowingAuthorResponse> response) {
                    if (activity != null) {
                        followButton.setEnabled(true);
                        // A null body leaves the user model and the button tag unchanged; the
                        // button has already been re-enabled.
                        FollowingAuthorResponse result = response.body();
                        if (result == null) {
                            return;
                        }
                        // The server's following value decides the outcome, not the request. A
                        // value of 1 tags the button 1 but marks the user followed only for a
                        // follow request. Any other value marks the user not followed and tags the
                        // button 0.
                        if (result.getFollowing() == 1) {
                            if (isFallow) {
                                user.setFollow(true);
                                UnReadManager.getInstance().notifyAllListeners();
                            }
                            followButton.setTag(Integer.valueOf(1));
                            return;
                        }
                        user.setFollow(false);
                        followButton.setTag(Integer.valueOf(0));
                    }
                }

                @Override
                public void onFailure(Call<FollowingAuthorResponse> call, Throwable t) {
                    if (activity != null) {
                        followButton.setEnabled(true);
                    }
                }
            });
        }
    }

    /**
     * A deletion that the server took is told to the screens that list the feed's comments.
     */
    static void deleteComment(Activity activity, final long feedId, final Comment comment, String source) {
        // The constant 1 is passed to delComment as is. onFailure is empty, so a failed deletion
        // leaves every list unchanged.
        APIRestClient.getInstance().delComment(comment.getId(), 1, FeedPageTracker.buildDeleteCommentTrack(feedId,source), new Callback<EmptyDataResponse>() {
            @Override
            public void onResponse(Call<EmptyDataResponse> call, Response<EmptyDataResponse> response) {
                if (response.isSuccessful()) {
                    // Listeners receive the feed id under "topicId" and the deleted Comment under
                    // "obj1".
                    NotifyManager.getInstance().sendNotify(NotifyType.FEED_DEL_COMMENT_CHANGE, new NotifyObject().putArg("topicId", feedId).putArg("obj1", comment));
                }
            }

            @Override
            public void onFailure(Call<EmptyDataResponse> call, Throwable t) {
            }
        });
    }

}
