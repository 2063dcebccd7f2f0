/*
 * Wraps the app's default SharedPreferences, taken from the application instance and cached, in
 * typed static getters and setters. The plain put methods use apply(), which returns at once; the
 * Sync variants use commit(), which blocks until the write finishes. getInt and getLongOrZero fall
 * back to 0.
 */
package com.cyvetec.comic.storage;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cyvetec.comic.KKMHApp;

public class DefaultSharePrefUtil {
    private static SharedPreferences prefs = null;

    /**
     * The preferences are fetched on first call and cached in prefs for later calls.
     */
    private static final SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(KKMHApp.getInstance());
        }
        return prefs;
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static String getString(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }


    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * commit() blocks the calling thread until the value is written, and its boolean result is
     * ignored.
     */
    public static void putStringSync(String key, String value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void putIntSync(String key, int value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putLong(String key, long value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putLong(key, value);
        editor.apply();
    }
     public static  long getLong(String key,long defaultValue){
         return   getPrefs().getLong(key,defaultValue);
     }
    /**
     * A missing key returns 0, so a stored 0 and an absent key look the same.
     */
    public static  long getLongOrZero(String key){
         return getLong(key,0L);
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * This always defaults to 0, unlike getLong, which takes the caller's default.
     */
    public static int getInt(String key) {
        return getPrefs().getInt(key,0);
    }
}
