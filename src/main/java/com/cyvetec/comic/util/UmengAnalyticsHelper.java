/*
 * Sends usage events to Umeng's MobclickAgent and, for distribution and web events, also reports
 * them to the app's backend through APIRestClient. The backend callbacks log the HTTP code or hand
 * failures to RetrofitErrorUtil. Network timing samples are limited to TRACK_COUNT_PER_DAY per
 * 24-hour window. The window start and the count are persisted through DefaultSharePrefUtil and
 * cached in static fields loaded when the class initialises. Each timing event carries the same
 * shared eventParams map.
 */
package com.cyvetec.comic.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.distribution.DownloadInfo;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.manager.NetAcceleratorManager;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
import com.cyvetec.comic.rest.model.Banner;
import com.cyvetec.comic.storage.DefaultSharePrefUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 友盟分析帮助类
 */
public class UmengAnalyticsHelper {

    private final static String tag = "KKMH" + UmengAnalyticsHelper.class.getSimpleName();

    /**
     * Fixed parameters attached to every timing event. The map is filled once in the static block
     * and never changed afterwards.
     */
    private static final HashMap<String, String> eventParams = new HashMap<String, String>();

    static {
        eventParams.put("type", "attention_feed_page_connect");
    }

    public static void trackNetworkTime(Context context, long currentTime, boolean isSuccessful,
                                        int errorType) {
        // No sample is recorded while the application reports no network.
        if (!NetWorkUtil.isNetworkAvailable(KKMHApp.getInstance())) {
            LogUtil.debug(tag, "won't track time : network not available");
            return;
        }
        // A new window starts when none is stored, when the clock is earlier than the stored
        // start, or when more than 24 hours have passed. The window runs from the last reset, not
        // from a calendar day.
        if (lastTrackTime <= 0 || System.currentTimeMillis() < lastTrackTime
                || System.currentTimeMillis() - lastTrackTime > 1000 * 60 * 60 * 24) {

            if (LogUtil.DEBUG) {
                Log.i(tag, "day changes, need track");
            }

            // The new start and a zero count are persisted at once, so the limit holds across
            // restarts.
            lastTrackTime = System.currentTimeMillis();
            DefaultSharePrefUtil.putLong("key_last_tack_time", lastTrackTime);
            trackCount = 0;
            DefaultSharePrefUtil
                    .putLong("key_last_tack_count", trackCount);
        } else {

            // Within a window, once 10 samples have been sent, further calls return without
            // sending.
            if (trackCount >= TRACK_COUNT_PER_DAY) {
                if (LogUtil.DEBUG) {
                    Log.i(tag,
                            "day not changes and track count is more than " + TRACK_COUNT_PER_DAY
                                    + ", don't track");

                }
                return;

            } else {
                if (LogUtil.DEBUG) {
                    Log.i(tag, "day not changes and track count is no more than "
                            + TRACK_COUNT_PER_DAY + ", need track");
                }
            }

        }
        String id;
        int time;
        if (isSuccessful) {
            id = "NetNormalTime";
            // currentTime is the request start in milliseconds. A request that began at t and
            // finished 850 ms later records 850. Anything over 100,000 ms is dropped and is not
            // counted.
            time = (int) (System.currentTimeMillis() - currentTime);
            if (time > 1000 * 100) {
                return;
            }
        } else if (errorType == RetrofitErrorUtil.IERROR_TYPE.ERROR_TIMEOUT.code) {
            id = "NetNormalTime";
            // Failures record the 100,000 ms cap as their time.
            time = 1000 * 100;
        } else {
            id = "NetNormalTime";
            time = 1000 * 100;
        }
        if (!NetAcceleratorManager.getInstance().isAccelerateEnabled()) {
        } else {
            // With acceleration on, types 1 and 2 pick their own event ids. Any other type keeps
            // NetNormalTime.
            switch (NetAcceleratorManager.getInstance().getAccelerateType()) {
                case 1:
                    id = "NetMaaTime";
                    break;
                case 2:
                    id = "NetMcaTime";
                    break;
            }
        }
        if (LogUtil.DEBUG) {
            Log.i(tag, "will track : id = " + id + ", time = " + time);
        }
        MobclickAgent.onEventValue(context, id, eventParams, time);
        // The count rises only after an event is actually sent, and it is persisted each time.
        trackCount++;
        DefaultSharePrefUtil.putLong("key_last_tack_count", trackCount);

    }

