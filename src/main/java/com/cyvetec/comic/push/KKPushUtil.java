/*
 * Static helpers that register the device with the push library and keep the server told of the
 * register id, account and login state, plus thin wrappers over stored push preferences.
 * registerPush, in the main process only, initialises the push manager and registers. Registration
 * and each new register id lead to syncPushInfo, which for a logged-in user first polls messages
 * and uploads only on success, and otherwise uploads at once. The upload stores the server's
 * enable flag in preferences. The register id is cached in a static field and read from the push
 * manager when the cache is empty.
 */
package com.cyvetec.comic.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.business.unread.UnReadManager;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.manager.KKConfigManager;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.JsonCallback;
import com.cyvetec.comic.rest.KKRestException;
import com.cyvetec.comic.rest.model.BaseResponseModel;
import com.cyvetec.comic.storage.PreferencesStorageUtil;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.NetWorkUtil;
import com.cyvetec.library.push.manager.KKPushManager;
import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.entity.UpdatePushModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class KKPushUtil {
    /**
     * Last non-empty register id; stays null until setRegisterId stores one or getRegisterId loads
     * it from the push manager.
     */
    private static String registerId;

    public static void registerPush(Context context) {
        // Other processes return without initialising the push manager or registering.
        if(Client.isMainProcess(context)) {
            KKPushManager.getInstance().init(context, "com.cyvetec.comic.permission.PUSH_MESSAGE");
            registerPushService(context);
        }
    }

    // 推送服务注册
    private static void registerPushService(Context context) {
        // With no network neither registration nor sync happens, and no retry is scheduled here.
        if(NetWorkUtil.noNetwork) return;
        KKPushManager.getInstance().register(context, getPushAccountId(context), getLoginType(context));
        syncPushInfo(context);
    }

    // 获取userid
    private static String getUserId(Context context) {
        // An empty id from the signed-in user info becomes "0", which getPushAccountId and
        // getLoginType use as the not-logged-in value.
        String userId = KKAccountManager.getInstance().getSignUserInfo(context).getId();
        if (TextUtils.isEmpty(userId)) {
            userId = "0";
        }
        return userId;
    }

    public static void setRegisterId(String registerId) {
        // Null or empty ids are ignored so the cached id is never cleared; each new id triggers a
        // sync using the application instance as context.
        if (!TextUtils.isEmpty(registerId)) {
            KKPushUtil.registerId = registerId;
            // 上传kkpush参数
            syncPushInfo(KKMHApp.getInstance());
        }
    }

    private static String getRegisterId(Context context) {
        if(TextUtils.isEmpty(registerId)) {
            // 内存中没有registerId时，从KKPushManager读取
            registerId = KKPushManager.getInstance().getRegisterId(context);
        }
        return registerId;
    }

    // 推送账号id
    private static String getPushAccountId(Context context) {
        // Returns the user id unchanged, which is "0" for a user with no id.
        String accountId = getUserId(context);
        if ("0".equals(accountId)) {
            accountId = "0";
        }
        return accountId;
    }

    // 推送账号属性
    private static String getLoginType(Context context) {
        // "not_login" when the user id is "0", otherwise "login".
        String userId = getUserId(context);
        String login_type = "login";
        if ("0".equals(userId)) {
            login_type = "not_login";
        }
        return login_type;
    }

    // 上传kkpush参数
    private static void syncPushInfo(Context context) {
        if(NetWorkUtil.noNetwork) return;
        long myCenterVersion = PreferencesStorageUtil.getMyCenterVersion(context);
        long pollId = UnReadManager.getInstance().getPollId();
        // Logged-in users poll messages with the stored center version and poll id first; the
        // upload only follows a successful poll, so a failed poll skips it.
        if (KKAccountManager.isLoggedIn(context)) {
            APIRestClient.getInstance().pollMessages(myCenterVersion, pollId, false, new JsonCallback() {
                @Override
                public void onResponse(BaseResponseModel rm, KKRestException ex) {
                    if (rm == null || ex != null || !rm.isSuccess()) {
                        return;
                    }
                    uploadPushInfo(context);
                }
            });
        } else {
            uploadPushInfo(context);
        }
    }

    // 上传信息
    static void uploadPushInfo(Context context) {
        // The upload needs a register id, a push account id from the push manager and a hashed
        // device id, and push messages must not be suppressed; if any check fails it returns
        // without a request.
        String registerId = getRegisterId(context);
        String userId = getUserId(context);
        String loginType = getLoginType(context);
        String pushAccountId = KKPushManager.getInstance().getAccountId(context);
        // ensureIdentity is called when the device id is empty, and the field is read again
        // afterwards.
        if (TextUtils.isEmpty(Client.hashedDeviceId)) {
            // hashedDeviceId为空时先初始化一次
            Client.ensureIdentity();
        }
        String hashedDeviceId = Client.hashedDeviceId;
        if (TextUtils.isEmpty(registerId) || TextUtils.isEmpty(pushAccountId) || TextUtils.isEmpty(hashedDeviceId) || isPushMessageSuppressed(context)) {
            return;
        }
        APIRestClient.getInstance().uploadPushInfo(userId, pushAccountId, "1", registerId, loginType, hashedDeviceId, new JsonCallback() {
            @Override
            public void onResponse(BaseResponseModel rm, KKRestException ex) {
                if (rm == null || ex != null || !rm.isSuccess()) {
                    return;
                }
                try {
                    // The data must be a JSON object with a boolean "enable"; a missing key or
                    // non-object text throws JSONException, which is caught and printed, leaving
                    // preferences unchanged. True also marks push activated; false only stores the
                    // flag and leaves activation as it was.
                    JSONObject jsonObject = new JSONObject(rm.getData().toString());
                    boolean enable = jsonObject.getBoolean("enable");
                    setPushMessageEnabled(context, enable);
                    if (enable) {
                        PreferencesStorageUtil.setPushActivated(context, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Copies the remote config value for push switch visibility into preferences; isPushSwitchOn
     * later counts only "1" as on.
     */
    public static void refreshPushSwitch(Context context) {
        String value = KKConfigManager.getInstance().getConfig(KKConfigManager.ConfigType.IS_PUSH_SWITCH_VISIBLE);
        setPushSwitchValue(context, value);
    }

    private static void setPushSwitchValue(Context context, String value) {
        PreferencesStorageUtil.setPushSwitchValue(context, value);
    }

    public static boolean isPushSwitchOn(Context context) {
        String value = PreferencesStorageUtil.getPushSwitchValue(context);
        return "1".equals(value);
    }

    public static void setPushSwitch(Context context, boolean on) {
        PreferencesStorageUtil.setPushSwitch(context, on);
    }

    public static boolean isPushEnabled(Context context) {
        return PreferencesStorageUtil.isPushEnabled(context);
    }

    /**
     * Needs both the stored allow flag and a logged-in account.
     */
    public static boolean isPushAllowed(Context context) {
        return PreferencesStorageUtil.isPushAllowed(context) && KKAccountManager.isLoggedIn(context);
    }

    static void setPushMessageEnabled(Context context, boolean enable) {
        PreferencesStorageUtil.setPushMessageEnabled(context, enable);
    }

    public static void setPushOption(Context context, boolean enable) {
        PreferencesStorageUtil.setPushOption(context, enable);
    }

    private static boolean isPushMessageSuppressed(Context context) {
        return PreferencesStorageUtil.isPushMessageSuppressed(context);
    }

    /**
     * Builds an UpdatePush tracking record from the current push setting, using the distinct id
     * when the user has no id, serialises it for the server, then removes the model so the next
     * call starts fresh. The request sends push and notify as "1" or "0" with the other fields
     * null, and the response is ignored.
     */
    public static void updatePushSettings(Context context) {
        UpdatePushModel updatePushModel = (UpdatePushModel) KKTrackAgent.getInstance().getModel(EventType.UpdatePush);
        updatePushModel.TriggerPage = "MoreSettingsPage";
        updatePushModel.Operation = isPushEnabled(context) ? "打开" : "关闭";
        String userId = KKAccountManager.getInstance().getSignUserInfo(context).getId();
        if (TextUtils.isEmpty(userId)) {
            userId = Client.distinctId;
        }
        String trackData = KKTrackAgent.getInstance().createServerTrackData(updatePushModel, userId, Client.distinctId);
        KKTrackAgent.getInstance().removeModel(EventType.UpdatePush);
        String push = isPushEnabled(context) ? "1" : "0";
        String notify = isPushNotifyEnabled(context) ? "1" : "0";
        APIRestClient.getInstance().updatePushSetting(null, null, null, null, push, null, notify, trackData, new JsonCallback() {
            @Override
            public void onResponse(BaseResponseModel rm, KKRestException ex) {
                // 不处理返回结果
            }
        });
    }


    public static void setPushVibrate(Context context, boolean on) {
        PreferencesStorageUtil.setPushVibrate(context, on);
    }

    public static boolean isPushNotifyEnabled(Context context) {
        return PreferencesStorageUtil.isPushNotifyEnabled(context);
    }


    /**
     * Opens the main screen only when the intent carries "intent_from_push" set to true; a null
     * context or intent does nothing.
     */
    public static void handlePushIntent(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        if (intent.getBooleanExtra("intent_from_push", false)) {
            CommonUtil.openMain(context);
        }
    }

    /**
     * Resets the push option to false, stores the switch and vibrate flags, marks push activated
     * only when vibrate is on, then registers again, which also syncs to the server when the
     * network is up.
     */
    public static void enablePush(Context context, boolean switchOn, boolean vibrateOn) {
        if (context != null) {
            KKPushUtil.setPushOption(context, false);
            KKPushUtil.setPushSwitch(context, switchOn);
            KKPushUtil.setPushVibrate(context, vibrateOn);
            if (vibrateOn)
                PreferencesStorageUtil.setPushActivated(context, true);
            KKPushUtil.registerPushService(context);
        }
    }

    /**
     * Only stores the two flags; unlike enablePush it neither changes activation nor registers.
     */
    public static void restorePushSettings(Context context, boolean switchOn, boolean vibrateOn) {
        if (context != null) {
            KKPushUtil.setPushSwitch(context, switchOn);
            KKPushUtil.setPushVibrate(context, vibrateOn);
        }
    }

    /**
     * Clears option, switch, vibrate and activation, then registers again, which also uploads the
     * push info when the network is up.
     */
    public static void disablePush(Context context) {
        if (context != null) {
            KKPushUtil.setPushOption(context, false);
            KKPushUtil.setPushSwitch(context, false);
            KKPushUtil.setPushVibrate(context, false);
            PreferencesStorageUtil.setPushActivated(context, false);
            KKPushUtil.registerPushService(context);
        }
    }
}
