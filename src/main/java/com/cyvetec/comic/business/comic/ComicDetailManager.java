/*
 * Static helpers for a comic detail screen. They confirm and delete comments, toggle a topic
 * subscription, show a follow-guide toast, store and upload reading progress, and prefetch a free
 * comic's images. Each network call goes through APIRestClient with a Retrofit callback. Most
 * callbacks first check whether the activity is gone, then pass errors to RetrofitErrorUtil, then
 * show a toast and broadcast through NotifyManager. Reading progress is inserted on
 * DatabaseExecutor, then uploaded in a batch. The static preloadCancelled flag links preloadComic
 * and cancelPreload.
 */
package com.cyvetec.comic.business.comic;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.business.tracker.ComicPageTracker;
import com.cyvetec.comic.db.DatabaseExecutor;
import com.cyvetec.comic.db.model.ComicReadModel;
import com.cyvetec.comic.manager.NotifyManager;
import com.cyvetec.comic.manager.NotifyObject;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.API.ComicDetailResponse;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
import com.cyvetec.comic.rest.model.Comment;
import com.cyvetec.comic.ui.adapter.ComicDetailAdapter;
import com.cyvetec.comic.ui.fragment.ConfirmDialog;
import com.cyvetec.comic.ui.listener.AlertDialogClickListener;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.ThreadPoolUtils;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.Utility;
import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.entity.FavGuidePopupModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.cyvetec.library.ui.view.toast.SmartToast;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Final and made only of static members, so it holds no per-screen state apart from the preload
 * flag.
 */
public final class ComicDetailManager {
    public static void showDeleteCommentDialog(final Activity activity,
                                         final long comicId,
                                         final Comment comment,
                                         FragmentManager fm,
                                         final String way) {
        // The dialog is shown under a tag built from SystemClock.uptimeMillis(), so each call gets
        // its own fragment tag. Confirm starts deleteComment with the comment's id and then
        // dismisses the dialog; cancel only dismisses it. The comment must be non-null by the time
        // confirm is pressed.
        final ConfirmDialog.Builder builder = ConfirmDialog.Builder.create(fm);
        builder.setTitle(R.string.confirm_delete).setClickListener(new AlertDialogClickListener() {
            @Override
            public void onConfirm() {
                deleteComment(activity, comicId, comment.getId(), way);
                builder.dismiss();
            }

            @Override
            public void onCancel() {
                builder.dismiss();
            }
        }).show("delete_comic_comment_" + SystemClock.uptimeMillis());
    }

