package com.cyvetec.comic.distribution;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cyvetec.comic.KKMHApp;

/**
 * Looks up the apps installed on this device, this app included.
 */
public class LocalAppManager {
    private static LocalAppManager instance;

    public static synchronized LocalAppManager getInstance() {
        if (instance == null) {
            instance = new LocalAppManager();
        }
        return instance;
    }

    private LocalAppManager() {
    }

    /**
     * This app's own application id.
     */
    public String getAppId() {
        return KKMHApp.getInstance().getPackageName();
    }

    /**
     * Returns null when the package is not installed.
     */
    public PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The intent that opens an installed app, in a task of its own; null when it has no launcher.
     */
    public Intent getLaunchIntent(String packageName) {
        Intent intent = KKMHApp.getInstance().getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
