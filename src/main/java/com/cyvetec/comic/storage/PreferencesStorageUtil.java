package com.cyvetec.comic.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings, guide flags and bookkeeping times, all in one private prefs file. Push settings,
 * launch background state and report counters live here; account data stays in
 * AccountSharePrefUtil.
 */
public class PreferencesStorageUtil {

    /**
     * Comic detail pages to leave in one run before the appraise dialog is offered.
     */
    private static final int APPRAISE_VISIT_COUNT = 5;

    /**
     * Used when the server never sent a polling interval, in seconds.
     */
    private static final int DEFAULT_POLLING_INTERVAL = 60;

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("com_cyvetec_comic_preferences", Context.MODE_PRIVATE);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    private static void putInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    private static void putLong(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    // start and upgrade

    public static boolean isFirstLaunch(Context context) {
        return getPrefs(context).getBoolean("first_launch", true);
    }

    public static void markFirstLaunchDone(Context context) {
        putBoolean(context, "first_launch", false);
    }

    public static long getFirstLaunchInstallAt(Context context) {
        return getPrefs(context).getLong("first_launch_install_at", 0L);
    }

    public static void setFirstLaunchInstallAt(Context context, long time) {
        putLong(context, "first_launch_install_at", time);
    }

    /**
     * True when this install replaced an earlier version, as AppInstall reports it.
     */
    public static boolean getAppInstallFlag(Context context) {
        return getPrefs(context).getBoolean("upgraded_install", false);
    }

    public static void setUpgradedInstall(Context context, boolean upgraded) {
        putBoolean(context, "upgraded_install", upgraded);
    }

    public static void setUpgradeFlag(Context context, boolean flag) {
        putBoolean(context, "upgrade_flag", flag);
    }

    /**
     * A new version may order its tabs differently, so the next main screen starts from a reset
     * tab state.
     */
    public static void onAppUpgrade(Context context) {
        putBoolean(context, "tab_reset_needed", true);
    }

    public static boolean needsTabReset(Context context) {
        return getPrefs(context).getBoolean("tab_reset_needed", false);
    }

    public static void resetTabState(Context context) {
        putBoolean(context, "tab_reset_needed", false);
    }

    /**
     * Each version may ask for an appraisal once.
     */
    public static void resetOnUpgrade(Context context) {
        getPrefs(context).edit().putBoolean("appraise_shown", false).putInt("comic_detail_visits", 0).apply();
    }

    /**
     * Starts a new run: the comic detail visits that lead to the appraise dialog count again from
     * zero.
     */
    public static void resetStartState(Context context) {
        putInt(context, "comic_detail_visits", 0);
    }

    public static void saveLaunchTime(Context context, long time) {
        putLong(context, "launch_time", time);
    }

    public static void saveLastExitTime(Context context, long time) {
        putLong(context, "last_exit_time", time);
    }

    // appraise

    public static void recordComicDetailVisit(Context context) {
        SharedPreferences prefs = getPrefs(context);
        prefs.edit().putInt("comic_detail_visits", prefs.getInt("comic_detail_visits", 0) + 1).apply();
    }

    /**
     * True once, when the visits of this run reach APPRAISE_VISIT_COUNT and this version has not
     * asked yet; the ask is recorded at the same time.
     */
    public static boolean shouldShowAppraise(Context context) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs.getBoolean("appraise_shown", false) || prefs.getInt("comic_detail_visits", 0) < APPRAISE_VISIT_COUNT) {
            return false;
        }
        prefs.edit().putBoolean("appraise_shown", true).apply();
        return true;
    }

    // guides

    public static boolean isComicPageGuideFirstShow(Context context) {
        return getPrefs(context).getBoolean("comic_page_guide_first_show", true);
    }

    public static void setComicPageGuideFirstShow(Context context, boolean firstShow) {
        putBoolean(context, "comic_page_guide_first_show", firstShow);
    }

    public static boolean isHomeToFindGuideShown(Context context) {
        return getPrefs(context).getBoolean("home_to_find_guide_shown", false);
    }

    public static void setHomeToFindGuideShown(Context context, boolean shown) {
        putBoolean(context, "home_to_find_guide_shown", shown);
    }

    public static boolean isTopicDetailListHintShown(Context context) {
        return getPrefs(context).getBoolean("topic_detail_list_hint_shown", false);
    }

    public static void setTopicDetailListHintShown(Context context, boolean shown) {
        putBoolean(context, "topic_detail_list_hint_shown", shown);
    }

    public static boolean isDataCategoryGuideShown(Context context) {
        return getPrefs(context).getBoolean("data_category_guide_shown", false);
    }

    public static void setDataCategoryGuideShown(Context context) {
        putBoolean(context, "data_category_guide_shown", true);
    }

    public static boolean shouldShowDataCategorySwitchGuide(Context context) {
        return !getPrefs(context).getBoolean("data_category_switch_guide_shown", false);
    }

    public static void markDataCategorySwitchGuideShown(Context context) {
        putBoolean(context, "data_category_switch_guide_shown", true);
    }

    public static boolean hasCreatedShortcut(Context context) {
        return getPrefs(context).getBoolean("shortcut_created", false);
    }

    public static void setHasCreatedShortcut(Context context, boolean created) {
        putBoolean(context, "shortcut_created", created);
    }

    public static boolean isShortcutHintEnabled(Context context) {
        return getPrefs(context).getBoolean("shortcut_hint_enabled", true);
    }

    public static void setShortcutHintEnabled(Context context, boolean enabled) {
        putBoolean(context, "shortcut_hint_enabled", enabled);
    }

    // settings

    public static int getDataCategory(Context context) {
        return getPrefs(context).getInt("data_category", 0);
    }

    public static void setDataCategory(Context context, int category) {
        putInt(context, "data_category", category);
    }

    public static boolean isSaveModeOpen(Context context) {
        return getPrefs(context).getBoolean("save_mode_open", false);
    }

    public static void setSaveModeOpen(Context context, boolean open) {
        putBoolean(context, "save_mode_open", open);
    }

    public static long getSmartCacheToastTime(Context context) {
        return getPrefs(context).getLong("smart_cache_toast_time", 0L);
    }

    public static void setSmartCacheToastTime(Context context, long time) {
        putLong(context, "smart_cache_toast_time", time);
    }

    /**
     * The server sends the interval in seconds; alarms take milliseconds.
     */
    public static long getPollingInterval(Context context) {
        int seconds = getPrefs(context).getInt("timeline_polling_interval", DEFAULT_POLLING_INTERVAL);
        return (seconds > 0 ? seconds : DEFAULT_POLLING_INTERVAL) * 1000L;
    }

    public static void setTimelinePollingInterval(Context context, int seconds) {
        putInt(context, "timeline_polling_interval", seconds);
    }

    public static void setMaaSwitch(Context context, boolean on) {
        putBoolean(context, "maa_switch", on);
    }

    public static long getCdnTrackTime(Context context) {
        return getPrefs(context).getLong("cdn_track_time", 0L);
    }

    public static void setCdnTrackTime(Context context, long time) {
        putLong(context, "cdn_track_time", time);
    }

    public static long getAcceleratorReportDate(Context context) {
        return getPrefs(context).getLong("accelerator_report_date", 0L);
    }

    public static void setAcceleratorReportDate(Context context, long time) {
        putLong(context, "accelerator_report_date", time);
    }

    public static int getAcceleratorReportCount(Context context) {
        return getPrefs(context).getInt("accelerator_report_count", 0);
    }

    public static void setAcceleratorReportCount(Context context, int count) {
        putInt(context, "accelerator_report_count", count);
    }

    // launch background

    public static int getSavedLaunchBGVersion(Context context) {
        return getPrefs(context).getInt("launch_bg_version", 0);
    }

    /**
     * The background shown at launch is the one whose files were saved last.
     */
    public static int getDisplayedLaunchBGVersion(Context context) {
        return getSavedLaunchBGVersion(context);
    }

    public static void setLaunchBGVersion(Context context, int version) {
        putInt(context, "launch_bg_version", version);
    }

    public static long getLaunchBGStartTime(Context context) {
        return getPrefs(context).getLong("launch_bg_start_time", 0L);
    }

    public static void setLaunchBGStartTime(Context context, long time) {
        putLong(context, "launch_bg_start_time", time);
    }

    public static long getLaunchBGEndTime(Context context) {
        return getPrefs(context).getLong("launch_bg_end_time", 0L);
    }

    public static void setLaunchBGEndTime(Context context, long time) {
        putLong(context, "launch_bg_end_time", time);
    }

    /**
     * An out-of-date background is not shown.
     */
    public static boolean isLaunchBGDisabled(Context context) {
        return getPrefs(context).getBoolean("launch_bg_out_of_date", true);
    }

    public static void setLaunchBGOutOfDate(Context context, boolean outOfDate) {
        putBoolean(context, "launch_bg_out_of_date", outOfDate);
    }

    // push

    public static long getMyCenterVersion(Context context) {
        return getPrefs(context).getLong("my_center_version", 0L);
    }

    public static String getPushSwitchValue(Context context) {
        return getPrefs(context).getString("push_switch_value", null);
    }

    public static void setPushSwitchValue(Context context, String value) {
        getPrefs(context).edit().putString("push_switch_value", value).apply();
    }

    public static boolean isPushEnabled(Context context) {
        return getPrefs(context).getBoolean("push_switch", true);
    }

    public static void setPushSwitch(Context context, boolean on) {
        putBoolean(context, "push_switch", on);
    }

    /**
     * The reply reminder, which the settings call "vibrate".
     */
    public static boolean isPushNotifyEnabled(Context context) {
        return getPrefs(context).getBoolean("push_vibrate", true);
    }

    public static void setPushVibrate(Context context, boolean on) {
        putBoolean(context, "push_vibrate", on);
    }

    public static boolean isPushAllowed(Context context) {
        return getPrefs(context).getBoolean("push_option", false);
    }

    public static void setPushOption(Context context, boolean enable) {
        putBoolean(context, "push_option", enable);
    }

    /**
     * The server's last answer for this device; until it says otherwise, push info is uploaded.
     */
    public static boolean isPushMessageSuppressed(Context context) {
        return !getPrefs(context).getBoolean("push_message_enabled", true);
    }

    public static void setPushMessageEnabled(Context context, boolean enable) {
        putBoolean(context, "push_message_enabled", enable);
    }

    public static void setPushActivated(Context context, boolean activated) {
        putBoolean(context, "push_activated", activated);
    }

    /**
     * Drops what belongs to the signed-out account: its message center version and the server's
     * push answer for it.
     */
    public static void clearAccountPreferences(Context context) {
        getPrefs(context).edit().remove("my_center_version").remove("push_message_enabled").apply();
    }
}
