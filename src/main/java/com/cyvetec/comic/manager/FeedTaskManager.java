/*
 * Publishes queued feeds one at a time through a message-driven pipeline that runs on a single
 * worker HandlerThread. A newly started worker saves the feed, fetches an upload token and image
 * base, uploads each pending image of the first queued feed and then submits that feed. After a
 * successful submit it deletes the feed and goes on to the next queued one, and it stops once the
 * queue is empty. Network callbacks arrive on other threads and post the next step back to the
 * worker handler. Results reach listeners, held by weak reference, on the main thread. Any failure
 * stops the worker and reports TASK_RESULT_FAIL_KEY.
 */
package com.cyvetec.comic.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.db.model.FeedModel;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.API.AddFeedResponse;
import com.cyvetec.comic.rest.model.API.QiniuKeyResponse;
import com.cyvetec.comic.util.Algorithms;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.rest.BaseRestClient;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UpCompletionHandler;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class FeedTaskManager {
    public final static String TASK_RESULT_FAIL_KEY = "TASK_RESULT_FAIL_KEY";

    public interface TaskListener {
        /**
         * @param identity 如果是失败，为固定值[TASK_RESULT_FAIL_KEY]，否则，为[identity]
         */
        public void onTaskResult(String identity, boolean success, String message);
    }
    static final String logTag = FeedTaskManager.class.getSimpleName();
    /**
     * Feeds waiting to be published, with the one being worked on at index 0. Only a successful
     * submit removes an entry, so after a failure the failed feed is still first when the next
     * addFeed restarts the worker.
     */
    private final List<FeedModel> pendingFeeds = Collections.synchronizedList(new ArrayList<FeedModel>());

    private static final class SingletonHolder {
        /**
         * Built when getInstance first loads this holder class, which the JVM does once, so no
         * explicit locking is needed.
         */
        private static final FeedTaskManager INSTANCE = new FeedTaskManager();
    }
    private FeedTaskManager() {
        uploadManager = createUploadManager();
    }

    /**
     * Uploads go to the storage's own hosts, or to the server setting's host when it is given.
     */
    public static UploadManager createUploadManager() {
        String server = BaseRestClient.server(null);
        // With no configured server, the upload library's default hosts are used. Otherwise that
        // one address serves as both the main and the backup host of a fixed zone.
        if (server == null) {
            return new UploadManager();
        }
        ServiceAddress address = new ServiceAddress(server);
        return new UploadManager(new Configuration.Builder().zone(new FixedZone(address, address)).build());
    }
    public static FeedTaskManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private HandlerThread handlerThread;
    /**
     * Called only from the synchronized addFeed. The handler is built on the worker's looper, so
     * every TaskHandler message runs on that one thread in the order it was sent.
     */
    private void ensureWorkerThread() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("FeedTaskManagerThread");
            handlerThread.start();
        }
        if (taskHandler == null) {
            taskHandler = new TaskHandler(handlerThread.getLooper());
        }
    }
    private synchronized void stopWorkerThread() {
        if (handlerThread != null) {
            // quit stops the looper and drops any queued messages. Clearing both fields makes
            // network callbacks that arrive later find a null handler and send nothing.
            handlerThread.quit();
            handlerThread = null;
        }
        if (taskHandler != null) {
            taskHandler = null;
        }
    }

    /**
     * 添加一个Feed来执行
     * @param feedModel 待添加的Feed
     */
    @SuppressWarnings("unused")
    public synchronized void addFeed(FeedModel feedModel) {
        if (feedModel != null) {
            // A matching feed, found by FeedModel.equals, is replaced where it stands and keeps
            // its place in the queue instead of being added twice.
            int idx = pendingFeeds.indexOf(feedModel);
            if (idx >= 0) {
                pendingFeeds.set(idx, feedModel);
            } else {
                pendingFeeds.add(feedModel);
            }
            // Only a newly started worker begins the pipeline; a running one reaches this feed
            // after the current one.
            boolean idle = handlerThread == null;
            ensureWorkerThread();
            // SAVE_FEED saves the feed carried in the message.
            taskHandler.obtainMessage(TASK_MSG_SAVE_FEED, idle ? 1 : 0, 0, feedModel).sendToTarget();
        }
    }

    /**
     * Weak references mean a registered listener can still be garbage-collected. The copy-on-write
     * set lets the main thread iterate it while listeners are added or removed.
     */
    CopyOnWriteArraySet<WeakReference<TaskListener>> taskListeners;
    @SuppressWarnings("unused")
    public synchronized void addTaskListener(TaskListener listener) {
        if (listener != null) {
            if (taskListeners == null) {
                taskListeners = new CopyOnWriteArraySet<WeakReference<TaskListener>>();
            }
            taskListeners.add(new WeakReference<TaskListener>(listener));
        }
    }

    @SuppressWarnings("unused")
    public synchronized void removeTaskListener(TaskListener listener) {
        if (listener != null) {
            Algorithms.removeWeakReference(taskListeners, listener);
        }
    }

    private FeedModel peekFirstFeed() {
        return pendingFeeds.size() > 0 ? pendingFeeds.get(0) : null;
    }

    private FeedModel peekLastFeed() {
        int size = pendingFeeds.size();
        return size > 0 ? pendingFeeds.get(size - 1) : null;
    }

    private void replaceLastFeed(FeedModel feed) {
        int size = pendingFeeds.size();
        if (size > 0) {
            pendingFeeds.set(size - 1, feed);
        }
    }

    private void removeFirstFeed() {
        if (pendingFeeds.size() > 0) {
            pendingFeeds.remove(0);
        }
    }

    private FeedModel.FeedImageModel getCurrentImageModel() {
        FeedModel feed = peekFirstFeed();
        // The image comes from storage by the first feed's identity, so progress saved by
        // updateStatus carries over between upload steps.
        return feed == null ? null : FeedModel.FeedImageModel.queryFirstPending(feed.identity);
    }

    private void notifyTaskResult(final String identity, final boolean success, final String message) {
        // Listeners are always called on the main thread, whatever thread finishes the task.
        // Entries whose listener has been collected are skipped.
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (taskListeners != null) {
                    for (WeakReference<TaskListener> wr : taskListeners) {
                        TaskListener l = wr.get();
                        if (l != null) {
                            l.onTaskResult(identity, success, message);
                        }
                    }
                }
            }
        });
    }

    private void notifyPublishFailure() {
        notifyTaskResult(TASK_RESULT_FAIL_KEY, false, UIUtil.getString(R.string.feed_public_failure));
    }

    private void postToMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private UploadManager uploadManager;
    /**
     * This is read from network callback threads and nulled by stopWorkerThread. Callbacks copy it
     * into a local before the null check, so the field cannot turn null between the check and the
     * send.
     */
    TaskHandler taskHandler;
    /**
     * Message Target: worker
     */
    class TaskHandler extends Handler {
        public TaskHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TASK_MSG_SAVE_FEED:
                    // The feed is saved to storage on the worker thread. It is then stored again
                    // at its queue position, so the list holds the object that was saved.
                    FeedModel feed = (FeedModel) msg.obj;
                    boolean saveSuccess = false;
                    if (feed != null) {
                        saveSuccess = FeedModel.saveFeedModel(feed);
                        if (saveSuccess) {
                            int pos = pendingFeeds.indexOf(feed);
                            if (pos >= 0) {
                                pendingFeeds.set(pos, feed);
                            }
                            if (msg.arg1 == 1) {
                                // Only a newly started worker begins the token fetch; a running
                                // one reaches this feed after the feeds ahead of it.
                                sendEmptyMessage(TASK_MSG_QUERY_QINIU_KEY);
                            }
                        }
                    }
                    if (!saveSuccess) { // 任务失败
                        sendEmptyMessage(TASK_MSG_FAILURE);
                    }
                    break;
                case TASK_MSG_QUERY_QINIU_KEY:
                    fetchQiniuKey();
                    break;
                case TASK_MSG_UPLOAD_IMAGE:
                    uploadImage();
                    break;
                case TASK_MSG_SUBMIT_FEED:
                    submitFeed();
                    break;
                case TASK_MSG_SUBMIT_FEED_SUCCESS:
                    if (msg.obj instanceof FeedModel) {
                        FeedModel submittedFeed = (FeedModel) msg.obj;

                        // The submitted feed is deleted from storage and the queue head is
                        // dropped. UPLOAD_IMAGE then begins the next feed, or, if the queue is
                        // empty, finds no image and leads to the empty-queue check in submitFeed.
                        FeedModel.deleteByIdentity(submittedFeed.identity);
                        removeFirstFeed();

                        notifyTaskResult(submittedFeed.identity, true, UIUtil.getString(R.string.feed_public_success));
                        sendEmptyMessage(TASK_MSG_UPLOAD_IMAGE);
                    } else {
                        sendEmptyMessage(TASK_MSG_FAILURE);
                    }
                    break;
                case TASK_MSG_FAILURE:
                    // The worker is stopped before the failure is reported, so the pipeline has
                    // halted by the time listeners hear of it.
                    stopWorkerThread();
                    notifyPublishFailure();
                    break;
            }
        }
    }
    /**
     * The token and image base from the last successful fetch are shared by every later feed. They
     * are written on a callback thread and read on the worker.
     */
    String qiniuToken;
    String imageBase;

    private void fetchQiniuKey() {
        APIRestClient.getInstance().getQiniuKey(
                KKAccountManager.getUserId(KKMHApp.getInstance()),
                new Callback<QiniuKeyResponse>() {
                    @Override
                    public void onResponse(Call<QiniuKeyResponse> call, Response<QiniuKeyResponse> response) {
                        if (response != null) {
                            QiniuKeyResponse res = response.body();
                            // A body whose internal code is not ERROR_NONE counts as a failure, as
                            // does an empty token or empty image base.
                            if (res != null &&
                                    res.getInternalCode() == RetrofitErrorUtil.IERROR_TYPE.ERROR_NONE.code) {
                                qiniuToken = res.getToken();
                                imageBase = res.getImageBase();
                                if(TextUtils.isEmpty(qiniuToken)||TextUtils.isEmpty(imageBase)){
                                    if (LogUtil.DEBUG) {
                                        // The log shows the token only when it is empty; otherwise
                                        // it prints a mask.
                                        Log.d(logTag, "Qiniu token: " + (TextUtils.isEmpty(qiniuToken) ? qiniuToken : "***") + ", image base: " + imageBase);
                                    }
                                    TaskHandler handler = taskHandler;
                                    if (handler != null) {
                                        handler.sendEmptyMessage(TASK_MSG_FAILURE);
                                    }
                                }else{
                                    TaskHandler handler = taskHandler;
                                    if (handler != null) {
                                        handler.sendEmptyMessage(TASK_MSG_UPLOAD_IMAGE);
                                    }
                                }

                            } else {
                                TaskHandler handler = taskHandler;
                                if (handler != null) {
                                    handler.sendEmptyMessage(TASK_MSG_FAILURE);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<QiniuKeyResponse> call, Throwable t) {
                        if (LogUtil.DEBUG) {
                            Log.d(logTag, "getQiniuKey failure");
                        }
                        TaskHandler handler = taskHandler;
                        if (handler != null) {
                            handler.sendEmptyMessage(TASK_MSG_FAILURE);
                        }
                    }
                }
        );
    }

    private void uploadImage() {
        final FeedModel.FeedImageModel imageModel = getCurrentImageModel();
        // No pending image left on the first feed, or an empty queue, moves the pipeline to
        // submitFeed.
        if (imageModel == null) { // image upload complete, submit feed
            if (taskHandler != null)
                taskHandler.sendEmptyMessage(TASK_MSG_SUBMIT_FEED);
        } else {
            // Uploads the local file with a null key and the current token; the stored key comes
            // from the "key" field of the response.
            uploadManager.put(
                    imageModel.imagePath,
                    null, // auto generate key
                    qiniuToken,
                    new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            if (LogUtil.DEBUG && (info != null)) {
                                Log.d(logTag, "QiniuToken: " + (TextUtils.isEmpty(qiniuToken) ? qiniuToken : "***"));
                                Log.d(logTag, "key: " + key);
                                Log.d(logTag, "info: " + info.toString());
                                Log.d(logTag, "res: " + (response == null ? "null" : response.toString()));
                            }
                            if(info == null){
                                TaskHandler handler = taskHandler;
                                if (handler != null) {
                                    handler.sendEmptyMessage(TASK_MSG_FAILURE);
                                }
                                if (LogUtil.DEBUG) {
                                    Log.d(logTag, "handleUploadImage, ResponseInfo is null");
                                }
                            }else if (!info.isOK()) {
                                TaskHandler handler = taskHandler;
                                // A status code of -5 sends the pipeline back to fetch a new
                                // token, after which it uploads again. Any other error ends the
                                // run.
                                if (handler != null)
                                    handler.sendEmptyMessage(info.statusCode == -5 ?
                                            TASK_MSG_QUERY_QINIU_KEY : TASK_MSG_FAILURE);
                                if (LogUtil.DEBUG)
                                    Log.d(logTag, "handleUploadImage, err code: " + info.statusCode
                                            + ", err msg: " + info.error);
                            } else {
                                if (response != null) {
                                    // A success response without a usable key is still treated as
                                    // a failure, because the key is needed for the feed.
                                    imageModel.qiniuKey = response.optString("key");
                                }
                                if (TextUtils.isEmpty(imageModel.qiniuKey)) {
                                    TaskHandler handler = taskHandler;
                                    if (handler != null)
                                        handler.sendEmptyMessage(TASK_MSG_FAILURE);
                                    if (LogUtil.DEBUG)
                                        Log.d(logTag, "handleUploadImage,  Qiniu key return null");
                                } else {
                                    // 上传成功，记录图片状态后继续上传下一张
                                    imageModel.status = 1;
                                    // The image is saved with status 1 before the next
                                    // UPLOAD_IMAGE step, which queries storage again for the first
                                    // pending image.
                                    FeedModel.FeedImageModel.updateStatus(imageModel);
                                    TaskHandler handler = taskHandler;
                                    if (handler != null)
                                        handler.sendEmptyMessage(TASK_MSG_UPLOAD_IMAGE);
                                }
                            }
                        }
                    },
                    null
            );
        }
    }

    private void submitFeed() {
        final FeedModel feed = peekFirstFeed();
        if (feed == null) {
            // A null first feed on an empty list is the normal end of the queue. Otherwise a feed
            // was added between the two reads, and the worker goes on with its images.
            synchronized (this) {
                if (pendingFeeds.isEmpty()) {
                    stopWorkerThread();
                } else {
                    if (taskHandler != null)
                        taskHandler.sendEmptyMessage(FeedTaskManager.TASK_MSG_UPLOAD_IMAGE);
                }
            }
        } else {
            // Before sending, the feed gets the current image base and the images reloaded from
            // storage, including the keys saved during upload.
            feed.imageBase = imageBase;
            feed.setImages(FeedModel.FeedImageModel.queryByIdentity(feed.identity));
            APIRestClient.getInstance().addFeed(
                    feed,
                    new Callback<AddFeedResponse>() {

                        @Override
                        public void onResponse(Call<AddFeedResponse> call, Response<AddFeedResponse> response) {
                            if (response != null) {
                                AddFeedResponse res = response.body();
                                if (res != null &&
                                        res.getInternalCode() == RetrofitErrorUtil.IERROR_TYPE.ERROR_NONE.code) {
                                    TaskHandler handler = taskHandler;
                                    if (handler != null) {
                                        handler.obtainMessage(
                                                TASK_MSG_SUBMIT_FEED_SUCCESS,
                                                feed)
                                                .sendToTarget();
                                    }
                                } else {
                                    TaskHandler handler = taskHandler;
                                    if (handler != null) {
                                        handler.sendEmptyMessage(TASK_MSG_FAILURE);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<AddFeedResponse> call, Throwable t) {
                            TaskHandler handler = taskHandler;
                            if (handler != null) {
                                handler.sendEmptyMessage(TASK_MSG_FAILURE);
                            }
                        }
                    }
            );
        }
    }


    /**
     * Worker message codes. The normal path is 0, 1, then 2 once per image, 3 and 4, then back to
     * 2 for the next queued feed; 5 ends the worker from any step.
     */
    private static final int TASK_MSG_SAVE_FEED = 0;
    private static final int TASK_MSG_QUERY_QINIU_KEY = 1;
    private static final int TASK_MSG_UPLOAD_IMAGE = 2;
    private static final int TASK_MSG_SUBMIT_FEED = 3;
    private static final int TASK_MSG_SUBMIT_FEED_SUCCESS = 4;
    private static final int TASK_MSG_FAILURE = 5;
}
