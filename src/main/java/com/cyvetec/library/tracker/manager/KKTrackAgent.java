/*
 * Wraps the Sensors Analytics SDK behind a process-wide singleton that also keeps one pending
 * property model per event type. Callers fetch a model with getModel, fill in its fields, then
 * call track or a profile or install variant; that call sends the model through the SDK and
 * usually drops it from the list. The StableStatus model is never dropped and supplies device and
 * network properties. init must run first in the main process, because it sets the project name,
 * builds the SDK with addresses that contain that name, and computes the A/B group.
 * createServerTrackData instead returns a Base64 event string without sending it.
 */
package com.cyvetec.library.tracker.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.cyvetec.comic.rest.BaseRestClient;
import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.entity.AliveDurationModel;
import com.cyvetec.library.tracker.entity.BaseModel;
import com.cyvetec.library.tracker.entity.EventModel;
import com.cyvetec.library.tracker.entity.StableStatusModel;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DataTracker agent
 */
public class KKTrackAgent {
    private static final String TAG = "KKMH " + KKTrackAgent.class.getSimpleName();

    private static final int FLUSH_DATA_SIZE = 200;// 当本地持久存储的待发送数据的条数大于200
    /**
     * 10 * 60 * 1000 = 600000 ms, which is passed to setFlushInterval.
     */
    private static final int FLUSH_INTERNAL_TIME = 10 * 60 * 1000;// 和缓存策略时间维度限制的时间10分钟
    private static KKTrackAgent sKKTrackAgent;

    /**
     * getModel adds an entry only when no equal entry exists, so the list never holds two models
     * that are equal under BaseModel.equals. getModel and removeModel lock on this list itself.
     */
    private final List<BaseModel> mTrackModelList = new ArrayList<>();
    /**
     * The project name starts as the production project and changes only in init. Both server
     * addresses and every EventModel built here embed it.
     */
    private String mProjectName = "cyvetec_app";

    /**
     * -1 means no group. It stays at -1 when init runs outside the main process, and
     * createPrePropertyJson then leaves abtest_group out.
     */
    private int mAbtestGroup = -1;

    private KKTrackAgent() {
    }

    /**
     * The whole method is synchronized, so concurrent first calls still create exactly one
     * instance.
     */
    public static synchronized KKTrackAgent getInstance() {
        if (null == sKKTrackAgent) {
            synchronized (KKTrackAgent.class) {
                sKKTrackAgent = new KKTrackAgent();
            }
        }
        return sKKTrackAgent;
    }

    /**
     * 数据接收服务的 URL
     */
    private String createDataReceiveUrl(boolean isHttps) {
        // The project name goes into the address as a query parameter, so mProjectName must
        // already be set when this is called.
        return BaseRestClient.server(isHttps ? "https://sa.analytics.example/sa?project=" + mProjectName : "http://sa.analytics.example/sa?project=" + mProjectName);
    }

    /**
     * 获取远程配置的 URL
     */
    private String createConfigDispatchUrl(boolean isHttps) {
        // Built the same way as the receive address; the SDK uses this one as its remote config
        // source.
        return BaseRestClient.server(isHttps ? "https://sa.analytics.example/config/?project=" + mProjectName : "http://sa.analytics.example/config/?project=" + mProjectName);
    }

    /**
     * 入口 init 相应的初始化
     *
     * @param context
     */
    public void init(Context context, boolean isDebugEnv, boolean isHttps, String deviceId, String uid) {
        // Outside the main process nothing is set up: the project stays cyvetec_app and the A/B
        // group stays -1.
        if (isMainProcess(context)) {
            // This is set before the addresses are built, because both of them include the project
            // name.
            mProjectName = isDebugEnv ? "cyvetec_test" : "cyvetec_app";

            // This two-argument call sets up the SDK instance. Every one-argument sharedInstance
            // call in this class relies on this setup having happened.
            SensorsDataAPI.sharedInstance(context, new SAConfigOptions(createDataReceiveUrl(isHttps)).setRemoteConfigUrl(createConfigDispatchUrl(isHttps)));

            SensorsDataAPI.sharedInstance(context).setFlushBulkSize(FLUSH_DATA_SIZE);// 当本地持久存储的待发送数据的条数大于 FLUSH_DATA_SIZE
            SensorsDataAPI.sharedInstance(context).setFlushInterval(FLUSH_INTERNAL_TIME); // 和缓存策略时间维度限制的时间(毫秒)

            // 统一登录机制
            if (!TextUtils.isEmpty(uid)) {
                trackUser(context, uid);
            } else {
                trackUser(context, deviceId);
            }

            @SuppressWarnings("unused") JSONObject universalProperties = new JSONObject();
            // Hashes a name-based UUID of the device id into the range 0..99. Because % keeps the
            // sign, a hash of -1234 gives -34, and abs turns that into 34. The same deviceId
            // always gives the same group, and deviceId must be non-null even when a uid is
            // supplied.
            mAbtestGroup = Math.abs(UUID.nameUUIDFromBytes(deviceId.getBytes()).hashCode() % 100);
        }
    }

