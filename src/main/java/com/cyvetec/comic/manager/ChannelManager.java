/*
 * Resolves the distribution channel and hands it to the Umeng analytics startup.
 * loadChannelFromAssets prefers the content of a "channel" file in the storage directory and falls
 * back to the first line of the "lc" asset. writeChannelFile copies that asset line into the file,
 * and getChannel reads back the channel the analytics config holds.
 */
package com.cyvetec.comic.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cyvetec.comic.util.FileUtil;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

public class ChannelManager {

    private static final String LOG_TAG = "KKMH" + ChannelManager.class.getSimpleName();

    /**
     * Null when storage is unavailable, which every caller treats as having no channel file.
     */
    private static String getChannelFilePath() {
        if (FileUtil.isStorageAvailable()) {
            return FileUtil.storageDir + "/channel";
        }
        return null;
    }

    /**
     * write channel file
     */
    public static void writeChannelFile(Context ctx, int id) {
        String filePath = getChannelFilePath();
        // Writes only for id 39100; any other id leaves the file untouched.
        if (!TextUtils.isEmpty(filePath) && id == 39100) {
            try {
                File channelFile = new File(filePath);
                // Deleting first matters because RandomAccessFile writes from the start without
                // truncating, so a longer old channel would leave trailing bytes.
                if (channelFile.exists()) {
                    channelFile.delete();
                }
                channelFile.createNewFile();
                RandomAccessFile raf = new RandomAccessFile(channelFile, "rw");
                try {
                    // Uses the platform default charset. An asset that cannot be opened yields ""
                    // and so an empty file.
                    raf.write(readChannelFromAssets(ctx).getBytes());
                } finally {
                    raf.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * set channel from the channel file, or from assets if there is none
     * @param ctx context
     */
    public static void loadChannelFromAssets(Context ctx) {
        BufferedReader b = null;
        try {
            // An empty or missing file falls back to the asset. Any exception reaches the catch
            // and skips the analytics start.
            String channel = readChannelFile();
            if (TextUtils.isEmpty(channel)) {
                b = new BufferedReader(new InputStreamReader(ctx.getAssets().open("lc")));
                channel = b.readLine();
            }
            MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(ctx, AnalyticsConfig.getAppkey(ctx), channel));
        } catch (Exception e) {
            Log.e(LOG_TAG, "set channel from assets failed : " + e.toString());
        } finally {
            if (b != null) {
                try {
                    b.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private static String readChannelFile() {
        // Lines are joined without separators, so "ab" and "cd" read as "abcd". Null is returned
        // when storage is unavailable or the file cannot be opened or read.
        String filePath = getChannelFilePath();
        if (!TextUtils.isEmpty(filePath)) {
            try {
                FileInputStream fin = new FileInputStream(filePath);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fin));
                StringBuilder sb = new StringBuilder("");
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                return sb.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * read channel from assets
     * @param ctx context
     */
    public static String readChannelFromAssets(Context ctx) {
        // Returns "" when the asset cannot be opened, and null when it is empty, since readLine
        // gives null at end of stream.
        String channel = "";
        BufferedReader b = null;
        try {
            b = new BufferedReader(new InputStreamReader(ctx.getAssets().open("lc")));
            channel = b.readLine();
        } catch (Exception e) {
            Log.e(LOG_TAG, "set channel from assets failed : " + e.toString());
        } finally {
            if (b != null) {
                try {
                    b.close();
                } catch (IOException e) {
                }
            }
        }
        return channel;
    }

    public static String getChannel(Context ctx) {
        return AnalyticsConfig.getChannel(ctx);
    }

    public static boolean hasChannelFile() {
        String filePath = getChannelFilePath();
        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
            return true;
        }
        return false;
    }
}
