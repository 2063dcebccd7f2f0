/*
 * Runs an Android started service that takes download commands as intents and either hands them to
 * DistributionManager or posts, updates and cancels download notifications. The static helpers
 * build an intent with a fixed action string and an integer action code, and onStartCommand sends
 * codes 0 to 3 to the external-task, click, delete and retry handlers. Notifications carry pending
 * intents back into this same service with codes 1, 2 or 3, so user taps re-enter onStartCommand.
 * A NotificationListener attached to each download mirrors library callbacks onto its
 * NotificationItem and forwards them to DistributionManager's default listener. All listeners
 * share the one notificationHelper field.
 */
package com.cyvetec.comic.distribution;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.util.FileUtil;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.Utility;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.notification.BaseNotificationItem;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationListener;

/**
 * The service would handle downloading tasks.
 * <p/>
 * See {@link #startDownload(Context, String, String)}
 * <p/>
 * See {@link #startTask(Context, DownloadInfo)}
 */
public class DownloaderService extends Service {
    /**
     * TAG also prefixes the extra keys below, which keeps them distinct from extras that other
     * components might put on the intent.
     */
    private static final String TAG = "KKMH-" + DownloaderService.class.getSimpleName();
    /**
     * Shared by every NotificationListener this service instance creates; the download library
     * uses it to keep one notification item per task id.
     */
    private final FileDownloadNotificationHelper<NotificationItem> notificationHelper = new FileDownloadNotificationHelper<>();
    /**
     * The type of this extra depends on the action code: codes 0 and 3 carry a parcelable
     * DownloadInfo, while codes 1 and 2 carry an int download id. A reader must use the matching
     * getter.
     */
    private static final String EXTRA_DOWNLOAD_DATA = TAG + "#EXTRA_DOWNLOAD_DATA";
    /**
     * Integer action code read in onStartCommand; when it is absent the default -1 matches no case
     * and the intent is ignored.
     */
    private static final String EXTRA_ACTION_CALL = TAG + "#EXTRA_ACTION_CALL";

    /**
     * Returns silently when either argument is null. The action string set here must equal the one
     * onStartCommand checks, or the intent is dropped.
     */
    public static void startTask(Context context, DownloadInfo downloadInfo) {
        if (null == context || null == downloadInfo)
            return;
        Intent intent = new Intent(context, DownloaderService.class);
        intent.setAction("com.cyvetec.comic.DownloaderService");
        // Code 0 routes the intent to handleExternalTask.
        intent.putExtra(EXTRA_ACTION_CALL, 0);
        intent.putExtra(EXTRA_DOWNLOAD_DATA, downloadInfo);
        context.startService(intent);
    }

    public static void startDownload(Context context, String downloadUrl, String title) {
        // Passes null package name and hash, and zero length and version code, so the hash-based
        // install path in handleExternalTask is not taken for these downloads.
        startDownloadWithDetails(context, downloadUrl, title, null, null, 0, 0);
    }

    public static void startDownloadWithDetails(Context context, String downloadUrl, String title, String packageName, String hashCode, long contentLength, int versionCode) {
        // A null or empty URL starts nothing, and no DownloadInfo is created.
        if (TextUtils.isEmpty(downloadUrl)) {
            return;
        }
        DownloadInfo downloadInfo = DownloadInfo.create(downloadUrl, versionCode, contentLength);
        downloadInfo.setPackageName(packageName);
        downloadInfo.setTitle(title);
        downloadInfo.setHash(hashCode);
        startTask(context, downloadInfo);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (LogUtil.DEBUG)
            Log.d(TAG, "onStartCommand------");
        // Intents with a different action, a null intent, or an unknown code fall through and are
        // ignored. START_NOT_STICKY asks the system not to recreate the service with a null intent
        // after it is killed.
        if (null != intent && "com.cyvetec.comic.DownloaderService".equals(intent.getAction())) {
            int extraAction = intent.getIntExtra(EXTRA_ACTION_CALL, -1);

            switch (extraAction) {
                case 0:
                    handleExternalTask(intent);
                    break;

                case 1:
                    handleNotificationClick(intent);
                    break;

                case 2:
                    handleNotificationDelete(intent);
                    break;
                case 3:
                    handleNotificationRetry(intent);
                    break;
            }
        }
        /** sticky 2 */
        return START_NOT_STICKY;
    }