    public synchronized int getTrackCount() {
        return mTrackModelList.size();
    }

    /***
     * 通过 type 获取相应的 track MODEL
     *
     * @param type
     * @return
     */
    public synchronized BaseModel getModel(EventType type) {
        // A fresh model serves as the search key. If an equal model is already stored, that one is
        // returned and the fresh one is discarded; otherwise the fresh one is stored. So fields a
        // caller sets now are read by a later track for the same type.
        BaseModel tmpModel = BaseModel.newInstance(type);
        synchronized (mTrackModelList) {
            int found = mTrackModelList.indexOf(tmpModel);
            if (found >= 0) {
                tmpModel = mTrackModelList.get(found);
            } else {
                mTrackModelList.add(tmpModel);
            }
        }
        return tmpModel;
    }

    public String getProjectName() {
        return mProjectName;
    }

    public String getPropertyJson(EventType type) {
        // Returns the JSON of the stored model, creating and storing an empty model if none exists
        // yet. Nothing is removed.
        BaseModel baseModel = getModel(type);
        return baseModel.toJSON();
    }

    public boolean isModelValid(EventType type) {
        // Checking validity also leaves the model in the list, even when it was created by this
        // call.
        BaseModel baseModel = getModel(type);
        return baseModel.isValid();
    }

    /**
     * 移除 event type 的 model
     */
    public synchronized void removeModel(EventType type) {
        // StableStatus is never removed, so its device and network fields carry over across events
        // for createPrePropertyJson.
        if (!EventType.StableStatus.equals(type)) {
            // Removal also matches through equals against a fresh instance, the same way getModel
            // finds stored models.
            BaseModel toRemoveModel = BaseModel.newInstance(type);
            synchronized (mTrackModelList) {
                if (mTrackModelList.contains(toRemoveModel)) {
                    mTrackModelList.remove(toRemoveModel);
                }
            }
        }
    }