    private static final int TRACK_COUNT_PER_DAY = 10;
    /**
     * Read when the class initialises. A missing value gives 0, which starts a new window on the
     * first call.
     */
    private static long lastTrackTime = DefaultSharePrefUtil.getLongOrZero("key_last_tack_time");

    /**
     * Stored as a long and narrowed to int.
     */
    private static int trackCount = (int) DefaultSharePrefUtil
            .getLongOrZero("key_last_tack_count");

    /**
     * 分发事件统计
     */
    public static void trackDistributionEvent(String eventId, DownloadInfo downloadInfo) {

        if (downloadInfo == null) {
            return;
        }

        HashMap<String, String> map = new HashMap<String, String>();
        // The Umeng event goes out before the backend call, carrying the app id and package name.
        map.put("appId", downloadInfo.getAppId() + "");
        map.put("pName", downloadInfo.getPackageName());
        MobclickAgent.onEvent(KKMHApp.getInstance(), eventId, map);

        // Event ids map to backend types 2 to 5. Any other id is still reported to both Umeng and
        // the backend, with type -1.
        int eventType = -1;
        if (TextUtils.equals("distribution_download", eventId)) {
            eventType = 2;
        } else if (TextUtils
                .equals("distribution_download_complete", eventId)) {
            eventType = 3;
        } else if (TextUtils
                .equals("distribution_install_start", eventId)) {
            eventType = 4;
        } else if (TextUtils.equals("distribution_installed", eventId)) {
            eventType = 5;
        }

        // The request is asynchronous. Success only logs the response code; failures go to
        // RetrofitErrorUtil with its second argument false.
        APIRestClient.getInstance().trackDistributionEvent(eventType,
                "android", Client.hashedDeviceId,
                downloadInfo.getAppId(), downloadInfo.getPackageName(), new Callback<EmptyDataResponse>() {
                    @Override
                    public void onResponse(Call<EmptyDataResponse> call, Response<EmptyDataResponse> response) {
                        LogUtil.debug(tag, "distribution trackDistributionEvent result : "
                                + response.code());
                    }

                    @Override
                    public void onFailure(Call<EmptyDataResponse> call, Throwable t) {
                        RetrofitErrorUtil.showError(t, false);
                    }
                });
    }

    /**
     * web跟踪：内部链接
     */
    public static void trackWebViewLoaded(String url) {

        if (TextUtils.isEmpty(url)) {
            return;
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("url", url);
        MobclickAgent.onEvent(KKMHApp.getInstance(), "webview_loaded", map);

        // Type 1 with a null event id marks an in-app page load. trackWebExposure sends type 0
        // together with its event id.
        APIRestClient.getInstance().trackADExposureOrVisit(1,
                "android", Client.hashedDeviceId, url, null, new Callback<EmptyDataResponse>() {
                    @Override
                    public void onResponse(Call<EmptyDataResponse> call, Response<EmptyDataResponse> response) {
                        LogUtil.debug(tag, "trackADExposureOrVisit result : "
                                + response.code());
                    }

                    @Override
                    public void onFailure(Call<EmptyDataResponse> call, Throwable t) {
                        RetrofitErrorUtil.showError(t, false);
                    }
                });
    }

    /**
     * web跟踪：外部链接
     */
    public static void trackWebExposure(String eventId, String url) {

        // Both the event id and the URL must be non-empty, or neither Umeng nor the backend is
        // called.
        if (TextUtils.isEmpty(eventId) || TextUtils.isEmpty(url)) {
            return;
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("url", url);
        MobclickAgent.onEvent(KKMHApp.getInstance(), eventId, map);

        LogUtil.debug(tag, "will track web exposure : event = " + eventId + ", url = " + url);
        APIRestClient.getInstance().trackADExposureOrVisit(0,
                "android", Client.hashedDeviceId, url,
                eventId, new Callback<EmptyDataResponse>() {
                    @Override
                    public void onResponse(Call<EmptyDataResponse> call, Response<EmptyDataResponse> response) {
                        LogUtil.debug(tag, "trackADExposureOrVisit result : "
                                + response.code());
                    }

                    @Override
                    public void onFailure(Call<EmptyDataResponse> call, Throwable t) {
                        RetrofitErrorUtil.showError(t, false);
                    }
                });
    }

    /**
     * Web跟踪：轮播图等url跟踪
     */
    public static void trackBannerExposure(String eventId, Banner banner) {
        // A null banner is ignored. An empty target URL is filtered out inside trackWebExposure.
        if (banner != null) {
            trackWebExposure(eventId, banner.getTarget_web_url());
        }
    }
}