    /**
     * Merges the request with any stored record, then takes exactly one branch in a fixed priority
     * order: game update, remove notification, show notification, out of space, and finally the
     * task switch. Each flag is cleared on the in-memory object after it is handled, so the same
     * object does not repeat that branch.
     */
    private void handleExternalTask(final Intent intent) {
        DownloadInfo externalInfo = intent.getParcelableExtra(EXTRA_DOWNLOAD_DATA);
        if (null == externalInfo) {
            return;
        }

        // When a stored record matches, the incoming fields are copied onto it, so state kept on
        // the stored object, such as its listener, survives. Otherwise the incoming parcel itself
        // becomes the working object.
        DownloadInfo internalInfo = DownloadInfo.findMatching(externalInfo);
        boolean hasIntentInfo = (internalInfo != null);
        if (hasIntentInfo) {
            internalInfo.updateFrom(externalInfo);
        } else {
            internalInfo = externalInfo;
        }

        if (internalInfo.isGameUpdate()) {
            internalInfo.setGameUpdate(false);
            // The posted notification's tap intent uses code 3, so tapping it leads to
            // handleNotificationRetry.
            postNotification(internalInfo);
        } else if (internalInfo.isRemoveFromNotification()) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The download id doubles as the notification id, the same id used by NotificationItem
            // and postNotification, so this removes whichever of them is showing.
            notificationManager.cancel(internalInfo.getDownloadId());
            internalInfo.setRemoveFromNotification(false);
        } else if (internalInfo.isShowInNotification()) {
            NotificationItem notificationItem = new NotificationItem(internalInfo.getDownloadId(), internalInfo.getTitle(), "");
            notificationItem.setAutoCancel(true);
            // Status -2 makes show render the PAUSED text with ongoing off; auto-cancel removes
            // the notification when it is tapped.
            notificationItem.show(true, -2, false);
            internalInfo.setShowInNotification(false);
        } else if (internalInfo.isOutOfSpace()) {
            NotificationItem notificationItem = new NotificationItem(internalInfo.getDownloadId(), internalInfo.getTitle(), "");
            internalInfo.setOutOfSpace(false);
            // The status 100001 selects the OUT_OF_SPACE text in NotificationItem.show.
            notificationItem.show(true, 100001, false);
        } else {
            if (LogUtil.DEBUG) {
                Log.d(TAG, "handleExternalTask, info: " + internalInfo.toString());
            }
            // File reuse applies only to a stored record, so a fresh request always reaches the
            // task switch. A valid, readable file is installed: directly through Utility when
            // there is no hash, otherwise by app id through DistributionManager. A file that is
            // not valid but is readable is opened instead. A valid file that cannot be read falls
            // through and is handled by task type.
            if (hasIntentInfo && internalInfo.isReusable()) {
                if (internalInfo.isFileValid()) {
                    if (internalInfo.isFileReadable()) {
                        if (TextUtils.isEmpty(internalInfo.getHash())) {
                            Context context = KKMHApp.getInstance();
                            Utility.installApk(context, internalInfo.getPath());
                        } else {
                            DistributionManager.getInstance().installTaskById(internalInfo.getAppId());
                        }
                        return;
                    }
                } else if (internalInfo.isFileReadable()) {
                    Utility.openFile(this, internalInfo.getPath());
                    return;
                }
            }

            // A listener is attached only when none exists, so an existing listener keeps its
            // NotificationItem. The cast in case 5 relies on this.
            if (internalInfo.getDownloadListener() == null) {
                internalInfo.setDownloadListener(new NotificationListener());
            }

            switch (internalInfo.getTaskType()) {
                case 0:
                    // Status 0 is the state that handleNotificationClick pauses, so a task already
                    // in that state is not started a second time.
                    if (internalInfo.getStatus() != 0) {
                        DistributionManager.getInstance().startDownload(internalInfo);
                    }
                    break;
                case 1:
                    DistributionManager.getInstance().resumeDownload(internalInfo);
                    break;
                case 2:
                    DistributionManager.getInstance().pauseDownload(internalInfo);
                    break;
                case 3:
                    DistributionManager.getInstance().installTaskById(internalInfo.getAppId());
                    break;
                case 4:
                    // For downloadType 1 the installed app is launched by package name. Otherwise
                    // a valid file is installed and anything else is opened.
                    if (internalInfo.getDownloadType() == 1) {
                        DistributionManager.getInstance().launchApp(this, internalInfo.getPackageName());
                    } else if (internalInfo.isFileValid()) {
                        Utility.installApk(this, internalInfo.getPath());
                    } else {
                        Utility.openFile(this, internalInfo.getPath());
                    }
                    break;
                case 5:
                    // The notification is cleared before the task is removed. This is only
                    // possible when the listener is this service's own type, because only that
                    // type holds the item.
                    if (internalInfo.getDownloadListener() instanceof NotificationListener) {
                        NotificationListener listener = (NotificationListener) internalInfo.getDownloadListener();
                        listener.cancelItem();
                    }
                    DistributionManager.getInstance().removeTaskById(internalInfo.getAppId());
                    break;
            }
        }
    }

    private void handleNotificationClick(Intent intent) {
        // The click extra is an int download id; the default 0 is used when it is absent. An
        // unknown id leaves downloadInfo null, and nothing happens.
        DownloadInfo downloadInfo = DownloadInfo.findByDownloadId(intent.getIntExtra(EXTRA_DOWNLOAD_DATA, 0));
        if (LogUtil.DEBUG)
            Log.d(TAG, "handleNotificationClickTask, info: " + (downloadInfo == null ? " is null." : downloadInfo.toString()));

        if (null != downloadInfo) {
            if (downloadInfo.getDownloadListener() == null) {
                downloadInfo.setDownloadListener(new NotificationListener());
            }

            // Tapping toggles the download. Statuses -2, -1 and 1 clear the manual-pause flag and
            // resume, status 0 sets the flag and pauses, and 2 or 3 go to completed handling. The
            // flag is saved before the manager acts, so the stored record already reflects the
            // user's choice.
            switch (downloadInfo.getStatus()) {
                case -2:
                case -1:
                case 1:
                    downloadInfo.setManualPaused(false);
                    downloadInfo.save();
                    DistributionManager.getInstance().resumeDownload(downloadInfo);
                    break;
                case 0:
                    downloadInfo.setManualPaused(true);
                    downloadInfo.save();
                    DistributionManager.getInstance().pauseDownload(downloadInfo);
                    break;
                case 2:
                case 3:
                    DistributionManager.getInstance().handleCompletedDownload(downloadInfo);
                    break;
            }
        }
    }

    private void handleNotificationRetry(Intent intent) {
        // Unlike click and delete, retry carries the full DownloadInfo, so it still works when no
        // stored record matches.
        DownloadInfo externalInfo = intent.getParcelableExtra(EXTRA_DOWNLOAD_DATA);
        if (null == externalInfo) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The retry notification is removed first, so it disappears whether the task is resumed or
        // restarted.
        notificationManager.cancel(externalInfo.getDownloadId());

        // Resume a known paused or failed task, otherwise start the task again
        DownloadInfo internalInfo = DownloadInfo.findMatching(externalInfo);
        if (internalInfo != null) {
            // The same statuses that a click resumes are resumed here. The manual-pause flag is
            // cleared but not saved, unlike in handleNotificationClick.
            switch (internalInfo.getStatus()) {
                case -2:
                case -1:
                case 1:
                    internalInfo.setManualPaused(false);
                    DistributionManager.getInstance().resumeDownload(internalInfo);
                    return;
                default:
                    break;
            }
        }
        // Restarts asynchronously: startTask sends a new code-0 intent, which goes through
        // handleExternalTask with the parcel.
        startTask(this, externalInfo);
    }

    private void handleNotificationDelete(Intent intent) {
        // Reached through the delete intent when the user dismisses a NotificationItem. The id is
        // looked up the same way as in handleNotificationClick.
        DownloadInfo downloadInfo = DownloadInfo.findByDownloadId(intent.getIntExtra(EXTRA_DOWNLOAD_DATA, 0));
        if (LogUtil.DEBUG)
            Log.d(TAG, "handleNotificationDeleteTask, info: " + (downloadInfo == null ? " is null." : downloadInfo.toString()));
        if (null != downloadInfo) {
            DistributionManager.getInstance().removeDownload(downloadInfo, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Wraps one notification for one download id. The builder is created once and reused by every
     * show call, so ongoing, auto-cancel and progress settings carry over between updates.
     */
    public class NotificationItem extends BaseNotificationItem {
        private NotificationCompat.Builder builder;

        private NotificationItem(int id, String title, String desc) {
            super(id, title, desc);

            // The content intent uses code 1 and the delete intent code 2, both with the download
            // id. The notification starts as ongoing.
            builder = buildNotification(
                    createPendingIntent(id, 1),
                    createPendingIntent(id, 2),
                    getTitle(), desc, true);
        }

        public void setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
        }

        private PendingIntent createPendingIntent(int downloadId, int type) {
            Intent intent = new Intent(DownloaderService.this, DownloaderService.class);
            intent.setAction("com.cyvetec.comic.DownloaderService");
            intent.putExtra(EXTRA_ACTION_CALL, type);
            intent.putExtra(EXTRA_DOWNLOAD_DATA, downloadId);
            // The request code comes from the clock, truncated to int, so the click and delete
            // intents stay separate PendingIntents. Intent matching ignores extras, so with one
            // request code FLAG_UPDATE_CURRENT would make them share one entry.
            return PendingIntent.getService(DownloaderService.this, (int) System.nanoTime(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        @Override
        public void show(boolean statusChanged, int status, boolean flag) {
            int total = getTotal();
            int sofar = getSofar();

            // The text starts with a space that separates it from the status word. An unlisted
            // status leaves just the space and keeps the builder's previous ongoing setting.
            String desc = " ";
            switch (status) {
                case -1:
                    builder.setOngoing(false);
                    desc += NotificationText.getText(NotificationText.ERROR);
                    break;
                case -2:
                    builder.setOngoing(false);
                    desc += NotificationText.getText(NotificationText.PAUSED);
                    break;
                case -3:
                    builder.setOngoing(false);
                    desc += NotificationText.getText(NotificationText.COMPLETED);
                    // On completion the bar is forced to full even if the last progress callback
                    // was short of the total.
                    sofar = total;
                    break;
                case -4:
                    builder.setOngoing(false);
                    desc += NotificationText.getText(NotificationText.WARN);
                    break;
                case 100001:
                    builder.setOngoing(false);
                    desc += NotificationText.getText(NotificationText.OUT_OF_SPACE);
                    break;
                case 1:
                    builder.setOngoing(true);
                    break;
                case 3:
                    builder.setOngoing(true);
                    desc += NotificationText.getText(NotificationText.DOWNLOADING);
                    break;
                case 6:
                    builder.setOngoing(false);
                    desc += NotificationText.getText(NotificationText.DOWNLOADING);
                    break;
            }
            builder.setContentTitle(getTitle()).setContentText(desc);

            if (statusChanged) {
                // The ticker is set only on a status change, so routine progress updates do not
                // announce again.
                builder.setTicker(desc);
            }

            if (LogUtil.DEBUG) {
                Log.d(TAG, "NotificationItem.show, sofar: " + sofar + ", total: " + total);
            }

            // The bar is drawn only when some bytes are known and the total is not smaller than
            // that amount. For example, sofar 300 and total 1200 give 100*300/1200 = 25, shown as
            // "25%". Using a long avoids int overflow for large sizes. Otherwise the builder keeps
            // its previous progress.
            if (sofar > 0 && total >= sofar) {
                long progress = 100L * sofar / total;
                builder.setContentInfo(progress + "%");
                builder.setProgress(total, sofar, false);
            }
            // Posted under the item's id, the same id that cancel and the service's cancel calls
            // use.
            getManager().notify(getId(), builder.build());
        }

        @Override
        public void cancel() {
            getManager().cancel(getId());
        }
    }

    /**
     * The text is looked up by ordinal, so the order of these constants must match the order of
     * the string array resource. The array is loaded once, when the class is initialised.
     */
    enum NotificationText {
        DOWNLOADING, PAUSED, COMPLETED, WARN, ERROR, OUT_OF_SPACE;

        private static final String[] textArray =
                UIUtil.getStringArray(R.array.download_notification_text_array);

        public static String getText(NotificationText type) {
            return Utility.getOrNull(textArray, type.ordinal());
        }
    }

    /**
     * Builds the shared base for both notification kinds. A null title gives an empty ticker, and
     * a null intent is simply not set; postNotification passes no delete intent. Auto-cancel
     * starts off, and the timestamp is hidden.
     */
    private NotificationCompat.Builder buildNotification(PendingIntent intent, PendingIntent deleteIntent, String contentTitle, String contentText, boolean ongoing) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        builder.setDefaults(Notification.DEFAULT_LIGHTS).setOngoing(ongoing).setContentTitle(contentTitle).
                setContentText(contentText).setShowWhen(false).setAutoCancel(false).
                setTicker(contentTitle == null ? "" : contentTitle).setSmallIcon(R.drawable.ic_launcher).
                setWhen(System.currentTimeMillis());

        if (intent != null) {
            builder.setContentIntent(intent);
        }
        if (deleteIntent != null) {
            builder.setDeleteIntent(deleteIntent);
        }

        return builder;
    }

    /**
     * Builds a one-off notification, not a NotificationItem. It has no delete intent and is not
     * ongoing, and it is posted under the download id, so it replaces any item with that id.
     */
    private void postNotification(DownloadInfo downloadInfo) {
        // Intent to start when the notification is clicked.
        Intent intent = new Intent(this, DownloaderService.class);
        intent.setAction("com.cyvetec.comic.DownloaderService");
        intent.putExtra(EXTRA_ACTION_CALL, 3);
        intent.putExtra(EXTRA_DOWNLOAD_DATA, downloadInfo);
        // A clock-based request code keeps this PendingIntent from taking over an earlier one for
        // the same service intent.
        int requestCode = (int) System.nanoTime();
        PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = buildNotification(pendingIntent, null, downloadInfo.getTitle(), downloadInfo.getContent(), false);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        notificationManager.notify(downloadInfo.getDownloadId(), notification);
    }

    /**
     * One instance is attached per DownloadInfo. It keeps the item most recently created by the
     * library so that later callbacks and cancelItem can update or remove it.
     */
    private class NotificationListener extends FileDownloadNotificationListener {
        private NotificationItem item;

        public NotificationListener() {
            super(notificationHelper);
        }

        @Override
        protected BaseNotificationItem create(BaseDownloadTask task) {
            item = new NotificationItem(task.getId(), getTaskName(task), "");
            return item;
        }

        private String getTaskName(BaseDownloadTask task) {
            // The result is the stored title, or failing that the file name from the URL. It is an
            // empty string when there is no task or no stored record.
            String title = task == null ? "" : "";
            if (null != task) {
                DownloadInfo info = DownloadInfo.findByDownloadId(task.getId());
                if (null != info) {
                    title = info.getTitle();
                    if (TextUtils.isEmpty(title)) {
                        title = FileUtil.getFileName(info.getUrl());
                    }
                }
            }
            return title;
        }

        public void cancelItem() {
            if (null != item) {
                item.cancel();
            }
        }

        @Override
        protected boolean interceptCancel(BaseDownloadTask task, BaseNotificationItem existingItem) {
            // Returning true stops the base listener from cancelling the item on its own, so the
            // final state shown by completed, paused or error stays visible until cancelItem or
            // the user removes it.
            return true;
        }

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.pending(task, soFarBytes, totalBytes);

            // The base class updates the notification first, then the event goes to the default
            // listener.
            DistributionManager.getInstance().getDefaultListener().pending(task, soFarBytes, totalBytes);
        }

        @Override
        protected void started(BaseDownloadTask task) {
            super.started(task);

            // The title is filled in late when the record had none at the time create ran.
            if (null != item && TextUtils.isEmpty(item.getTitle())) {
                item.setTitle(getTaskName(task));
            }
            String apkName = item == null ? getTaskName(task) : item.getTitle();
            // A null name becomes an empty string in the toast text.
            apkName = (null == apkName ? "" : apkName);
            Toast.makeText(DownloaderService.this, UIUtil.getString(R.string.downloader_started, apkName), Toast.LENGTH_LONG).show();
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.progress(task, soFarBytes, totalBytes);

            DistributionManager.getInstance().getDefaultListener().progress(task, soFarBytes, totalBytes);
            if (LogUtil.DEBUG)
                Log.d(TAG, "NotificationListener.progress, taskId: " + task.getId() + ", soFarBytes: " + soFarBytes + ", totalBytes: " + totalBytes);
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            super.completed(task);

            // Completion is forwarded, and the item marked complete, only when a stored record
            // exists for this task id.
            DownloadInfo info = DownloadInfo.findByDownloadId(task.getId());
            if (info != null) {
                DistributionManager.getInstance().getDefaultListener().completed(task);
                if (null != item) {
                    item.show(true, -3, true);
                }
                if (LogUtil.DEBUG)
                    Log.d(TAG, "NotificationListener.completed, path: " + task.getUrl());
            }
        }

        @Override
        protected void blockComplete(BaseDownloadTask task) {
            super.blockComplete(task);

            DistributionManager.getInstance().getDefaultListener().blockComplete(task);
            if (LogUtil.DEBUG)
                Log.d(TAG, "NotificationListener.blockComplete, url: " + task.getUrl());
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Unlike the other callbacks, paused and error do not call super. The item is updated
            // directly with -2 here and -1 below, which show renders as PAUSED and ERROR with
            // ongoing off.
            if (null != item) {
                item.show(true, -2, true);
            }
            DistributionManager.getInstance().getDefaultListener().paused(task, soFarBytes, totalBytes);
            if (LogUtil.DEBUG)
                Log.d(TAG, "NotificationListener.paused, soFarBytes: " + soFarBytes + ", totalBytes: " + totalBytes + ", url: " + task.getUrl());
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            if (null != item) {
                item.show(true, -1, true);
            }
            DistributionManager.getInstance().getDefaultListener().error(task, e);
            if (LogUtil.DEBUG)
                Log.d(TAG, "NotificationListener.error, url: " + task.getUrl() + ", exception: " + e.getMessage());
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            super.warn(task);
            // Warn leaves the item's display to the base class and only forwards the event.
            DistributionManager.getInstance().getDefaultListener().warn(task);
            if (LogUtil.DEBUG)
                Log.d(TAG, "NotificationListener.warn, url: " + task.getUrl());
        }
    }
}