    /**
     * 通过 eventself  track 相应的占位符
     *
     * @param context
     * @param type
     */
    public void track(Context context, EventType type) {
        BaseModel data = getModel(type);

        // A valid model is sent and then removed. An invalid one is removed without being sent, so
        // either way the next getModel for this type starts from a fresh model.
        if (data.isValid()) {
            try {
                // The toJSON output is parsed again into a JSONObject for the SDK. If parsing
                // throws, the model stays in the list with its fields intact.
                JSONObject sdkProperty = new JSONObject(data.toJSON());
                SensorsDataAPI.sharedInstance(context).track(data.getEventKey().toString(), sdkProperty);
                removeModel(type);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            removeModel(type);
        }
    }

    /**
     * 针对外层代码做：eventself track 相应的占位符
     *
     * @param context
     * @param eventKey
     * @param data
     */
    public void track(Context context, EventType eventKey, JSONObject data) {
        // Skips the model list entirely and sends the caller's properties exactly as given.
        SensorsDataAPI.sharedInstance(context).track(eventKey.toString(), data);
    }

    public String createServerTrackData(BaseModel properties, String distinct_id, String original_id) {
        // The event is stamped with the current time and the project, and stable SDK properties
        // are appended before encoding.
        EventModel trackObject = createEventModel(properties, distinct_id, original_id);
        String basePropertyData = trackObject.toJSON();

        basePropertyData = createPrePropertyJson(basePropertyData);
        // NO_WRAP keeps the output on one line, and URL_SAFE uses '-' and '_' in place of '+' and
        // '/'. The bytes come from the platform default charset.
        return Base64.encodeToString(basePropertyData.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
    }

    private EventModel createEventModel(BaseModel properties, String distinct_id, String original_id) {
        EventModel trackObject = EventModel.newInstance();
        trackObject.distinct_id = distinct_id;
        trackObject.original_id = original_id;
        // The timestamp is the moment this object is built, in epoch milliseconds.
        trackObject.time = System.currentTimeMillis();
        trackObject.type = "track";
        trackObject.event = properties.getEventKey();
        trackObject.project = mProjectName;  // 传入当前运行的环境 test or pro
        // The whole model becomes the properties object that createPrePropertyJson later extends.
        trackObject.properties = properties;

        return trackObject;
    }

    /**
     * 在 properties 内部追加 SDK 固定属性
     *
     * @param basePropertyData
     */
    private String createPrePropertyJson(String basePropertyData) {
        JSONObject trackJSON;
        try {
            // If the string cannot be parsed, the exception is printed and the input string is
            // returned unchanged.
            trackJSON = new JSONObject(basePropertyData);

            // Fetching StableStatus this way creates and stores it on first use. Below, null or
            // empty strings and zero screen sizes are skipped, while $wifi is always written.
            StableStatusModel sdkModel = (StableStatusModel) KKTrackAgent.getInstance().getModel(EventType.StableStatus);

            // When there is no properties object, nothing is appended and the original string
            // comes back untouched.
            if (!trackJSON.isNull("properties")) {
                // This is the same object held inside trackJSON, so each put here also appears in
                // trackJSON.toString().
                JSONObject properties = (JSONObject) trackJSON.get("properties");

                // append sdk stable properties
                if (!TextUtils.isEmpty(sdkModel.$app_version)) {
                    // put replaces any key of the same name already present in the model's own
                    // properties.
                    properties.put("$app_version", sdkModel.$app_version);
                }
                if (!TextUtils.isEmpty(sdkModel.$country)) {
                    properties.put("$country", sdkModel.$country);
                }
                if (!TextUtils.isEmpty(sdkModel.$city)) {
                    properties.put("$city", sdkModel.$city);
                }
                if (!TextUtils.isEmpty(sdkModel.$province)) {
                    properties.put("$province", sdkModel.$province);
                }
                if (!TextUtils.isEmpty(sdkModel.$lib)) {
                    properties.put("$lib", sdkModel.$lib);
                }
                if (!TextUtils.isEmpty(sdkModel.$lib_version)) {
                    properties.put("$lib_version", sdkModel.$lib_version);
                }
                if (!TextUtils.isEmpty(sdkModel.$manufacturer)) {
                    properties.put("$manufacturer", sdkModel.$manufacturer);
                }
                if (!TextUtils.isEmpty(sdkModel.$model)) {
                    properties.put("$model", sdkModel.$model);
                }
                if (!TextUtils.isEmpty(sdkModel.$os)) {
                    properties.put("$os", sdkModel.$os);
                }
                if (!TextUtils.isEmpty(sdkModel.$os_version)) {
                    properties.put("$os_version", sdkModel.$os_version);
                }
                // A screen size of zero is treated as unknown and is not sent.
                if (0 != sdkModel.$screen_height) {
                    properties.put("$screen_height", sdkModel.$screen_height);
                }
                if (0 != sdkModel.$screen_width) {
                    properties.put("$screen_width", sdkModel.$screen_width);
                }
                // 对于 BOOLEAN，即使没有相应的 set 接口，也应该使用 put，而不应该加 if
                properties.put("$wifi", sdkModel.$wifi);
                if (!TextUtils.isEmpty(sdkModel.$browser)) {
                    properties.put("$browser", sdkModel.$browser);
                }
                if (!TextUtils.isEmpty(sdkModel.$browser_version)) {
                    properties.put("$browser_version", sdkModel.$browser_version);
                }
                if (!TextUtils.isEmpty(sdkModel.$carrier)) {
                    properties.put("$carrier", sdkModel.$carrier);
                }
                if (!TextUtils.isEmpty(sdkModel.$network_type)) {
                    properties.put("$network_type", sdkModel.$network_type);
                }

                // The group is sent only when init has set it, and then its value is in 0..99.
                if (mAbtestGroup != -1) {
                    properties.put("abtest_group", mAbtestGroup);
                }

                // Serialising the outer object carries the appended keys, because properties was
                // changed in place.
                basePropertyData = trackJSON.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return basePropertyData;
    }

    /**
     * 判断当前是否是 main process
     *
     * @param context
     * @return
     */
    private boolean isMainProcess(Context context) {
        // The current process counts as main only when the running-process entry with its pid has
        // the package name as its process name. A secondary process named package:remote does not
        // match.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * This interface is used to identify a user
     *
     * @param context Application Context
     * @param old_id  original object ID
     */
    public void trackUser(Context context, String old_id) {
        // init calls this with the uid or, when that is empty, the device id.
        SensorsDataAPI.sharedInstance(context).identify(old_id);
    }

    /**
     * This interface is used to track the user's logined communication ID
     *
     * @param context  Application Context
     * @param login_id logined object ID
     */
    public void trackLogin(Context context, String login_id) {
        SensorsDataAPI.sharedInstance(context).login(login_id);
    }

    public void trackProfileSet(Context context) {
        BaseModel data = getModel(EventType.ProfileSet);

        // Unlike track, an invalid profile model is kept in the list, so its fields remain for the
        // next attempt.
        if (data.isValid()) {
            try {
                JSONObject sdkProperty = new JSONObject(data.toJSON());
                SensorsDataAPI.sharedInstance(context).profileSet(sdkProperty);
                removeModel(EventType.ProfileSet);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void trackProfileSetOnce(Context context) {
        BaseModel data = getModel(EventType.ProfileSetOnce);

        // Same flow as trackProfileSet but sent through profileSetOnce. The model is removed only
        // after a successful send.
        if (data.isValid()) {
            try {
                JSONObject sdkProperty = new JSONObject(data.toJSON());
                SensorsDataAPI.sharedInstance(context).profileSetOnce(sdkProperty);
                removeModel(EventType.ProfileSetOnce);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void trackInstall(Context context) {
        BaseModel data = getModel(EventType.AppInstall);

        if (data.isValid()) {
            try {
                JSONObject sdkProperty = new JSONObject(data.toJSON());
                // Sent through trackInstallation under the event key's string. As in the profile
                // methods, an invalid model is left in place.
                SensorsDataAPI.sharedInstance(context).trackInstallation(data.getEventKey().toString(), sdkProperty);
                removeModel(EventType.AppInstall);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public int getAbtestGroup() {
        return mAbtestGroup;
    }

    public void begainTrackTime(Context context, String eventName) {
        // Starts an SDK timer under eventName. endTrackTime sends track with the same name, so the
        // SDK can pair the two calls.
        SensorsDataAPI.sharedInstance(context).trackTimer(eventName);
    }

    public void endTrackTime(Context context, String eventName, JSONObject data) {
        SensorsDataAPI.sharedInstance(context).track(eventName, data);
    }

    public void notifyNetworkChange(String networkType) {
        // Updates the shared StableStatus model that createPrePropertyJson reads, creating it if
        // needed.
        StableStatusModel sdkModel = (StableStatusModel) KKTrackAgent.getInstance().getModel(EventType.StableStatus);
        // Only the exact, case-sensitive string WIFI sets $wifi to true; anything else, including
        // null, sets it to false.
        sdkModel.$wifi = "WIFI".equals(networkType) ? true : false;
        sdkModel.$network_type = networkType;
    }

    public void flush(Context context) {
        // Asks the SDK to send stored events now instead of waiting for the size or time limits
        // set in init.
        SensorsDataAPI.sharedInstance(context).flush();
    }

    /**
     * Forwards the lifecycle call to the stored AliveDuration model. That model stays in the list
     * between resume and stop, so the same instance sees both calls.
     */
    public void onResume(Context context) {
        ((AliveDurationModel) KKTrackAgent.getInstance().getModel(EventType.AliveDuration)).onResume(context);
    }

    public void onStop(Context context) {
        ((AliveDurationModel) KKTrackAgent.getInstance().getModel(EventType.AliveDuration)).onStop(context);
    }

    public void onDestroy() {
        // After removal, the next onResume works on a fresh AliveDuration instance.
        KKTrackAgent.getInstance().removeModel(EventType.AliveDuration);
    }

}
