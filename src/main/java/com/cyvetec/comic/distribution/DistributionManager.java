/*
 * Runs the app's package downloads on top of the FileDownloader library, from start and resume
 * through pause, removal, hash check and install. A lazily created singleton sets the default save
 * root, starts one background thread for download work and one for listener notifications, and
 * keeps a main-thread Handler for dialogs and service starts. init must run before any download so
 * FileDownloader opens connections through the OkHttp client built here; it then watches package
 * changes and reloads saved DownloadInfo records. Library callbacks reach
 * DefaultFileDownloadListener, which writes the status to the matching DownloadInfo and hands a
 * TaskStatus to weakly held TaskListeners on the notify thread.
 */
package com.cyvetec.comic.distribution;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.business.tracker.DownloadTracker;
import com.cyvetec.comic.business.tracker.bean.CDNTrackModel;
import com.cyvetec.comic.manager.CDNTrackManager;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.network.HttpLoggingInterceptor;
import com.cyvetec.comic.ui.listener.AlertDialogClickListener;
import com.cyvetec.comic.util.Algorithms;
import com.cyvetec.comic.util.Coder;
import com.cyvetec.comic.util.FileUtil;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.NetWorkUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.UmengAnalyticsHelper;
import com.cyvetec.comic.util.Utility;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadConnection;
import com.liulishuo.filedownloader.exception.FileDownloadOutOfSpaceException;
import com.liulishuo.filedownloader.services.DownloadMgrInitialParams;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.OkHttp3Instrumentation;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@Instrumented
public class DistributionManager {

    static final String TAG = "KKMH" + DistributionManager.class.getSimpleName();
    private static String savePath;
    /**
     * volatile is what makes the double-checked locking in getInstance work: without it another
     * thread could see a non-null reference before the constructor's writes are visible.
     */
    private static volatile DistributionManager instance;
    /**
     * At most one mobile-data confirmation dialog at a time; it is reset to null when either
     * button is clicked or the owning activity changes, which lets the next request show a new
     * one.
     */
    AlertDialog confirmDialog;
    DefaultFileDownloadListener defaultListener = new DefaultFileDownloadListener();
    /**
     * Owner for the confirmation dialog; it may be null or already destroyed, which
     * startDownloadTask checks before using it.
     */
    Activity activity;
    /**
     * Created on the first addTaskListener call. Weak references let listeners that are never
     * removed be collected. The copy-on-write set lets the notify thread iterate while listeners
     * are added or removed. Adding the same listener twice stores two entries, because each
     * WeakReference is a distinct object.
     */
    CopyOnWriteArraySet<WeakReference<TaskListener>> taskListeners;
    private Map<Integer, String> errorMessages;
    /**
     * Work posted to workerHandler runs one job at a time, in posting order, on a single
     * background thread. Notifications run on a separate thread so slow listeners do not hold up
     * download work.
     */
    private Handler workerHandler, notifyHandler;
    private Handler mainHandler;

