/*
 * Reads and writes string settings in the private file "com_cyvetec_comic_config_android", which
 * is opened from the application instance.
 */
package com.cyvetec.comic.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvetec.comic.KKMHApp;

public class ConfigSharePrefUtil {
    private static SharedPreferences prefs = null;

    /**
     * The file is opened on first use and then reused from the cached field.
     */
    private static final SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = KKMHApp.getInstance().getSharedPreferences("com_cyvetec_comic_config_android", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static String getString(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }


    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(key, value);
        editor.apply();
    }
}
