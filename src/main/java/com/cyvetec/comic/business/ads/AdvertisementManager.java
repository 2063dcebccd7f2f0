/*
 * Drives the app's full-screen ads: a launch ad fetched while the splash screen waits, and a wake
 * ad requested when an activity comes back, limited by a time gap and a daily count. Both paths
 * send the Base64 device-parameter blob from getAdvParams to the REST client, keep only the first
 * advertisement of an accepted response, and open AdvertisementActivity. Launch-ad shows and
 * clicks are appended to comma-separated strings in shared preferences, then uploaded by
 * trackOpeningAdvertisements, which removes the sent prefix on success. State is static:
 * preference keys plus the in-memory lastRequestTime, and MobclickAgent events report outcomes and
 * timings.
 */
package com.cyvetec.comic.business.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.business.tracker.KKAdvTracker;
import com.cyvetec.comic.business.tracker.bean.ZXAdvParamModel;
import com.cyvetec.comic.manager.ImageQualityManager;
import com.cyvetec.comic.manager.KKConfigManager;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.Advertisement;
import com.cyvetec.comic.rest.model.API.AdvertisementResponse;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
import com.cyvetec.comic.storage.DefaultSharePrefUtil;
import com.cyvetec.comic.ui.AdvertisementActivity;
import com.cyvetec.comic.ui.LaunchActivity;
import com.cyvetec.comic.util.DateUtil;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.NetWorkUtil;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.ThreadPoolUtils;
import com.cyvetec.comic.util.Utility;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class AdvertisementManager {
    static final String TAG = AdvertisementManager.class.getSimpleName();

    private AdvertisementManager() {

    }

    /**
     * Configured ad display time in milliseconds; a missing or unparsable value falls back to
     * 5000.
     */
    public static long getAdsAliveTime() {
        String aliveTime = KKConfigManager.getInstance().getConfig(KKConfigManager.ConfigType.ADS_ALIVE_TIME);
        return Utility.parseLong(aliveTime, 5000);
    }

    /**
     * Same preference key that setLaunchCount writes; the wake request sends this count to the
     * server.
     */
    public static int getLaunchCount() {
        return DefaultSharePrefUtil.getInt("app_launch_count_version");
    }

    public static void setLaunchCount(int count) {
        DefaultSharePrefUtil.putInt("app_launch_count_version", count);
    }

    /**
     * Every path except a gone splash activity or a null response ends in scheduleFinish, which
     * posts message 1 to launchHandler so the splash can move on; the launch ad itself is started
     * from the picture callbacks.
     */
    public static void requestOpeningAdvertisement(final LaunchActivity launchActivity, int count, final Intent launchIntent, final Handler launchHandler) {
        // Taken before the call so both the reported duration and the 1200 ms floor in
        // scheduleFinish include network time.
        final long requestTime = SystemClock.elapsedRealtime();
        APIRestClient.getInstance().openingShow(count, getAdvParams(), new Callback<AdvertisementResponse>() {
            private final LaunchActivity activity = launchActivity;
            private final Intent intent = launchIntent;
            private final Handler handler = launchHandler;
            private final long startTime = requestTime;

            @Override
            public void onResponse(Call<AdvertisementResponse> call, Response<AdvertisementResponse> response) {
                // Any response, even an error body, counts as a successful request; its duration
                // is reported before the activity check.
                AdvertisementManager.reportAdsRequest(true);
                AdvertisementManager.reportAdsRequestDuration(startTime);
                // A gone splash or a null response only reports a failed data get; no finish
                // message is posted in this case.
                if (Utility.isActivityGone(activity) || response == null) {
                    AdvertisementManager.reportAdsDataGet(false);
                    return;
                }
                AdvertisementResponse resp = response.body();
                // An error response, an empty body or canShow() being false skips the ad and lets
                // the splash continue.
                if (RetrofitErrorUtil.handleError(activity, response) || resp == null || !resp.canShow()) {
                    scheduleFinish();
                    return;
                }
                // Only the first advertisement is used; getOrNull yields null for an empty list,
                // which also ends the splash wait.
                Advertisement ad = Utility.getOrNull(resp.getAdvers(), 0);
                if (ad == null) {
                    scheduleFinish();
                } else {
                    AdvertisementManager.reportAdsDataGet(true);
                    showAdvertisement(resp, ad);
                    // Tracked as soon as the picture load is started, before the ad is actually on
                    // screen.
                    KKAdvTracker.trackAdvertisement(resp, "zhixing_advs_show");
                }
            }

            @Override
            public void onFailure(Call<AdvertisementResponse> call, Throwable t) {
                // Reported as a failed request; the splash is still released unless it is already
                // gone.
                AdvertisementManager.reportAdsRequest(false);
                if (Utility.isActivityGone(activity)) {
                    return;
                }
                scheduleFinish();
            }

            // The local startTime shadows the callback field, so picture timing runs from the load
            // start while scheduleFinish keeps measuring from the request start.
            private void showAdvertisement(final AdvertisementResponse resp, final Advertisement ad) {
                final long startTime = SystemClock.elapsedRealtime();
                // An empty URL from ImageQualityManager means no picture to show, so the splash
                // proceeds without an ad.
                String url = ImageQualityManager.getInstance().getImageUrl(ImageQualityManager.FROM.COMIC_ITEM, ad.getPic());
                if (TextUtils.isEmpty(url)) {
                    scheduleFinish();
                } else {
                    Target target = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            AdvertisementManager.reportAdsPicGetDuration(startTime);
                            // Bitmap size is passed to AdvertisementActivity as doubles; the
                            // splash still finishes whether or not the ad was started.
                            double height = bitmap.getHeight();
                            double width = bitmap.getWidth();
                            if (Utility.isActivityGone(activity)) {
                                AdvertisementManager.reportAdsDataGet(false);
                            } else {
                                AdvertisementActivity.start(activity, height, width, intent, resp);
                            }
                            scheduleFinish();
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            AdvertisementManager.reportAdsPicGetDuration(startTime);
                            scheduleFinish();
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                            // When Picasso supplies no placeholder, nothing is started here and
                            // the outcome waits for onBitmapLoaded or onBitmapFailed.
                            if (placeHolderDrawable == null) {
                                return;
                            }
                            if (Utility.isActivityGone(activity)) {
                                AdvertisementManager.reportAdsDataGet(false);
                            } else {
                                AdvertisementActivity.start(activity, placeHolderDrawable.getMinimumHeight(),
                                        placeHolderDrawable.getMinimumWidth(), intent, resp);
                                scheduleFinish();
                            }
                        }
                    };
                    // Picasso holds a target only weakly: the splash keeps it until the picture is in.
                    activity.getLayout().setTag(target);
                    // Height 0 tells Picasso to keep the aspect ratio: on a 1080 px wide screen a
                    // 720x1280 picture comes back as 1080x1920.
                    Picasso.with(activity).load(url).resize(Utility.getScreenWidth(activity), 0).into(target);
                }
            }

            // 距请求开始至少 1200ms 后再发送消息
            void scheduleFinish() {
                long currentTime = SystemClock.elapsedRealtime();
                long duration = currentTime - startTime;
                if (Utility.isActivityGone(activity)) {
                    return;
                }
                // Dropping any pending message 1 first means repeated calls leave only one finish
                // message queued.
                handler.removeMessages(1);
                // Example: request sent 500 ms ago gives a 700 ms delay; sent 1500 ms ago, the
                // message goes at once.
                if (duration > 1200) {
                    handler.sendMessageDelayed(Message.obtain(handler, 1), 0);
                } else {
                    handler.sendMessageDelayed(Message.obtain(handler, 1), 1200 - duration);
                }
            }
        });
    }

    /**
     * forceSync selects putStringSync over putString for the write.
     */
    public static void recordShowAdvertisement(long happenTime, long advId, boolean isAwake, boolean forceSync) {
        appendUploadInfo("show_advs_opening_upload_info", happenTime, advId, isAwake, forceSync);
    }


    public static void recordClickAdvertisement(long happenTime, long advId, boolean isAwake, boolean forceSync) {
        appendUploadInfo("click_advs_opening_upload_info", happenTime, advId, isAwake, forceSync);
    }

    /**
     * Read-modify-write of one preference string with no locking; concurrent callers can overwrite
     * each other's entries.
     */
    private static void appendUploadInfo(String key, long happenTime, long advId, boolean isAwake, boolean forceSync) {
        String originString = DefaultSharePrefUtil.getString(key, "");
        String newString = originString;
        if (!TextUtils.isEmpty(originString)) {
            newString = originString + ',';
        }
        // Example: stored "100:7:opening", then happenTime 200, advId 8, isAwake true gives
        // "100:7:opening,200:8:wake".
        newString += happenTime + ":" + advId + ":" + (isAwake ? "wake" : "opening");
        if (forceSync) {
            DefaultSharePrefUtil.putStringSync(key, newString);
        } else {
            DefaultSharePrefUtil.putString(key, newString);
        }
    }

    static String getShowUploadInfo() {
        return DefaultSharePrefUtil.getString("show_advs_opening_upload_info", "");
    }

    static String getClickUploadInfo() {
        return DefaultSharePrefUtil.getString("click_advs_opening_upload_info", "");
    }

    /**
     * Removes only the exact snapshot that was uploaded from the front, so entries appended during
     * the upload survive: uploaded "a", stored "a,b" leaves "b".
     */
    private static void removeUploadedInfo(String key, String uploaded) {
        String current = DefaultSharePrefUtil.getString(key, "");
        // An empty snapshot, or a stored string that no longer begins with it, leaves the
        // preference untouched.
        if (TextUtils.isEmpty(uploaded) || !current.startsWith(uploaded)) {
            return;
        }
        String rest = current.substring(uploaded.length());
        if (rest.startsWith(",")) {
            rest = rest.substring(1);
        }
        DefaultSharePrefUtil.putStringSync(key, rest);
    }

    /**
     * Both lists are emptied with synchronous writes.
     */
    static void clearUploadInfo() {
        DefaultSharePrefUtil.putStringSync("click_advs_opening_upload_info", "");
        DefaultSharePrefUtil.putStringSync("show_advs_opening_upload_info", "");
    }

    /**
     * Uploads the stored show and click records on the single-thread pool. The uploaded records are
     * removed only after a response that handleError accepts. On failure they stay stored and are sent
     * again next time.
     */
    public static void trackOpeningAdvertisements() {
        ThreadPoolUtils.executeSingle(new Runnable() {
            @Override
            public void run() {
                // These snapshots are later handed to removeUploadedInfo, so only what was
                // actually sent gets removed.
                final String clickAdvs = getClickUploadInfo();
                final String showAdvs = getShowUploadInfo();
                // Nothing stored means no network request at all.
                if (TextUtils.isEmpty(clickAdvs) && TextUtils.isEmpty(showAdvs)) {
                    if (LogUtil.DEBUG) {
                        Log.d(TAG, "trackOpeningAdvs, clickAdvs: " + clickAdvs + ", showAdvs: " + showAdvs);
                    }
                    return;
                }
                APIRestClient.getInstance().trackOpeningAdv(clickAdvs, showAdvs, new Callback<EmptyDataResponse>() {
                    @Override
                    public void onResponse(Call<EmptyDataResponse> call, Response<EmptyDataResponse> response) {
                        // A null response keeps the records for the next upload.
                        if (response == null) return;
                        if (!RetrofitErrorUtil.handleError(KKMHApp.getInstance(), response)) {
                            removeUploadedInfo("click_advs_opening_upload_info", clickAdvs);
                            removeUploadedInfo("show_advs_opening_upload_info", showAdvs);
                        }
                    }

                    @Override
                    public void onFailure(Call<EmptyDataResponse> call, Throwable t) {
                        // ignore
                    }
                });
            }
        });
    }

    /************************************
     *      后台广告
     ************************************/
    private static long getBackgroundRequestTime() {
        // Longest wait in milliseconds between sending a wake request and accepting its response;
        // defaults to 2000.
        String requestTime = KKConfigManager.getInstance().getConfig(KKConfigManager.ConfigType.BACKGROUND_ADV_REQUEST_TIME);
        return Utility.parseLong(requestTime, 2 * 1000);
    }

    private static long getBackgroundAdvTime() {
        // Minimum gap since lastRequestTime before another wake request; defaults to 40 minutes,
        // i.e. 2,400,000 ms.
        String backgroundAdvTime = KKConfigManager.getInstance().getConfig(KKConfigManager.ConfigType.BACKGROUND_ADV_TIME);
        return Utility.parseLong(backgroundAdvTime, 40 * 60 * 1000L);
    }

    private static long getBackgroundShowTimes() {
        // Daily cap on wake ads; defaults to 3.
        String backgroundShowTimes = KKConfigManager.getInstance().getConfig(KKConfigManager.ConfigType.BACKGROUND_ADV_SHOW_TIMES);
        return Utility.parseLong(backgroundShowTimes, 3);
    }

    private static int getTodayShowTimes() {
        // Stored as "date:count" using DateUtil.getCurrentDate; a different date yields 0, so the
        // count starts over each day.
        String dateString = DefaultSharePrefUtil.getString("awake_ads_max_show_times_in_day", "");
        int todayShowTimes = 0;
        if (!TextUtils.isEmpty(dateString)) {
            String[] data = dateString.split(":");
            if (data != null && data.length >= 2) {
                String date = data[0];
                String times = data[1];
                if (!TextUtils.isEmpty(date) && !TextUtils.isEmpty(times)) {
                    if (date.equals(DateUtil.getCurrentDate())) {
                        // A malformed count parses to 0.
                        todayShowTimes = Utility.parseInt(times, 0);
                    }
                }
            }
        }
        return todayShowTimes;
    }

    /**
     * Must be called for each wake ad shown; a stale stored date makes the new value today's date
     * with count 1.
     */
    public static void incrementTodayShowTimes() {
        int times = getTodayShowTimes();
        String statisticsData = DateUtil.getCurrentDate() + ":" + (times + 1);
        DefaultSharePrefUtil.putString("awake_ads_max_show_times_in_day", statisticsData);
    }

    /**
     * Unlike the launch path there is no handler or picture preload here; any failure is silently
     * dropped.
     */
    private static void requestBackgroundAdvertisement(final Activity hostActivity) {
        final long requestTimeout = getBackgroundRequestTime();
        final long startRequestTime = SystemClock.elapsedRealtime();
        APIRestClient.getInstance().wakeShow(getLaunchCount(), getAdvParams(), new Callback<AdvertisementResponse>() {
            private final Activity activity = hostActivity;
            private final long startTime = startRequestTime;
            private final long timeout = requestTimeout;

            @Override
            public void onResponse(Call<AdvertisementResponse> call, Response<AdvertisementResponse> response) {
                if (Utility.isActivityGone(activity)) {
                    return;
                }
                long currentTime = SystemClock.elapsedRealtime();
                // Example with the 2000 ms default: a response arriving 2500 ms after the request
                // is discarded.
                if (currentTime - startTime > timeout) {
                    return;
                }
                if (response == null) {
                    return;
                }
                AdvertisementResponse resp = response.body();
                if (RetrofitErrorUtil.handleError(activity, response) || resp == null || !resp.canShow()) {
                    return;
                }
                final Advertisement ad = Utility.getOrNull(resp.getAdvers(), 0);
                if (ad == null) return;
                KKAdvTracker.trackAdvertisement(resp, "zhixing_advs_show");
                AdvertisementActivity.start(activity, resp);
            }

            @Override
            public void onFailure(Call<AdvertisementResponse> call, Throwable t) {
                // ignore
            }
        });
    }

    /**
     * Holds elapsedRealtime of the last wake request; requestBackgroundAdvertisement does not set
     * it, callers do through updateLastRequestTime.
     */
    private static long lastRequestTime = 0;

    public static void updateLastRequestTime() {
        lastRequestTime = SystemClock.elapsedRealtime();
    }

    /**
     * Needs a network: uploads pending launch-ad records, then asks for a wake ad only if both the
     * time gap and the daily cap allow it.
     */
    public static void checkBackgroundAdvertisement(Activity activity) {
        long currentTime = SystemClock.elapsedRealtime();
        if (NetWorkUtil.isNetworkAvailable(activity)) {
            // track opening advertisements
            trackOpeningAdvertisements();

            // Example: gap 40 minutes, last request 30 minutes ago, so no request; with 50 minutes
            // and 2 of 3 shows today, one is sent.
            if ((currentTime - lastRequestTime) > getBackgroundAdvTime() && getTodayShowTimes() < getBackgroundShowTimes()) {
                requestBackgroundAdvertisement(activity);
            }
        }
    }

    /**
     * 广告请求是否成功
     */
    private static void reportAdsRequest(boolean sucess) {
        // Each report sends a MobclickAgent event whose "isSucess" parameter holds the string
        // "true" or "false".
        HashMap<String, String> Params = new HashMap<>();
        Params.put("isSucess", sucess ? "true" : "false");
        MobclickAgent.onEvent(KKMHApp.getInstance(), "AdsRequest", Params);
    }


    /**
     * 检查广告内容是否有效
     */
    private static void reportAdsDataGet(boolean sucess) {
        HashMap<String, String> Params = new HashMap<>();
        Params.put("isSucess", sucess ? "true" : "false");
        MobclickAgent.onEvent(KKMHApp.getInstance(), "AdsDataGet", Params);
    }

    /**
     * 广告数据时长
     *
     * @param startTime
     */
    private static void reportAdsRequestDuration(long startTime) {
        HashMap<String, String> Params = new HashMap<>();
        Params.put("type", "time");
        // Elapsed milliseconds since startTime, cast to int, are sent as the event value.
        MobclickAgent.onEventValue(KKMHApp.getInstance(), "AdsDataGetDuration", Params, (int) (SystemClock.elapsedRealtime() - startTime));
    }


    /**
     * 广告阅读结果
     */
    public static void reportReadAds(boolean sucess) {
        HashMap<String, String> Params = new HashMap<>();
        Params.put("isSucess", sucess ? "true" : "false");
        MobclickAgent.onEvent(KKMHApp.getInstance(), "ReadAds", Params);
    }

    /**
     * 广告大图时长
     *
     * @param startTime
     */
    private static void reportAdsPicGetDuration(long startTime) {
        HashMap<String, String> Params = new HashMap<>();
        Params.put("type", "time");
        // Measured from the start of the picture load in showAdvertisement, not from the request.
        MobclickAgent.onEventValue(KKMHApp.getInstance(), "AdsPicGetDuration", Params, (int) (SystemClock.elapsedRealtime() - startTime));
    }

    /**
     * 广告大图阅读时长
     *
     * @param startTime
     */
    public static void reportAdsPicReadDuration(long startTime) {
        HashMap<String, String> Params = new HashMap<>();
        Params.put("type", "time");
        // Public so the ad screen can report how long the picture was viewed from a start time it
        // records.
        MobclickAgent.onEventValue(KKMHApp.getInstance(), "AdsPicReadDuration", Params, (int) (SystemClock.elapsedRealtime() - startTime));
    }

    /**
     * NO_WRAP keeps the output on one line and URL_SAFE uses - and _ instead of + and /, so the
     * value can travel as a request parameter.
     */
    private static final int FLAG = Base64.NO_WRAP | Base64.URL_SAFE;

    public static String getAdvParams() {
        ZXAdvParamModel model = new ZXAdvParamModel();
        // getBytes() uses the platform default charset for the JSON text.
        String p = Base64.encodeToString(model.toJSON().getBytes(), FLAG);

        return p;
    }

    /**
     * Maps the subscriber ID prefix to a numeric operator code; an empty ID or any exception, such
     * as one thrown without phone-state permission, leaves 0.
     */
    public static int getOperatorType() {
        int operator_type = 0; // 不知道
        try {
            TelephonyManager iPhoneManager = (TelephonyManager) KKMHApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            String IMSI = iPhoneManager.getSubscriberId();
            if (!TextUtils.isEmpty(IMSI)) {
                if (IMSI.startsWith("46000") || IMSI.startsWith("46002") || IMSI.startsWith("46007")) {
                    operator_type = 1; // 中国移动
                } else if (IMSI.startsWith("46001") || IMSI.startsWith("46006")) {
                    operator_type = 3; // 中国联通
                } else if (IMSI.startsWith("46003") || IMSI.startsWith("46005")) {
                    operator_type = 2; // 中国电信
                } else {
                    operator_type = 20; // 其他
                }
            }
        } catch (Exception e) {
            if (LogUtil.DEBUG) e.printStackTrace();
            operator_type = 0;
        }
        return operator_type;
    }

    /**
     * 获取网络类型
     */
    public static int getNetworkType() {
        // Returns 0 for no active network, non-mobile non-Wi-Fi types or an exception, 20 for
        // Wi-Fi, and 1 to 4 for the mobile subtype groups below.
        int netType = 0;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) KKMHApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                return netType;
            }
            int nType = networkInfo.getType();
            if (nType == ConnectivityManager.TYPE_MOBILE) {
                int subType = networkInfo.getSubtype();
                switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return 4;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        return 3;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        return 2;
                    // Any mobile subtype not listed falls to 1.
                    default:
                        return 1;
                }

            } else if (nType == ConnectivityManager.TYPE_WIFI) {
                return 20;
            }
        } catch (Exception e) {
            if (LogUtil.DEBUG) e.printStackTrace();
        }
        return netType;
    }

}
