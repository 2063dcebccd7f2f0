/*
 * Measures CDN responses and reports them as a tracking event. buildTrackModel turns an OkHttp
 * request and response into a CDNTrackModel, and shouldTrack tests one against remote config.
 * setPendingModel holds one model, and a newer call replaces an unsent one. reportCdnTrack sends a
 * copy of that model and clears it when the request completes. initTrackService schedules
 * CDNTrackService to repeat at the configured interval.
 */
package com.cyvetec.comic.manager;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.business.tracker.bean.CDNTrackModel;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
import com.cyvetec.comic.service.CDNTrackService;
import com.cyvetec.comic.storage.PreferencesStorageUtil;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.NetWorkUtil;
import com.cyvetec.comic.util.ServiceUtils;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class CDNTrackManager {

    private static final String TAG = CDNTrackManager.class.getSimpleName();
    private static CDNTrackManager instance;

    /**
     * The only shared mutable state. It is read and written while holding this object's lock, so
     * at most one model waits for upload.
     */
    private CDNTrackModel pendingModel;


    private CDNTrackManager() {

    }

    /**
     * The method is synchronized on the class, so only the first call creates the instance.
     */
    public synchronized static CDNTrackManager getInstance() {
        if (instance == null) {
            synchronized (CDNTrackManager.class) {
                if (instance == null) {
                    instance = new CDNTrackManager();
                }
            }
        }
        return instance;
    }

    /**
     * 存储上次上传时间
     */
    public void setTrackTime(long time) {
        PreferencesStorageUtil.setCdnTrackTime(KKMHApp.getInstance(), time);
    }

    /**
     * 获取上次上传时间
     */
    public long getTrackTime() {
        return PreferencesStorageUtil.getCdnTrackTime(KKMHApp.getInstance());
    }

    /**
     * 获取上传间隔时间
     */
    public long getTrackIntervalMillis() {
        // The config holds seconds, which are converted to milliseconds; for example, "60" gives
        // 60000. A missing or non-numeric value keeps the config type's default, which is
        // converted the same way.
        String val = KKConfigManager.getInstance().getConfig(KKConfigManager.ConfigType.CDN_TRACK_INTERVAL_TIME);
        long interval = Long.valueOf(KKConfigManager.ConfigType.CDN_TRACK_INTERVAL_TIME.getDefaultValue());
        try {
            interval = Long.valueOf(val);
        } catch (Exception e) {
            e.printStackTrace();
        }
        interval = interval * 1000;
        return interval;
    }

    /**
     * 根据HttpStatusCode 及 url 判断是否需要跟踪
     */
    public boolean shouldTrack(int httpStatusCode, CDNTrackModel cdnTrackModel) {
        boolean isTrackHtppCode = true;
        // A configured status code of 0 tracks every status. Any other value tracks only that
        // exact status, so a code of 404 with a response of 200 fails this test. An unparsable
        // config value keeps the default code.
        String val = KKConfigManager.ConfigType.CDN_TRACK_HTTP_CODE.getDefaultValue();
        int code = Integer.valueOf(val);
        try {
            code = Integer.valueOf(KKConfigManager.getInstance().getConfig(KKConfigManager.ConfigType.CDN_TRACK_HTTP_CODE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (code != 0 && code != httpStatusCode) {
            isTrackHtppCode = false;
        }

        boolean isTrackHost = false;
        ArrayList<String> trackHosts = new ArrayList<>();
        // Hosts are split on commas without trimming and compared by exact string equality with
        // the URL's host. So "a.com, b.com" matches "a.com" and " b.com", but not "b.com".
        String hosts = KKConfigManager.getInstance().getConfig(KKConfigManager.ConfigType.CDN_TRACK_URL);
        if (!TextUtils.isEmpty(hosts)) {
            String[] splitHosts = TextUtils.split(hosts, ",");
            if (splitHosts != null && splitHosts.length > 0) {
                Collections.addAll(trackHosts, splitHosts);
            }
        }
        if (cdnTrackModel != null && !TextUtils.isEmpty(cdnTrackModel.VisitURL)) {
            String trackHost = null;
            try {
                // A malformed URL leaves trackHost null, which keeps isTrackHost false.
                trackHost = new URL(cdnTrackModel.VisitURL).getHost();
                LogUtil.debug(TAG + "trackHost: " + trackHost);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(trackHost)) {
                isTrackHost = trackHosts.contains(trackHost);
            }
        }
        LogUtil.debug(TAG + "isTrackHost: " + isTrackHost + " isTrackHttpCode: " + isTrackHtppCode);
        String shouldTrack = KKConfigManager.getInstance().getConfig(KKConfigManager.ConfigType.CDN_TRACK_ENABLE);
        // Tracking needs all three: a listed host, a matching status and the enable flag set to
        // exactly "1".
        return isTrackHost && isTrackHtppCode && ("1".equals(shouldTrack));
    }

    public void initTrackService(Context context) {
        // Cancels any existing schedule for this service before starting one with the current
        // interval from getTrackIntervalMillis.
        ServiceUtils.cancelService(context, CDNTrackService.class, "com.cyvetec.comic.common.CDNTrackService");
        ServiceUtils.startRepeatingService(context, getTrackIntervalMillis(), CDNTrackService.class, "com.cyvetec.comic.common.CDNTrackService");
    }

    public void reportCdnTrack() {
        // The model is read under the lock and copied by cloneAndUpdateDns outside it. Nothing is
        // sent while no model is pending.
        CDNTrackModel trackModel = getPendingModelCopy();
        if (trackModel == null) {
            return;
        }
        Callback<EmptyDataResponse> callback = new Callback<EmptyDataResponse>() {
            @Override
            public void onResponse(Call<EmptyDataResponse> call, retrofit2.Response<EmptyDataResponse> response) {
                // Success and failure both drop the pending model, so a failed upload is not
                // retried.
                setPendingModel(null);
            }

            @Override
            public void onFailure(Call<EmptyDataResponse> call, Throwable t) {
                setPendingModel(null);
            }
        };

        // the data query is sent as given, so the JSON is URL-encoded here
        APIRestClient.getInstance().postCDNData(Uri.encode(buildReportJson(trackModel)), callback);
    }

    /**
     * 计算网络等级
     */
    public int getNetworkGrade(int code, long overallPerformance) {
        // Grade 2 needs status 200 and an overallPerformance of at most 5000. For example, 200 at
        // 5001, or 404 at 100, gives 1.
        return (overallPerformance <= 5000 && code == 200) ? 2 : 1;
    }

    public synchronized void setPendingModel(CDNTrackModel model) {
        this.pendingModel = model;
    }

    private String buildReportJson(CDNTrackModel trackModel) {
        // A null model yields an empty string. A JSONException stops filling and returns whatever
        // fields were already put.
        if (trackModel == null) {
            return "";
        }
        JSONObject jo = new JSONObject();
        try {
            jo.put("distinct_id", Client.distinctId);
            jo.put("time", System.currentTimeMillis());
            jo.put("type", "track");
            jo.put("event", "CDNNetworkMonitering");
            jo.put("project", NetWorkUtil.isTestEnv ? "cyvetec_test" : "default");
            // The model's JSON text is parsed back into an object, so "properties" nests as JSON
            // rather than as a quoted string.
            jo.putOpt("properties", new JSONObject(trackModel.toJSON()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    private CDNTrackModel getPendingModelCopy() {
        CDNTrackModel model;
        synchronized (this) {
            model = pendingModel;
        }
        return model == null ? null : CDNTrackModel.cloneAndUpdateDns(model);
    }

    /**
     * 创建跟踪模型
     */
    public CDNTrackModel buildTrackModel(final Request request, final Response response, Interceptor.Chain chain, long overallPerformance, int code) {
        // Fills the URL and resolved IP from the request, and byte counts and speeds from the
        // response, which may be null. Status, user agent and network type come from the arguments
        // and Client.
        CDNTrackModel model = new CDNTrackModel();

        if (request.url() != null) {
            model.VisitURL = request.url().toString();

            try {
                // The host is resolved with a DNS lookup that blocks the calling thread. Any
                // failure leaves TargetIP unset.
                model.TargetIP = InetAddress.getByName(new URL(model.VisitURL).getHost()).getHostAddress();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        long downloadByte = 0;
        if (response != null && response.body() != null) {
            // The Content-Length header is preferred. An unparsable header leaves DownloadByte
            // unset without trying the body's length.
            String contentLengthString = response.header("Content-Length");
            if (!TextUtils.isEmpty(contentLengthString)) {
                try {
                    model.DownloadByte = Long.valueOf(contentLengthString);
                    LogUtil.debug("CDNTrackManager Content-Length : " + model.DownloadByte);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else {
                downloadByte = response.body().contentLength();
                // 长度未知时 contentLength 返回 -1
                if (downloadByte != -1) {
                    model.DownloadByte = downloadByte;
                }
            }
        }
        model.OverallPerformance = overallPerformance;
        // Speeds are computed only when a positive byte count is known, which also keeps
        // DownloadByte from being a zero divisor.
        if (response != null && response.body() != null && model.DownloadByte > 0) {
            // Integer division; an answer within the first millisecond counts as 1. For example, 51200 bytes
            // in 400 gives 102400*400/51200 = 800 per 100 KB and a speed of 51200/400 = 128.
            model.HundredKBTimeConsuming = (102400 * overallPerformance) / model.DownloadByte;
            model.DownloadSpeed = model.DownloadByte / Math.max(1, overallPerformance);
        }
        model.HttpStatus = String.valueOf(code);
        // Copies Client's static fields, which stay null until Client.initUserAgent has run.
        model.UserAgent = Client.userAgent;
        model.NetType = Client.netType;

        return model;
    }
}
