package com.cyvetec.comic.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyvetec.comic.KKMHApp;

/**
 * Network state, and the switch between the staging and the production servers.
 */
public final class NetWorkUtil {
    /** true: the clients talk to the staging servers */
    public static boolean isStaging = false;
    public static boolean useStagingServer = isStaging;
    public static boolean isTestEnv = isStaging;
    /** the state that isNetworkAvailable found last */
    public static boolean noNetwork = false;

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = context == null ? null : getActiveNetworkInfo(context);
        noNetwork = info == null || !info.isConnected();
        return !noNetwork;
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = getActiveNetworkInfo(KKMHApp.getInstance());
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConnected() {
        NetworkInfo info = getActiveNetworkInfo(KKMHApp.getInstance());
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * "WIFI", the mobile network's subtype name (such as "LTE"), or "NONE" when not connected.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : info.getSubtypeName();
    }
}
