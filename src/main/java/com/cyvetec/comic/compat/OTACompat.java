/*
 * Upgrades stored app data once per new version code, and only in the main process.
 * upgradeIfNeeded records the first launch time and compares the saved app_version with the
 * current code. When the current code is higher, it runs migrateFromVersion and then saves the
 * code. Because the code is saved last, a migration that throws leaves the old value, so the
 * migration runs again on the next launch.
 */
package com.cyvetec.comic.compat;

import android.content.Context;

import cn.shuzilm.core.Main;

import com.cyvetec.comic.business.guide.HomeToFindGuide;
import com.cyvetec.comic.business.guide.TopicDetailListHintGuide;
import com.cyvetec.comic.cache.JsonSD;
import com.cyvetec.comic.manager.ChannelManager;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.push.KKPushUtil;
import com.cyvetec.comic.storage.DefaultSharePrefUtil;
import com.cyvetec.comic.storage.PreferencesStorageUtil;
import com.cyvetec.comic.util.LogUtil;

/**
 * Migrates locally stored preference data over app upgrades
 */
public class OTACompat {

    /**
     * Read once at class load, and every version comparison below uses it as the new version.
     */
    private static final int currentAppVersion = Client.versionCode;

    public static void upgradeIfNeeded(Context context) {
        if (!Client.isMainProcess(context)) {
            return;
        }
        recordFirstLaunchTime(context);
        int oldVersion = DefaultSharePrefUtil.getInt("app_version");
        LogUtil.log("oldVersion=" + oldVersion + ",CURRENT_APP_VERSION=" + currentAppVersion);
        // Equal or lower stored values skip migration, so a downgrade runs nothing, while a stored
        // 0 with code 35000 migrates.
        if (currentAppVersion > oldVersion) {
            migrateFromVersion(context, oldVersion, currentAppVersion);
            saveAppVersion(currentAppVersion);
        }
    }

    private static void migrateFromVersion(Context context, int oldVersion, int newVersion) {
        PreferencesStorageUtil.onAppUpgrade(context);
        if (newVersion >= 25000) {
            JsonSD.clearCache(JsonSD.CATEGORY.MAIN_TAB_FEED.name());
        }
        // Both bounds are checked, so going from 26000 to 27000 clears the topic list but going
        // from 26500 to 27000 does not.
        if (oldVersion < 26100 && newVersion >= 26100) {
            JsonSD.clearCache(JsonSD.CATEGORY.MAIN_TAB_TOPIC_LIST.name());
        }
        if (oldVersion < 27200) {
            KKPushUtil.setPushOption(context, false);
        }
        // These two steps run in order, so from 27000 to 35000 the flag is first set false and
        // then true, and the later step wins.
        if (oldVersion < 28000) {
            PreferencesStorageUtil.setUpgradeFlag(context, false);
        }
        if (newVersion > 28000) {
            PreferencesStorageUtil.setUpgradeFlag(context, true);
        }

        PreferencesStorageUtil.resetOnUpgrade(context);
        // A stored version of 0 counts as a fresh install.
        final boolean hasPreviousVersion = oldVersion != 0;
        PreferencesStorageUtil.setUpgradedInstall(context, hasPreviousVersion);
        if (!hasPreviousVersion && newVersion == 35000){
            TopicDetailListHintGuide.setHintShown(context, true);
            HomeToFindGuide.setGuideShown(context, true);
        }

        // Resets this launch counter to 0 on every upgrade.
        DefaultSharePrefUtil.putInt("app_launch_count_version", 0);

        final boolean hadChannelFile = ChannelManager.hasChannelFile();
        ChannelManager.writeChannelFile(context, newVersion);

        if (oldVersion < 40000) {
            PreferencesStorageCompat.migrateLegacyPreferences(context);
        }

        // Reports "existing" only when coming from below 40100 with a prior version or a channel
        // file. The channel file presence is read before the channel file is written.
        if (oldVersion < 40100 && (hasPreviousVersion || hadChannelFile)) {
            Main.setData("existing", "true");
        }else {
            Main.setData("existing", "false");
        }
    }

    private static void saveAppVersion(int version) {
        DefaultSharePrefUtil.putInt("app_version", version);
    }

    private static void recordFirstLaunchTime(Context context) {
        //to save the first launch install time
        long firstLaunchInstallAt = PreferencesStorageUtil.getFirstLaunchInstallAt(context);
        // A stored value of zero or below means no time was recorded yet, so an existing time is
        // never overwritten.
        if (firstLaunchInstallAt <= 0) {
            firstLaunchInstallAt = System.currentTimeMillis();
            PreferencesStorageUtil.setFirstLaunchInstallAt(context, firstLaunchInstallAt);
        }
    }
}
