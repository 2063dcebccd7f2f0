package com.cyvetec.comic.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cyvetec.comic.KKMHApp;

public final class AppUtils {

    /**
     * The installed package with its signatures, or null when it is not installed.
     */
    public static PackageInfo getPackageInfo(String packageName) {
        try {
            return KKMHApp.getInstance().getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (Exception e) {
            return null;
        }
    }
}