    private DistributionManager() {
        if (errorMessages != null) {
            errorMessages.clear();
            errorMessages = null;
        }
        errorMessages = new HashMap<>();

        // The root path is handed to FileDownloader before any task is created, so tasks that have
        // no explicit path are saved under it.
        savePath = FileUtil.getDefaultSavePath();
        FileDownloadUtils.setDefaultSaveRootPath(savePath);
        LogUtil.log(TAG, "will set default save root path to : " + savePath);

        HandlerThread noticeThread = new HandlerThread("DownloadWorkerThread",
                Process.THREAD_PRIORITY_BACKGROUND);
        noticeThread.start();
        workerHandler = new Handler(noticeThread.getLooper());

        HandlerThread notifyThread = new HandlerThread("TaskStatusNotifyThread",
                Process.THREAD_PRIORITY_BACKGROUND);
        notifyThread.start();
        notifyHandler = new Handler(notifyThread.getLooper());

        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The class lock is taken only while the instance is still null, so later calls return without
     * synchronizing.
     */
    public static DistributionManager getInstance() {
        if (instance == null) {
            synchronized (DistributionManager.class) {
                if (instance == null) {
                    instance = new DistributionManager();
                }
            }
        }
        return instance;
    }

    public void init(final Context context) {
        // One client is built and shared by every connection that the creator below makes for
        // FileDownloader.
        final OkHttpClient client = createHttpClient();
        FileDownloader.init(context, new DownloadMgrInitialParams.InitCustomMaker().connectionCreator(new FileDownloadHelper.ConnectionCreator() {
            @Override
            public FileDownloadConnection create(String url) {
                return new OkHttpConnection(client, url);
            }
        }));

        // The package monitor starts only after FileDownloader.init, because starting it also
        // queues the reload that restarts saved tasks.
        startPackageMonitor();
    }

    /**
     * When a different non-null activity arrives, any dialog tied to the old one is dismissed and
     * dropped, so it never lingers on a stale window. Passing null or the same activity keeps the
     * dialog.
     */
    public void setActivity(Activity activity) {
        if (activity != null && !activity.equals(this.activity) && confirmDialog != null) {
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
            confirmDialog = null;
        }
        this.activity = activity;
    }

    /**
     * Clears only when given the stored instance, so a late call from an old activity cannot wipe
     * out one that registered after it.
     */
    public void clearActivity(Activity activity) {
        if (activity == this.activity) {
            this.activity = null;
        }
    }

    public void startPackageMonitor() {
        // The package monitor is registered against the application context, not an activity.
        new MyPackageMonitor().register(KKMHApp.getInstance(), true);

        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                reloadAndStartAllTasks();
            }
        });
    }

    /**
     * Runs on the worker thread. Records to delete are collected during the scan and removed
     * afterwards with force=true, which deletes both the file and the record. Game-update records
     * are never restarted here; they are removed only when their status is 5. Idle records are
     * removed whatever the network state is.
     */
    final void reloadAndStartAllTasks() {
        ArrayList<DownloadInfo> prepareRemoveInfoList = new ArrayList<>();
        for (final DownloadInfo info : DownloadInfo.getAll()) {
            if (LogUtil.isDebug) {
                Log.d(TAG, "tryReloadAndStartAllTasks, info: " + (info == null ? "is null." : info.toString()));
            }

            if (info.isGameUpdate()) {
                if (info.getStatus() == 5) {
                    prepareRemoveInfoList.add(info);
                }
                continue;
            }

            if (info.isIdle()) {
                if (LogUtil.isDebug) {
                    Log.i(TAG, "tryReloadAndStartAllTasks, invalid download status for app id : " + info.getAppId()
                            + ", will remove this");
                }
                prepareRemoveInfoList.add(info);

            } else if (NetWorkUtil.isWifiConnected()) {
                if (info.isWaiting()) {
                    if (LogUtil.isDebug) {
                        Log.i(TAG, "tryReloadAndStartAllTasks, will resume download for app id : " + info.getAppId());
                    }
                    // Service starts are posted to the main thread, while the scan itself stays on
                    // the worker.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            // An unset download type of -1 is resolved here: a record that has a
                            // package name but an empty hash gets 0, and only a record with both
                            // fields gets 1.
                            if (info.getDownloadType() == -1) {
                                if (TextUtils.isEmpty(info.getPackageName()) || TextUtils.isEmpty(info.getHash())) {
                                    info.setDownloadType(0);
                                } else {
                                    info.setDownloadType(1);
                                }
                            }
                            info.setTaskType(1);
                            DownloaderService.startTask(KKMHApp.getInstance(), info);
                        }
                    });
                } else if (info.isDownloading()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            info.setShowInNotification(info.isManualPaused());
                            DownloaderService.startTask(KKMHApp.getInstance(), info);
                        }
                    });
                }
            } else if (NetWorkUtil.isMobileConnected()) {
                if (info.isDownloading()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            info.setShowInNotification(true);
                            DownloaderService.startTask(KKMHApp.getInstance(), info);
                        }
                    });
                }
            } else {
                // With no network, records at status 0 are moved to status 4, the same status
                // startDownloadTask sets when it cannot queue a task.
                if (info.getStatus() == 0) {
                    if (LogUtil.isDebug) {
                        Log.i(TAG, "tryReloadAndStartAllTasks, will set status : " + info.toString());
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            info.withStatus(4);
                        }
                    });
                }
            }
        }

        for (DownloadInfo info : prepareRemoveInfoList) {
            removeDownload(info, true);
            if (LogUtil.isDebug) {
                Log.d(TAG, "tryReloadAndStartAllTasks, remove info: " + (info == null ? "is null" : info.toString()));
            }
        }
    }

    /**
     * Non-silent start: postDownloadTask deletes any existing record and file first and forces a
     * fresh download.
     */
    public void startDownload(DownloadInfo info) {
        startDownloadTask(info, false);
    }

    /**
     * A null info is ignored. On Wi-Fi the task is queued at once. On mobile data the user must
     * confirm, unless the activity is gone, in which case it starts directly. With no network
     * nothing is queued: the record is set to status 4 and listeners get 10.
     */
    public void startDownloadTask(final DownloadInfo info, final boolean silent) {
        if (info != null) {
            if (NetWorkUtil.isWifiConnected()) {
                postDownloadTask(info, silent, false);
            } else if (NetWorkUtil.isMobileConnected()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //判断当前的activity状态，如果已经被销毁，那么直接下载
                        if (Utility.isActivityGone(activity)) {
                            postDownloadTask(info, silent, false);
                        } else if (confirmDialog == null || !confirmDialog.isShowing()) {
                            confirmDialog = UIUtil.createAlertDialog(activity,
                                    UIUtil.getString(R.string.continue_download_confirm),
                                    new AlertDialogClickListener() {
                                        @Override
                                        public void onPositiveClick() {
                                            postDownloadTask(info, silent, false);
                                            confirmDialog = null;
                                        }

                                        @Override
                                        public void onNegativeClick() {
                                            confirmDialog = null;
                                        }
                                    });
                            confirmDialog.show();
                        }
                    }
                });
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        info.withStatus(4);
                        notifyTaskStatus(null, info, 10);
                    }
                });
            }
        }
    }

    /**
     * Runs on the worker thread. A non-silent call removes the old record and file and forces a
     * re-download. A silent call keeps both, so FileDownloader can continue a partial file; for
     * example, resumeDownload passes silent=true, which sets forceReDownload to false. With sync
     * true the task is only readied and listeners get 8 instead of 1.
     */
    private void postDownloadTask(final DownloadInfo info, final boolean silent, final boolean sync) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    BaseDownloadTask fileDownloadTask = FileDownloader.getImpl().create(info.getUrl());
                    if (!silent) {
                        removeDownload(info, true);
                    }
                    fileDownloadTask.setForceReDownload(silent ? false : true);

                    // A listener stored on the info takes precedence; otherwise callbacks go to
                    // the shared default listener, which finds the record by download id.
                    if (info.getDownloadListener() == null) {
                        fileDownloadTask.setListener(defaultListener);
                    } else {
                        fileDownloadTask.setListener(info.getDownloadListener());
                    }

                    if (!TextUtils.isEmpty(info.getPath())) {
                        fileDownloadTask.setPath(info.getPath());
                    }

                    fileDownloadTask.setAutoRetryTimes(10);

                    int downloadId;
                    if (sync) {
                        downloadId = fileDownloadTask.ready();
                        notifyTaskStatus(fileDownloadTask, info, 8);
                    } else {
                        downloadId = fileDownloadTask.start();
                        notifyTaskStatus(fileDownloadTask, info, 1);
                    }

                    // A returned id of 0 is not stored, so the record keeps its previous id.
                    if (downloadId != 0) {
                        info.setDownloadId(downloadId);
                    }

                    // The path is read back from the task so a default path under the save root is
                    // persisted. save() stores both the id and the path, which completed() and
                    // updateStatus later rely on to find the record and file.
                    String path = fileDownloadTask.getPath();
                    if (!TextUtils.isEmpty(path)) {
                        info.setPath(path);
                    }
                    info.save();

                    // Tracking runs only for non-silent starts, so resumes are not counted as new
                    // downloads.
                    if (!silent) {
                        DownloadTracker.trackDownloadAdsContent(info);
                        UmengAnalyticsHelper.trackDistributionEvent("distribution_download", info);
                    }
                } catch (Throwable t) {
                    Log.e(TAG, "arrange failed : " + t.toString());
                    info.withStatus(-1);
                    notifyTaskStatus(null, info, 6);
                }
            }
        });

    }

    /**
     * Silent start: keeps the existing record and partial file.
     */
    public void resumeDownload(DownloadInfo info) {
        startDownloadTask(info, true);
    }

    /**
     * Waiting records are set to status 0 and then go through startDownloadTask, which checks the
     * network again and may ask the user to confirm. Records that were downloading are restarted
     * through the service directly, without a network check.
     */
    public void resumeAllWaitWiFiTasks() {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadInfo info : DownloadInfo.getAll()) {
                    if (info != null) {
                        if (LogUtil.isDebug) {
                            Log.d(TAG, "resumeAllWaitWiFiStatus, DownloadInfo: " + info.toString());
                        }
                        if (info.isWaiting()) {
                            //改变状态
                            info.setStatus(0);
                            startDownloadTask(info, true);
                        } else if (info.isDownloading()) {
                            info.setShowInNotification(info.isManualPaused());
                            info.setTaskType(1);
                            DownloaderService.startTask(KKMHApp.getInstance(), info);
                        }
                    }
                }
            }
        });
    }

    public void pauseDownloadById(int appId) {
        // A missing record gives null, which pauseDownload ignores.
        pauseDownload(DownloadInfo.findByAppId(appId));
    }

    public void pauseDownload(final DownloadInfo info) {
        if (info != null) {
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    FileDownloader.getImpl().pause(info.getDownloadId());
                    // Status 1 is written as soon as the pause is requested, without waiting for
                    // the paused callback.
                    info.withStatus(1);
                }
            });
        }
    }

    /**
     * 暂停所有非前台正在传递的任务
     */
    public void pauseAllTasks() {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // Every FileDownloader task is paused, but only records that are not active get
                // status 1; active records keep their stored status.
                FileDownloader.getImpl().pauseAll();
                for (DownloadInfo info : DownloadInfo.getAll()) {
                    if (info != null && !info.isActive()) {
                        info.withStatus(1);
                    }
                }
            }
        });
    }

    public void removeTaskById(final int appId) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // The record is looked up now, but the pause itself is queued behind this runnable
                // on the same thread, so it runs after removeByAppId has removed the record.
                // Unlike deleteTask, this leaves the file on disk.
                pauseDownloadById(appId);
                DownloadInfo.removeByAppId(appId);
            }
        });
    }

    public void installTaskById(final int appId) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // A missing record gives null, which checkAndInstall ignores.
                DownloadInfo info = DownloadInfo.findByAppId(appId);
                checkAndInstall(info);
            }
        });
    }

    public void launchApp(Context context, String packageName) {
        // Nothing happens when no launch intent is found for the package.
        Intent intent = LocalAppManager.getInstance().getLaunchIntent(packageName);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * A missing path or file reports 6 and deletes the record. Otherwise status 3 is set on the
     * caller's thread, and the hash check and install run on the worker thread, since hashing
     * reads the whole file. A hash mismatch removes the notification, reports 7 and deletes the
     * file and record; an empty server hash skips the check and installs directly.
     */
    public void checkAndInstall(final DownloadInfo info) {
        if (info != null) {
            if (TextUtils.isEmpty(info.getPath()) || !new File(info.getPath()).exists()) {
                Log.e(TAG, "[checkAndInstallPackage failed : path is empty or file not exists" + info);
                notifyTaskStatus(null, info, 6);
                removeDownload(info, true);
            } else {
                info.setStatus(3);
                UmengAnalyticsHelper.trackDistributionEvent("distribution_install_start", info);
                workerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyTaskStatus(null, info, 4);
                        if (!TextUtils.isEmpty(info.getHash())) {
                            String realHash = Coder.computeHash(new File(info.getPath()));
                            if (!TextUtils.equals(realHash, info.getHash())) {
                                Log.e(TAG, "[checkAndInstallPackage] failed : real hash " + realHash
                                        + " not match server hash" + info.getHash());
                                info.setRemoveFromNotification(true);
                                DownloaderService.startTask(KKMHApp.getInstance(), info);
                                notifyTaskStatus(null, info, 7);
                                removeDownload(info, true);
                                return;
                            }
                        } else {
                            Log.w(TAG, "[checkAndInstallPackage] : escape hash check cause server hash is empty");
                        }
                        Utility.installApk(KKMHApp.getInstance(), info.getPath());
                    }
                });
            }
        }
    }

    /**
     * Synchronized with removeTaskListener so two threads cannot both create the set lazily.
     */
    public synchronized void addTaskListener(TaskListener listener) {
        if (listener != null) {
            if (taskListeners == null) {
                taskListeners = new CopyOnWriteArraySet<>();
            }
            taskListeners.add(new WeakReference<TaskListener>(listener));
        }
    }

    public synchronized void removeTaskListener(TaskListener listener) {
        if (listener != null) {
            Algorithms.remove(taskListeners, listener);
        }
    }

    /**
     * With no listeners registered this returns at once, so events sent before registration are
     * lost, not buffered. Listeners are called on the notify thread, not the main thread. Byte
     * counts are read from the task when the runnable runs and stay 0 when the task is null.
     * Cleared references are skipped but stay in the set.
     */
    private void notifyTaskStatus(final BaseDownloadTask task, final DownloadInfo info, final int status) {
        if (info != null) {
            if (taskListeners == null || taskListeners.size() == 0) {
                return;
            }
            notifyHandler.post(new Runnable() {
                @Override
                public void run() {
                    TaskStatus taskStatus = new TaskStatus();
                    taskStatus.taskId = info.getAppId();
                    taskStatus.packageName = info.getPackageName();
                    taskStatus.status = status;

                    if (task != null) {
                        taskStatus.soFarBytes = task.getSoFarBytes();
                        taskStatus.totalBytes = task.getTotalBytes();
                    }

                    for (WeakReference<TaskListener> ref : taskListeners) {
                        TaskListener taskListener = ref.get();
                        if (taskListener != null) {
                            taskListener.onTaskStatus(taskStatus);
                        }
                    }
                }
            });
        }
    }

    /**
     * With force, the file and record are always deleted. Otherwise game-update records are kept,
     * status -1 or 1 is deleted, and any other status is deleted only when the file counts as
     * valid but no path is stored.
     */
    public void removeDownload(DownloadInfo info, boolean force) {
        if (info != null) {
            if (force) {
                deleteTask(info);
                return;
            }

            if (info.isGameUpdate()) {
                return;
            }

            int downloadStatus = info.getStatus();
            if (downloadStatus == -1 ||
                    downloadStatus == 1) {
                deleteTask(info);
            } else if (info.isFileValid() && TextUtils.isEmpty(info.getPath())) {
                deleteTask(info);
            }
        }
    }

    private void deleteTask(DownloadInfo info) {
        if (!TextUtils.isEmpty(info.getPath())) {
            // The task is paused before its file is deleted so the downloader stops writing to it.
            // The record is removed even when no path is stored.
            FileDownloader.getImpl().pause(info.getDownloadId());

            File f = new File(info.getPath());
            if (f.exists()) {
                f.delete();
            }
        }
        DownloadInfo.removeByAppId(info.getAppId());
        if (LogUtil.isDebug) {
            Log.d(TAG, "removeTask, inf: " + info.toString());
        }
    }

    public DefaultFileDownloadListener getDefaultListener() {
        return defaultListener;
    }

    final OkHttpClient createHttpClient() {
        // The User-Agent interceptor is added before the logging interceptor. The logging
        // interceptor's profiler grades each finished request by error type and total, and it
        // stores the CDN track model as pending when CDNTrackManager says it should be tracked.
        return OkHttp3Instrumentation.newOkHttpClientBuilder()
                .addInterceptor(new RequestInterceptor())
                .addInterceptor(new HttpLoggingInterceptor(new HttpLoggingInterceptor.Profiler() {
                    @Override
                    public void onRequestFinished(long total, int errorType, CDNTrackModel trackModel) {
                        LogUtil.log("InnerDownload: afterCall " + total + " errorType : " + errorType);
                        if (CDNTrackManager.getInstance().shouldTrack(
                                CDNTrackManager.getInstance().getNetworkGrade(errorType, total), trackModel)) {
                            CDNTrackManager.getInstance().setPendingModel(trackModel);
                        }
                    }
                }).setLevel(HttpLoggingInterceptor.Level.NONE))
                .build();
    }

    /**
     * Download type 1 always goes through the hash check. Other types with a valid file are
     * checked only when a hash is stored and are installed directly otherwise. Files that are not
     * valid are opened as ordinary files instead of being installed.
     */
    public void handleCompletedDownload(DownloadInfo info) {
        if (info.getDownloadType() == 1) {
            checkAndInstall(info);
        } else {
            if (info.isFileValid()) {
                if (!TextUtils.isEmpty(info.getHash())) {
                    checkAndInstall(info);
                } else {
                    Utility.installApk(KKMHApp.getInstance(), info.getPath());
                }
            } else {
                Utility.openFile(KKMHApp.getInstance(), info.getPath());
            }
        }
    }

    /**
     * Maps each library callback to a pair of download status and listener status: pending,
     * progress, blockComplete and warn give (0, 1); completed gives (2, 3); paused gives (1, 2); a
     * network error while offline gives (4, 10); any other error gives (-1, 6).
     */
    public class DefaultFileDownloadListener extends FileDownloadListener {
        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            LogUtil.log(TAG, "pending : " + task.toString() + ", soFarBytes : " + soFarBytes + ", totalBytes : " + totalBytes);
            updateStatus(task, 0, 1);
        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            LogUtil.log(TAG, "progress : " + task.toString() + ", soFarBytes : " + soFarBytes + ", totalBytes : " + totalBytes);
            updateStatus(task, 0, 1);
        }

        @Override
        public void blockComplete(BaseDownloadTask task) {
            LogUtil.log(TAG, "blockComplete : " + task.toString());
            updateStatus(task, 0, 1);
        }

        @Override
        public void completed(BaseDownloadTask task) {
            LogUtil.log(TAG, "completed : " + task.toString());
            DownloadInfo info = DownloadInfo.findByDownloadId(task.getId());
            // The record's path is synced to the task's actual path before the status update, so
            // the install step uses the file that was really written.
            if (info != null && !TextUtils.equals(task.getPath(), info.getPath())) {
                info.withPath(task.getPath());
            }
            updateStatus(task, 2, 3);
            // With no record, updateStatus has already logged the miss, so only the install and
            // tracking steps are skipped.
            if (info == null) {
                return;
            }
            handleCompletedDownload(info);

            DownloadTracker.trackDownloadSuccessAds(info);
            DownloadTracker.trackGameDownloadSuccess(info);
            UmengAnalyticsHelper.trackDistributionEvent("distribution_download_complete", info);
        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            LogUtil.log(TAG, "paused : " + task.toString() + ", soFarBytes : " + soFarBytes + ", totalBytes : " + totalBytes);
            updateStatus(task, 1, 2);
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            Log.e(TAG, "error : " + task.toString() + ", error : " + e.toString());

            // network failures while offline are kept for a retry instead of being reported as errors
            if (e instanceof UnknownHostException || e instanceof ConnectException) {
                if (!NetWorkUtil.isNetworkConnected(KKMHApp.getInstance())) {
                    updateStatus(task, 4, 10);
                    return;
                }
            }

            // Out-of-space errors set a flag on the record and restart it through
            // DownloaderService. Failure tracking still runs when no record is found, receiving
            // null.
            DownloadInfo info = DownloadInfo.findByDownloadId(task.getId());
            if (e instanceof FileDownloadOutOfSpaceException && info != null) {
                info.setOutOfSpace(true);
                DownloaderService.startTask(KKMHApp.getInstance(), info);
            }

            DownloadTracker.trackGameDownloadFailed(info);
            updateStatus(task, -1, 6);
        }

        @Override
        public void warn(BaseDownloadTask task) {
            Log.w(TAG, "warn : " + task.toString());
            updateStatus(task, 0, 1);
        }

        /**
         * Looks up the record by the download id that postDownloadTask saved. When nothing matches
         * it only logs, so neither the status nor the listeners change.
         */
        public void updateStatus(BaseDownloadTask task, int downloadStatus, int taskStatus) {
            DownloadInfo info = DownloadInfo.findByDownloadId(task.getId());
            if (info == null) {
                Log.e(TAG, "Warn Invalid !!! : find download info by download id failed : " + task);
            } else {
                if (LogUtil.isDebug) {
                    Log.d(TAG, "onUpdate, downloadStatus:" + downloadStatus + ", info: " + info.toString());
                }
                info.withStatus(downloadStatus);
                notifyTaskStatus(task, info, taskStatus);
            }
        }
    }

    /**
     * Every record whose package name matches is updated, so several records for one package each
     * get the same handling.
     */
    private class MyPackageMonitor extends PackageMonitor {
        @Override
        public void onPackageAdded(String packageName, int uid) {
            LogUtil.log(TAG, "onPackageAdded : " + packageName);
            handlePackageChange(false, packageName);
        }

        @Override
        public void onPackageUpdateFinished(String packageName, int uid) {
            LogUtil.log(TAG, "onPackageUpdateFinished : " + packageName);
            handlePackageChange(false, packageName);
        }

        @Override
        public void onPackageRemoved(String packageName, int uid) {
            if (LogUtil.isDebug) {
                Log.d(TAG, "onPackageRemoved : " + packageName);
            }
            handlePackageChange(true, packageName);
        }

        /**
         * An empty or null package name is ignored.
         */
        private void handlePackageChange(boolean remove, String packageName) {
            if (!TextUtils.isEmpty(packageName)) {
                for (DownloadInfo info : DownloadInfo.getAll()) {
                    if (info != null && packageName.equals(info.getPackageName())) {
                        if (remove) {//包删除
                            // If the package was uninstalled but the APK is still readable, the
                            // record goes back to status 2 with event 3 so it can be installed
                            // again. Otherwise the record is set to -2, reported as 9 and deleted.
                            if (info.isFileReadable()) {
                                info.withStatus(2);
                                notifyTaskStatus(null, info, 3);
                                if (LogUtil.isDebug) {
                                    Log.d(TAG, "onPackageRemoved : " + packageName + ", apk exist.");
                                }
                            } else {//包删除，apk也不存在，那么删除该安装包任务
                                info.setStatus(-2);
                                notifyTaskStatus(null, info, 9);
                                removeDownload(info, true);
                                if (LogUtil.isDebug) {
                                    Log.d(TAG, "onPackageRemoved : " + packageName + ", apk not exist.");
                                }
                            }
                        } else {
                            // Install or update finished: listeners get 5 before the stored status
                            // becomes 5, and the service is told to drop the notification.
                            notifyTaskStatus(null, info, 5);
                            info.setRemoveFromNotification(true);
                            info.withStatus(5);
                            DownloaderService.startTask(KKMHApp.getInstance(), info);

                            DownloadTracker.trackGameInstallSuccess(info);
                            UmengAnalyticsHelper.trackDistributionEvent("distribution_installed", info);
                        }
                    }
                }
            }
        }
    }

    /**
     * Snapshot sent to listeners; taskId carries the record's app id, and the byte fields stay 0
     * when the event comes without a download task.
     */
    public class TaskStatus {
        public int taskId;
        public String packageName;
        public int status;
        public long soFarBytes, totalBytes;
    }

    public interface TaskListener {
        void onTaskStatus(TaskStatus status);
    }

    private class RequestInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder();
            String userAgent = Client.userAgent;
            if (!TextUtils.isEmpty(userAgent)) {
                builder.header("User-Agent", userAgent);
            }
            Request newRequest = builder.build();
            return chain.proceed(newRequest);
        }
    }
}
