/*
 * Measures average request time on a background looper and reports how long an accelerated network
 * request took, with that average as the baseline. recordDuration posts each duration to
 * WorkerHandler, which folds it into a running average and publishes it once per batch.
 * onNetworkRequestEnd reports nothing until acceleration is on and at least one batch has been
 * published. reportAccelerator caps reports per calendar day through stored preferences and then
 * sends the AcceleratorResult event through the track agent.
 */
package com.cyvetec.comic.business.tracker;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.manager.NetAcceleratorManager;
import com.cyvetec.comic.storage.PreferencesStorageUtil;
import com.cyvetec.comic.util.DateUtil;
import com.cyvetec.comic.util.NetWorkUtil;
import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.entity.AcceleratorResultModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;

public class NetAcceleratorTracker {

    private static final String TAG = "KKMH" + NetAcceleratorTracker.class.getSimpleName();
    private static NetAcceleratorTracker instance;
    private long averageDuration = 0;   //平均时长
    /**
     * Written on the worker thread and read by reportAccelerator on the caller's thread, hence
     * volatile.
     */
    private volatile long publishedAverage = 0;
    private int sampleCount = 0;        //记录样本数量
    /**
     * Stays 0 until the first batch completes; onNetworkRequestEnd returns early while it is 0.
     */
    private volatile int batchCount = 0;         //累计周期数

    private WorkerHandler workerHandler;


    private NetAcceleratorTracker() {
        averageDuration = 0;
        sampleCount = 0;
        batchCount = 0;
        // The singleton owns one HandlerThread for its lifetime; averageDuration and sampleCount
        // are touched only from this thread's handler.
        HandlerThread thread = new HandlerThread("NetAcceleratorTrackerThread");
        thread.start();
        workerHandler = new WorkerHandler(thread.getLooper());
    }

    /**
     * Synchronized on the class; the first call builds the instance and starts its worker thread.
     */
    public synchronized static NetAcceleratorTracker getInstance() {
        if (instance == null) {
            synchronized (NetAcceleratorTracker.class) {
                if (instance == null) {
                    instance = new NetAcceleratorTracker();
                }
            }
        }
        return instance;
    }

    public void onNetworkRequestEnd(boolean isDataRequest, long requestUploadTime) {
        if(!NetAcceleratorManager.getInstance().isAccelerateEnabled() || batchCount <= 0) return;

        String acceleratorName = "";
        // Type 1 maps to MAA and 2 to MCA; any other type leaves the name empty, so nothing is
        // reported.
        switch (NetAcceleratorManager.getInstance().getAccelerateType()) {
            case 1:
                acceleratorName = "MAA";
                break;
            case 2:
                acceleratorName = "MCA";
                break;
        }
        if (!TextUtils.isEmpty(acceleratorName)) {
            reportAccelerator(isDataRequest, acceleratorName, requestUploadTime);
        }
    }

    /**
     * 记录请求时长
     */
    public void recordDuration(long duration) {
        if(NetWorkUtil.isNetworkAvailable(KKMHApp.getInstance())
                && workerHandler != null && duration > 0 && duration <= 70000){
            workerHandler.obtainMessage(WorkerHandler.RECORD, duration).sendToTarget();
        }
    }

    private void reportAccelerator(boolean isDataRequest, String acceleratorName, long requestUploadTime) {
        // Elapsed time since the request was uploaded; 1200 ms passes, while 0, negative values,
        // or 70000 ms and above are dropped.
        long acceleratorDuration = System.currentTimeMillis() - requestUploadTime;
        if(acceleratorDuration <= 0 || acceleratorDuration >= 70000
                || NetAcceleratorManager.getInstance().getReason() == - 1){   //参数异常，不上报
            return;
        }

        //限制每日上报次数
        long recordDate = PreferencesStorageUtil.getAcceleratorReportDate(KKMHApp.getInstance());
        // Trace for one day: the first report of a new day stores the date and count 0, later
        // reports raise the count through 1 to 21, and once it is 21 the check returns, so at most
        // 22 events go out per day.
        if (DateUtil.isSameDay(System.currentTimeMillis(), recordDate)) {
            int reportCount = PreferencesStorageUtil.getAcceleratorReportCount(KKMHApp.getInstance());
            if (reportCount > 20) {
                return;
            } else {
                PreferencesStorageUtil.setAcceleratorReportCount(KKMHApp.getInstance(), reportCount + 1);
            }
        } else {
            PreferencesStorageUtil.setAcceleratorReportDate(KKMHApp.getInstance(), System.currentTimeMillis());
            PreferencesStorageUtil.setAcceleratorReportCount(KKMHApp.getInstance(), 0);
        }

        AcceleratorResultModel resultModel = (AcceleratorResultModel) KKTrackAgent.getInstance().getModel(EventType.AcceleratorResult);
        resultModel.DataRequest = isDataRequest;
        resultModel.AcceleratorName = acceleratorName;
        // Reason 0 is labelled timeout; any other reason except -1, which returned above, is
        // labelled hijack.
        resultModel.AcceleratorReason = NetAcceleratorManager.getInstance().getReason() == 0? "超时": "劫持";
        // The baseline is the last published batch average, not the live running sum.
        resultModel.BeforeDuration = publishedAverage;
        resultModel.AcceleratorDuration = acceleratorDuration;
        KKTrackAgent.getInstance().track(KKMHApp.getInstance(), EventType.AcceleratorResult);
    }

    private class WorkerHandler extends Handler {
        static final int RECORD = 1;
        static final int CLOSE = 2;
        WorkerHandler(Looper looper){
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case RECORD:
                    // averageDuration holds a running sum until the batch closes.
                    long currDtn = (long) msg.obj;
                    averageDuration += currDtn;
                    sampleCount++;

                    // On the eleventh sample the sum is divided by 11 and kept as one sample, so
                    // the old average weighs into the next batch; 11 samples totalling 5500 give
                    // 500, then ten samples of 600 give (500 + 6000) / 11 = 590.
                    if(sampleCount > 10){
                        averageDuration = averageDuration / sampleCount;
                        sampleCount = 1;//generate a new sample in this batch
                        publishedAverage = averageDuration;
                        batchCount++;
                    }
                    break;
                case CLOSE:
                    // Stops the worker looper and clears the handler, after which recordDuration
                    // drops every duration.
                    getLooper().quit();
                    workerHandler = null;
                    break;
            }
        }
    }
}
