/*
 * Keeps device, app, display and network facts in static fields that other code reads, such as the
 * user agent, identity and distinct id. initialize fills most of them in a required order.
 * initUserAgent uses the version from initPackageInfo, the model and screen size from
 * initDeviceInfo, and the channel. getChannel caches the channel on first use, so initChannel must
 * run before it. The telephony identity is filled lazily by ensureIdentity, and the remaining
 * static methods start activation, fetch remote config, and read process and HTTPS settings.
 */
package com.cyvetec.comic.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.distribution.LocalAppManager;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.API.ConfigResponse;
import com.cyvetec.comic.storage.DefaultSharePrefUtil;
import com.cyvetec.comic.storage.PreferencesStorageUtil;
import com.cyvetec.comic.util.Coder;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.NetWorkUtil;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.SystemUtils;
import com.cyvetec.comic.util.Utility;

import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Client {

    public static int versionCode;
    public static String androidId;
    public static String osName;
    public static String osVersion;
    public static String platform;
    public static String versionName;
    public static String deviceId;
    public static String hashedDeviceId;
    public static String deviceModel;
    public static String manufacturer;
    public static String utilityId;
    public static String userAgent;
    /**
     * "A:" followed by the Android ID, set in initUserAgent.
     */
    public static String distinctId;
    public static String systemInfo;
    /**
     * The largest pbuffer width among EGL configs, clamped to 2048–8192 by initEglBufferSize.
     */
    public static int eglBufferSize;
    public static String netType;
    public static String screenSize;
    public static String carrierName;
    public static float density;
    public static int screenWidth;
    public static int screenHeight;
    public static int statusBarHeight;
    /**
     * Cached by getChannel on first read, so later channel changes are not picked up.
     */
    private static String channel;


    private final static String TAG = "KKMH" + Client.class.getSimpleName();

    public static void initialize(Context context) {
        initDeviceInfo(context);
        initPackageInfo(context);
        initChannel(context);
        initUserAgent(context);
        initEglBufferSize();
        // Looks up the app id on its own thread, so initialize does not wait, and passes a
        // non-empty id to AppManager.
        new Thread() {
            @Override
            public void run() {
                String id = LocalAppManager.getInstance().getAppId();
                if (!TextUtils.isEmpty(id)) {
                    AppManager.getInstance().handleAppId(id);
                }
            }
        }.start();
    }

    private static void initDeviceInfo(Context ctx) {
        deviceModel = android.os.Build.MODEL;
        manufacturer = android.os.Build.MANUFACTURER;
        osVersion = Build.VERSION.RELEASE;
        utilityId = Utility.getLanguage();
        osName = "android";
        platform = "android";
        density = ctx.getResources().getDisplayMetrics().density;
        screenWidth = ctx.getResources().getDisplayMetrics().widthPixels;
        screenHeight = ctx.getResources().getDisplayMetrics().heightPixels;
        // Uses the platform's status bar dimension when its identifier exists (non-zero), and the
        // app's own default dimension otherwise.
        int statusHeightId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusHeightId > 0) {
            statusBarHeight = ctx.getResources().getDimensionPixelSize(statusHeightId);
        } else {
            statusBarHeight = ctx.getResources().getDimensionPixelSize(R.dimen.default_status_bar_height);
        }
        systemInfo = SystemUtils.getWlanMacAddress();
    }

    private static void initPackageInfo(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            versionCode = pi.versionCode;
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package gives version 0 and an empty version name.
            versionCode = 0;
            versionName = "";
        }
    }

    /**
     * userAgent : Cyvetec/app_version/app_version_code(android; System_version;
     * Device_type; data_channel; network_type; resolution)
     */
    public static void initUserAgent(Context context) {
        initNetType();
        initScreenSize();
        // No spaces are inserted. For example, version "1.2", code 12, OS "9", model "X", channel
        // "c", net "wifi" and a 1080×1920 screen give
        // "Cyvetec/1.2/12(Android;9;X;c;wifi;1920*1080)".
        userAgent = "Cyvetec/" + versionName + "/" + versionCode + "(" + "Android;" + osVersion
                + ";" + deviceModel + ";" + getChannel(context) + ";" + netType + ";" + screenSize + ")";
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (LogUtil.DEBUG) {
            Log.d(TAG, "acquireUserAgent - USER_AGENT: " + userAgent);
            Log.d(TAG, "acquireIdentity - ANDROID_ID: " + androidId);
        }
        // A null Android ID becomes "A:null" through string concatenation.
        Client.distinctId = "A:" + androidId;
    }

    private static void initChannel(Context context) {
        ChannelManager.loadChannelFromAssets(context);
    }

    /**
     * Synchronized, so concurrent first calls read the analytics channel into the cache once. A
     * null result is read again on the next call.
     */
    public synchronized static String getChannel(Context context) {
        if (channel == null) {
            channel = ChannelManager.getChannel(context);
        }
        return channel;
    }

    /**
     * Reads the device id and the carrier name from the telephony service.
     */
    static void initDeviceIdentity(Context context) {
        final TelephonyManager telephonyManager =
                (TelephonyManager) (context.getSystemService(Context.TELEPHONY_SERVICE));

        String deviceId = telephonyManager.getDeviceId();

        // sometimes telephonyManager.getDeviceId() returns null
        if (TextUtils.isEmpty(deviceId)) {
            // Replacing null with "" lets ensureIdentity detect the missing id by emptiness.
            deviceId = "";
        }

        Client.deviceId = deviceId;
        Client.hashedDeviceId = Coder.encode(deviceId);
        Client.carrierName = telephonyManager.getNetworkOperatorName();

        if (LogUtil.DEBUG) {
            Log.d(TAG, "acquireIdentity - deviceId: " + deviceId + " CARRIER " + carrierName);
        }
    }

    private static void initNetType() {
        netType = NetWorkUtil.getNetworkType(KKMHApp.getInstance());
    }

    private static void initScreenSize() {
        // Puts the larger dimension first, so the value is the same in either orientation; 1080
        // wide and 1920 high gives "1920*1080".
        if (screenHeight > screenWidth) {
            screenSize = (screenHeight + "*" + screenWidth);
        } else {
            screenSize = (screenWidth + "*" + screenHeight);
        }
    }

    public static void ensureIdentity() {
        // Reads telephony only while either id is empty. If that still leaves one empty, both fall
        // back to "0", so deviceId is never empty after this call.
        if (TextUtils.isEmpty(Client.hashedDeviceId) || TextUtils.isEmpty(Client.deviceId)) {
            Client.initDeviceIdentity(KKMHApp.getInstance());
        }

        // 防止deviceId为null
        if (TextUtils.isEmpty(Client.hashedDeviceId) || TextUtils.isEmpty(Client.deviceId)) {
            Client.deviceId = "0";
            Client.hashedDeviceId = Coder.encode("0");
        }
    }

    public static void initEglBufferSize() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        egl.eglInitialize(display, version);
        int[] totalConfigurations = new int[1];
        // The first call, with a null array, only returns the config count, which sizes the array
        // for the second call.
        egl.eglGetConfigs(display, null, 0, totalConfigurations);
        EGLConfig[] configurationsList = new EGLConfig[totalConfigurations[0]];
        egl.eglGetConfigs(display, configurationsList, totalConfigurations[0], totalConfigurations);
        int[] textureSize = new int[1];
        int maximumTextureSize = 0;
        // Keeps the largest EGL_MAX_PBUFFER_WIDTH over all configs.
        for (int i = 0; i < totalConfigurations[0]; i++) {
            egl.eglGetConfigAttrib(display, configurationsList[i], EGL10.EGL_MAX_PBUFFER_WIDTH, textureSize);
            if (maximumTextureSize < textureSize[0]) {
                maximumTextureSize = textureSize[0];
            }
        }
        // Releases the display before the clamp. The clamp gives, for example, 16384 → 8192, 4096
        // → 4096, and 0 (no configs) → 2048.
        egl.eglTerminate(display);
        if (maximumTextureSize > 8192) {
            eglBufferSize = 8192;
        } else if (maximumTextureSize < 2048) {
            eglBufferSize = 2048;
        } else {
            eglBufferSize = maximumTextureSize;
        }
    }

    public static void activateIfNeeded(Context context) {
        // Defaults to true, so a first run activates. ActivateThread clears the flag only after an
        // error-free response, so each call until then starts another thread.
        if (DefaultSharePrefUtil.getBoolean("key_need_activate", true)) {
            new ActivateThread(context).start();
        }
    }

    public static void fetchRemoteConfig() {
        Callback<ConfigResponse> nahCallback = new Callback<ConfigResponse>() {
            @Override
            public void onFailure(Call<ConfigResponse> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<ConfigResponse> call, Response<ConfigResponse> response) {
                if (response != null) {
                    ConfigResponse configResponse = response.body();
                    // Error responses and empty bodies change nothing. Otherwise the polling
                    // interval and switch are stored, and the switch is also applied to
                    // NetAcceleratorManager at once.
                    if (RetrofitErrorUtil.handleError(KKMHApp.getInstance(), response, true)
                            || configResponse == null) {
                        return;
                    }
                    int timelinePollingInterval = configResponse.getTimeline_polling_interval();
                    PreferencesStorageUtil.setTimelinePollingInterval(KKMHApp.getInstance(),
                            timelinePollingInterval);
                    boolean maaSwitch = configResponse.isMaa_switch();
                    PreferencesStorageUtil.setMaaSwitch(KKMHApp.getInstance(), maaSwitch);
                    NetAcceleratorManager.getInstance().setEnabled(maaSwitch);
                }
            }
        };
        APIRestClient.getInstance().getConfig(nahCallback);
    }

    public static boolean isMainProcess(Context context) {
        String processName = context.getPackageName();
        boolean isMainProcess = false;
        ActivityManager am = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            // True only if a running process has this pid and a name equal to the package name. A
            // process running under any other name returns false.
            if (info.pid == android.os.Process.myPid() && processName.equals(info.processName)) {
                isMainProcess = true;
                break;
            }
        }
        return isMainProcess;
    }

    public static boolean usesHttps() {
        // Both flags are on only for the exact config value "1"; anything else, including a
        // missing value, means off.
        return "1".equals(KKConfigManager.getInstance().getConfig(KKConfigManager.ConfigType.USE_HTTPS));
    }

    public static boolean usesSaHttps() {
        return "1".equals(KKConfigManager.getInstance().getConfig(KKConfigManager.ConfigType.USE_SA_HTTPS));
    }
}
