/*
 * Thin wrappers that read and write the home-to-find guide's shown flag through
 * PreferencesStorageUtil, passing the caller's context straight through.
 */
package com.cyvetec.comic.business.guide;

import android.content.Context;

import com.cyvetec.comic.storage.PreferencesStorageUtil;

public class HomeToFindGuide {
    public static boolean isGuideShown(Context context) {
        return PreferencesStorageUtil.isHomeToFindGuideShown(context);
    }

    public static void setGuideShown(Context context, boolean isShow) {
        PreferencesStorageUtil.setHomeToFindGuideShown(context,isShow);
    }
}
