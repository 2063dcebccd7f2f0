package com.cyvetec.comic.manager;

import android.text.TextUtils;

import com.cyvetec.comic.storage.DefaultSharePrefUtil;

/**
 * Keeps the app id that the distribution platform gave this install (found at start-up by
 * LocalAppManager), so that it survives until the platform hands out another.
 */
public class AppManager {
    private static final String KEY_APP_ID = "key_app_id";
    private static final AppManager instance = new AppManager();

    public static AppManager getInstance() {
        return instance;
    }

    public void handleAppId(String appId) {
        if (!TextUtils.isEmpty(appId) && !appId.equals(getAppId())) {
            DefaultSharePrefUtil.putString(KEY_APP_ID, appId);
        }
    }

    public String getAppId() {
        return DefaultSharePrefUtil.getString(KEY_APP_ID, "");
    }
}
