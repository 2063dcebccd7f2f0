/*
 * Gives the app's folders and file helpers. Each named-folder getter goes through getDirectory,
 * which makes its folder under ROOT_PATH on first request, while getCacheDir and getWebCachePath
 * use the app's private cache. The stream helpers copy in 8 KB chunks, and unzip keeps entries
 * inside the target folder. uploadDirectory first fetches one upload token from the server, then
 * sends each file of a folder and deletes only the files whose upload succeeded.
 */
package com.cyvetec.comic.util;

import android.os.Environment;
import android.text.TextUtils;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.manager.FeedTaskManager;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.API.QiniuKeyResponse;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import org.json.JSONObject;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The app's folders on shared storage (ROOT_PATH) and in its own cache, and file helpers.
 */
public final class FileUtil {
    /** the app's folder on shared storage; it outlives a reinstall */
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cyvetec";
    /**
     * Same value as ROOT_PATH, under a second name.
     */
    public static final String storageDir = ROOT_PATH;

    /**
     * Read-only media counts as available here; isStorageWritable is the check that excludes it.
     */
    public static boolean isStorageAvailable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static boolean isStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * ROOT_PATH/name, made when missing.
     */
    public static String getDirectory(String name) {
        // name may contain slashes, and mkdirs then makes each missing level; the path is returned
        // even when mkdirs fails, for example with storage unmounted.
        File dir = new File(ROOT_PATH, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getDirPath(String name) {
        return getDirectory(name);
    }

    public static String getApkDir() {
        return getDirectory("apk");
    }

    public static String getDownloadDir() {
        return getDirectory("download");
    }

    public static String getZipDir() {
        return getDirectory("zip");
    }

    public static String getDefaultSavePath() {
        return getDownloadDir();
    }

    /**
     * The app's cache folder, which needs no storage permission.
     */
    public static String getCacheDir() {
        return KKMHApp.getInstance().getCacheDir().getAbsolutePath();
    }

    public static String getWebCachePath() {
        File dir = new File(getCacheDir(), "webcache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * The last path segment of a URL or path, without its query.
     */
    public static String getFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        int query = url.indexOf('?');
        if (query >= 0) {
            url = url.substring(0, query);
        }
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public static boolean fileExists(String path) {
        // True for folders as well as files.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * An existing, readable file with content.
     */
    public static boolean isValidFile(File file) {
        return file != null && file.isFile() && file.canRead() && file.length() > 0;
    }

    public static boolean isNonEmptyDir(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return false;
        }
        // list() returns null when the folder can't be read, which counts here as empty.
        String[] names = dir.list();
        return names != null && names.length > 0;
    }

    /**
     * Human-readable size: 512 gives "512B", 2048 gives "2.00KB", 3145728 gives "3.00MB".
     */
    public static String formatSize(long size) {
        // Thresholds are powers of 1024, so 1024 gives "1.00KB" and 1536 gives "1.50KB"; Locale.US
        // keeps the decimal point a dot in every device language.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024f);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024f * 1024f));
        }
        return String.format(Locale.US, "%.2fGB", size / (1024f * 1024f * 1024f));
    }

    /**
     * Writes the stream to the file, replacing it, and closes the stream.
     */
    public static boolean copyToFile(InputStream in, File target) {
        OutputStream out = null;
        try {
            // Missing parent folders are made first, because FileOutputStream fails on a path
            // whose folder does not exist.
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(target);
            copy(in, out);
            return true;
        } catch (IOException e) {
            if (LogUtil.DEBUG) {
                e.printStackTrace();
            }
            return false;
        } finally {
            // Both streams are closed on every outcome, including the caller's input stream.
            close(in);
            close(out);
        }
    }

    /**
     * Unpacks the zip into the folder. Entries that would land outside it are skipped.
     */
    public static void unzip(File zipFile, String targetDir) throws IOException {
        File root = new File(targetDir);
        // The trailing separator stops a sibling folder that shares the prefix from passing: with
        // root /data/out, the entry "../outside/a" resolves to /data/outside/a, which does not
        // start with "/data/out/".
        String rootPath = root.getCanonicalPath() + File.separator;
        ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
        try {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File file = new File(root, entry.getName());
                if (!file.getCanonicalPath().startsWith(rootPath)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Parents are made for each file because an archive may list a file before its
                    // folder entry, or without one.
                    file.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        // copy stops at the end of the current entry, where ZipInputStream reports
                        // end of stream, and it leaves zin open so the loop can go on to the next
                        // entry.
                        copy(zin, out);
                    } finally {
                        out.close();
                    }
                }
            }
        } finally {
            zin.close();
        }
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static void deletePath(String path) {
        if (!TextUtils.isEmpty(path)) {
            delete(new File(path));
        }
    }

    public static void deleteDir(String path) {
        deletePath(path);
    }

    /**
     * Uploads each file of the folder to the app's storage with an upload token from the server,
     * deleting each file that arrived; the others stay for the next call.
     */
    public static void uploadDirectory(String path) {
        // listFiles is null when the path is not a readable folder.
        final File[] files = TextUtils.isEmpty(path) ? null : new File(path).listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        // One token request covers the whole folder, and the files sent are the listing taken when
        // this method was called.
        APIRestClient.getInstance().getQiniuKey(KKAccountManager.getUserId(KKMHApp.getInstance()), new Callback<QiniuKeyResponse>() {
            @Override
            public void onResponse(Call<QiniuKeyResponse> call, Response<QiniuKeyResponse> response) {
                QiniuKeyResponse res = response.body();
                if (res == null || TextUtils.isEmpty(res.getToken())) {
                    return;
                }
                UploadManager uploadManager = FeedTaskManager.createUploadManager();
                for (final File file : files) {
                    // Subfolders are not walked; only the folder's direct files are sent.
                    if (file.isFile()) {
                        uploadManager.put(file, null, res.getToken(), new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject result) {
                                // A failed upload leaves its file in place, so a later call sends
                                // it again.
                                if (info != null && info.isOK()) {
                                    file.delete();
                                }
                            }
                        }, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<QiniuKeyResponse> call, Throwable t) {
                // Nothing is deleted on failure; only the file count is logged, and only in debug
                // builds.
                LogUtil.log("FileUtil upload of " + files.length + " files failed: " + t);
            }
        });
    }

    private static void delete(File file) {
        // listFiles is null for a plain file, which ends the recursion; children go first because
        // a folder must be empty before File.delete can remove it.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Neither stream is closed here; the callers own them.
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
    }

    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }
}
