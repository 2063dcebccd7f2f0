package com.cyvetec.comic.cache;

import android.util.Log;

import com.cyvetec.comic.data.OnResultCallback;
import com.cyvetec.comic.listener.Processor;
import com.cyvetec.comic.util.FileUtil;
import com.cyvetec.comic.util.ThreadPoolUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Server answers kept as JSON files, one per key, so a list can be shown before the network
 * answers. Writes and async reads run in order on one background thread.
 */
public class JsonSD {

    private static final String TAG = "KKMH" + JsonSD.class.getSimpleName();

    /**
     * The fixed keys; a category's key is its name().
     */
    public enum CATEGORY {
        MAIN_TAB_FEED,
        MAIN_TAB_TOPIC_LIST,
        FIND_TAB_CATEGORY,
        FIND_TAB_CATEGORY_MAN,
        FIND_TAB_CATEGORY_FEMALE
    }

    private static File getFile(String key) {
        File dir = new File(FileUtil.getCacheDir(), "json");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, key + ".json");
    }

    /**
     * Reads on the calling thread; null when nothing is stored under key.
     */
    public static String get(String key) {
        File file = getFile(key);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "get " + key + " failed: " + e);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Reads in the background, after any put queued before, and hands the result to callback on
     * the main thread.
     */
    public static void get(final String key, final OnResultCallback<String> callback) {
        ThreadPoolUtils.executeSingle(new Processor<String>() {
            @Override
            public String process() {
                return get(key);
            }

            @Override
            public void onResult(String result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Stores json under key in the background; a null json removes the entry.
     */
    public static void put(final String key, final String json) {
        ThreadPoolUtils.executeSingle(new Runnable() {
            @Override
            public void run() {
                File file = getFile(key);
                if (json == null) {
                    file.delete();
                    return;
                }
                OutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    out.write(json.getBytes("UTF-8"));
                } catch (IOException e) {
                    Log.e(TAG, "put " + key + " failed: " + e);
                    file.delete();
                } finally {
                    close(out);
                }
            }
        });
    }

    public static void clearCache(String key) {
        put(key, null);
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