    /**
     * Shows a bottom-centred toast whose button records a tracking event and subscribes to the
     * comic's topic. A null response is allowed: the event is then sent with only TriggerPage set,
     * and no subscription is made.
     */
    public static void showFollowGuideToast(final Activity activity, final ComicDetailResponse response) {
        final SmartToast toast = new SmartToast(activity, R.layout.follow_toast_layout, "showTopicSubscribeToast");
        toast.setMode(1);
        toast.setWidth(UIUtil.getDimensionPixelSize(R.dimen.dimens_300dp));
        toast.setHeight(UIUtil.getDimensionPixelSize(R.dimen.dimens_70dp));
        toast.setSideMargin(UIUtil.getDimensionPixelSize(R.dimen.dimens_20dp));
        toast.setVerticalMargin(UIUtil.getDimensionPixelSize(R.dimen.dimens_60dp));
        // Duration is in milliseconds: 5 * 1000 = 5000, so the toast stays for five seconds.
        toast.setDuration(5 * 1000);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

        toast.findView(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast assumes the tracker stores a FavGuidePopupModel for this event type.
                // Fields are filled on the shared model before track() sends it, and the topic and
                // author fields are skipped when their parent object is null.
                FavGuidePopupModel favGuidePopupModel = (FavGuidePopupModel)KKTrackAgent.getInstance()
                        .getModel(EventType.FavGuidePopup);
                favGuidePopupModel.TriggerPage = "FavGuide";
                if (response != null) {
                    favGuidePopupModel.ComicID= response.getId();
                    favGuidePopupModel.ComicName= response.getTitle();
                    favGuidePopupModel.TopicID= response.getTopicId();
                    favGuidePopupModel.ComicOrderNumber = response.getSerial_no();
                    if (response.getTopic() != null) {
                        favGuidePopupModel.TopicName = response.getTopic().getTitle();
                        if (response.getTopic().getUser() != null) {
                            favGuidePopupModel.AuthorID = response.getTopic().getUser().getId();
                            favGuidePopupModel.NickName = response.getTopic().getUser().getNickname();
                        }
                    }
                }
                KKTrackAgent.getInstance().track(activity, EventType.FavGuidePopup);

                // A null listener is passed, so success gives only the toast and the notification,
                // with no adapter update.
                if (response != null && response .getTopicId() > 0)
                    subscribeTopic(activity, response, null);

                // The toast is hidden on every click, even when no subscription is made.
                toast.hide();
            }
        });

        toast.show();

    }

    /**
     * Returns early when redirectToLogin reports it sent the user to log in. A null response gives
     * topicId -1, so nothing happens. Otherwise the current is_favourite flag picks the opposite
     * action. This assumes getTopic() is non-null whenever the topic id is positive.
     */
    public static void toggleFavourite(Activity activity, ComicDetailResponse response,
                                       ComicDetailAdapter.OnFavBtnClickListener onFavBtnClickListener) {
        if (KKAccountManager.redirectToLogin(activity)) {
            return;
        }
        long topicId = response != null ? response.getTopicId() : -1;
        if (topicId > 0) {
            if (response.getTopic().is_favourite()) {
                unsubscribeTopic(activity, response, onFavBtnClickListener);
            } else {
                subscribeTopic(activity, response, onFavBtnClickListener);
            }
        }
    }

    static void subscribeTopic(final Activity activity, final ComicDetailResponse response,
                               final ComicDetailAdapter.OnFavBtnClickListener onFavBtnClickListener) {
        // The id is read before the call because the callback's own parameter, also named
        // response, hides the outer response inside onResponse.
        final long topicId = response.getTopicId();
        // trackFavTopic builds its tracking data from the response before the request is sent.
        APIRestClient.getInstance().addFavTopic(topicId, ComicPageTracker.trackFavTopic(response), new Callback<EmptyDataResponse>() {
            @Override
            public void onResponse(Call<EmptyDataResponse> call, Response<EmptyDataResponse> response) {
                if (!Utility.isActivityGone(activity)) {
                    // When handleResponseError returns true the response counts as an error, and
                    // no listener call, toast or notification follows.
                    if (response == null || RetrofitErrorUtil.handleResponseError(activity, response)) {
                        return;
                    }

                    if (onFavBtnClickListener != null) {
                        onFavBtnClickListener.onFavChanged(true);
                    }
                    UIUtil.showToast(activity, UIUtil.getString(R.string.subscribe_success));
                    // The fav flag is true here and false in unsubscribeTopic, with the topic id
                    // alongside.
                    NotifyManager.getInstance().sendNotify(5,
                            new NotifyObject().putArg("topicId", topicId).putArg("fav", true));
                }
            }

            @Override
            public void onFailure(Call<EmptyDataResponse> call, Throwable t) {
                if (Utility.isActivityGone(activity)) {
                    return;
                }
                UIUtil.showToast(activity, UIUtil.getString(R.string.subscribe_failure));
                RetrofitErrorUtil.handleFailure(activity);
            }
        });
    }

    /**
     * Mirror of subscribeTopic: it reports false to the listener and sends the same notification
     * id with fav set to false.
     */
    private static void unsubscribeTopic(final Activity activity, final ComicDetailResponse response,
                                         final ComicDetailAdapter.OnFavBtnClickListener onFavBtnClickListener) {
        // Captured for the same reason as in subscribeTopic: the callback parameter hides the
        // outer response.
        final long topicId = response.getTopicId();
        APIRestClient.getInstance().delFavTopic(topicId, ComicPageTracker.trackRemoveFavTopic(activity, response),
                new Callback<EmptyDataResponse>() {
                    @Override
                    public void onResponse(Call<EmptyDataResponse> call, Response<EmptyDataResponse> response) {
                        if (Utility.isActivityGone(activity)) {
                            return;
                        }
                        if (response == null || RetrofitErrorUtil.handleResponseError(activity, response)) {
                            return;
                        }

                        if (onFavBtnClickListener != null) {
                            onFavBtnClickListener.onFavChanged(false);
                        }
                        UIUtil.showToast(activity, UIUtil.getString(R.string.cancel_subscribe_success));
                        NotifyManager.getInstance().sendNotify(5,
                                new NotifyObject().putArg("topicId", topicId).putArg("fav", false));
                    }

                    @Override
                    public void onFailure(Call<EmptyDataResponse> call, Throwable t) {
                        if (Utility.isActivityGone(activity)) {
                            return;
                        }
                        RetrofitErrorUtil.handleFailure(activity);
                        UIUtil.showToast(activity, UIUtil.getString(R.string.cancel_subscribe_failure));
                    }
                });
    }

    /**
     * The notification carries the comic id under the "topicId" key and the deleted comment id
     * under "obj1". A gone activity suppresses both the toast and the notification, even after a
     * successful delete.
     */
    static void deleteComment(final Activity activity, final long comicId, final long commentId, String way) {
        APIRestClient.getInstance().delComment(commentId, 0,
                ComicPageTracker.trackRemoveComment(comicId, way),
                new Callback<EmptyDataResponse>() {
                    @Override
                    public void onResponse(Call<EmptyDataResponse> call, Response<EmptyDataResponse> response) {
                        if (Utility.isActivityGone(activity)) {
                            return;
                        }
                        if (response == null || RetrofitErrorUtil.handleResponseError(activity, response)) {
                            return;
                        }
                        UIUtil.showToast(activity, UIUtil.getString(R.string.fav_delete_sucess));
                        NotifyManager.getInstance().sendNotify(7, new NotifyObject().putArg("topicId", comicId).putArg("obj1", commentId));
                    }

                    @Override
                    public void onFailure(Call<EmptyDataResponse> call, Throwable t) {
                        if (Utility.isActivityGone(activity)) {
                            return;
                        }
                        UIUtil.showToast(activity, UIUtil.getString(R.string.delete_fail));
                        RetrofitErrorUtil.handleFailure(activity);
                    }
                });
    }

    /**
     * Inserts one record on the database executor and only then posts an upload to the main
     * thread. Every save therefore triggers an upload of all pending rows, including rows left by
     * earlier failed uploads.
     */
    public static void saveReadRecord(final long comicId, final int readCount, final int totalCount) {
        DatabaseExecutor.executeRunnable(new Runnable() {
            @Override
            public void run() {
                ComicReadModel readModel = new ComicReadModel();
                readModel.setComicId(comicId);
                readModel.setReadCount(readCount);
                readModel.setTotalCount(totalCount);
                ComicReadModel.insert(readModel);

                ThreadPoolUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // uploadReadRecords hands its work to ThreadPoolUtils.executeSingle, so
                        // this main-thread call does not run the query or the network request
                        // itself.
                        uploadReadRecords();
                    }
                });
            }
        });
    }

    public static void uploadReadRecords() {
        ThreadPoolUtils.executeSingle(new Runnable() {
            @Override
            public void run() {
                // Reads every stored record, not only the one just saved. This is how rows from
                // failed uploads are retried.
                List<ComicReadModel> readModels = ComicReadModel.queryAll();
                if (!Utility.isEmpty(readModels)) {
                    // Uploaded records are removed locally only when the upload succeeded
                    if (!RetrofitErrorUtil.hasError(APIRestClient.getInstance().uploadComicRead(readModels))) {
                        // Deletes only the rows in this queried list, so rows inserted after the
                        // query stay for the next upload.
                        ComicReadModel.deleteByIds(readModels);
                    }
                }
            }
        });
    }

    // Set by cancelPreload(); checked when the preload response arrives
    private static boolean preloadCancelled = false;

    /**
     * Returns without any callback when the context is null or the id or the count is not
     * positive. Resetting the shared flag means a new preload also re-enables any earlier request
     * still in flight.
     */
    public static void preloadComic(final Context context, final long comicId, final int maxNum, final ComicPreLoadCallBack callBack) {
        if (context == null || comicId <= 0 || maxNum <= 0) {
            return;
        }

        preloadCancelled = false;

        // Images are decoded to the screen width; with Picasso, a target height of 0 keeps the
        // aspect ratio.
        final int imageWidth = context.getResources().getDisplayMetrics().widthPixels;

        APIRestClient.getInstance().getComicDetail(comicId, "", new Callback<ComicDetailResponse>() {
            @Override
            public void onResponse(Call<ComicDetailResponse> call, Response<ComicDetailResponse> response) {
                // A cancelled preload ends here without calling either callback method.
                if (preloadCancelled) {
                    preloadCancelled = true;
                    return;
                }

                if (context instanceof Activity && Utility.isActivityGone((Activity) context)) {
                    return;
                }

                // A not-found code ends quietly. Other error responses fall through and usually
                // stop at the null body check.
                if (response == null || response.code() == RetrofitErrorUtil.IERROR_TYPE.ERROR_NOT_FOUND.code) {
                    return;
                }

                ComicDetailResponse comicDetailResponse = response.body();
                if (comicDetailResponse == null || comicDetailResponse.getImages() == null) {
                    return;
                }
                // Only free comics are prefetched, and non-free ones end without a callback.
                if (!comicDetailResponse.isFree()) {
                    return;
                }
                // Takes the smaller of the image count and maxNum. For example, with 12 images and
                // maxNum 5, indices 0 to 4 are fetched.
                int imageSize = comicDetailResponse.getImageSize() < maxNum ? comicDetailResponse.getImageSize() : maxNum;
                String url;
                for (int i = 0; i < imageSize; i++) {
                    url = comicDetailResponse.getImage(i);
                    if (TextUtils.isEmpty(url)) {
                        continue;
                    }
                    // fetch() only warms Picasso's cache with no target view, and empty URLs are
                    // skipped.
                    Picasso.with(context).load(url).resize(imageWidth, 0).fetch();
                }
                // Success is reported once the fetches are queued, not when they finish
                // downloading.
                if (callBack != null) {
                    callBack.onPreLoadSuccess(comicDetailResponse);
                }
            }

            @Override
            public void onFailure(Call<ComicDetailResponse> call, Throwable t) {
                // Unlike onResponse, this ignores both the cancel flag and the activity state.
                if (callBack != null) {
                    callBack.onPreLoadFailed();
                }
            }
        });
    }

    /**
     * Only suppresses handling of the response; the request itself is not cancelled.
     */
    public static void cancelPreload() {
        preloadCancelled = true;
    }

    /**
     * Receives the preload outcome on Retrofit's callback thread. Several early exits call neither
     * method.
     */
    public interface ComicPreLoadCallBack {
        void onPreLoadSuccess(ComicDetailResponse responseData);

        void onPreLoadFailed();
    }
}
