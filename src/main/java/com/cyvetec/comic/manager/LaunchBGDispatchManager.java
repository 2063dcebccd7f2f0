/*
 * Keeps a server-chosen launch-screen background on disk and shows it on LaunchActivity.
 * fetchLaunchBG runs a blocking request in a background task and compares the dispatched resource
 * version with the saved one. Depending on the result, it either refreshes the saved metadata,
 * downloads and unzips a newer package, or wipes everything with clearLaunchBG. The version,
 * start/end times and out-of-date flag live in PreferencesStorageUtil, while the images live in a
 * per-version folder, so the two must change together. applyBackground later reads that state and
 * sets the image only when the background is enabled, the version is positive, the time window is
 * current and the folder exists.
 */
package com.cyvetec.comic.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.LinearLayout;

import com.cyvetec.comic.network.Connection;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.API.LaunchBGDispatchResponse;
import com.cyvetec.comic.rest.model.LaunchBGResource;
import com.cyvetec.comic.storage.PreferencesStorageUtil;
import com.cyvetec.comic.ui.LaunchActivity;
import com.cyvetec.comic.util.Coder;
import com.cyvetec.comic.util.DateUtil;
import com.cyvetec.comic.util.FileUtil;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.SyncResourceUtils;
import com.cyvetec.comic.util.ThreadPoolUtils;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.Utility;

import java.io.File;
import java.io.IOException;

import retrofit2.Response;

public class LaunchBGDispatchManager {

    private static final String TAG = LaunchBGDispatchManager.class.getSimpleName();
    private static volatile LaunchBGDispatchManager instance = null ;

    private LaunchBGDispatchManager() {
    }

    /**
     * Double-checked lazy creation. Because instance is volatile, other threads see the object
     * fully built under the class lock.
     */
    public static LaunchBGDispatchManager getInstance() {
        if(instance == null) {
            synchronized (LaunchBGDispatchManager.class) {
                if(instance == null)
                    instance = new LaunchBGDispatchManager();
            }
        }

        return instance;
    }

    private String getLaunchBGDir() {
        return FileUtil.getDirectory("launchBG");
    }

    /**
     * Names both version folders and zips. For example, version 3 gives launchBG_3, which
     * getVersionDir places inside the launchBG directory.
     */
    private String getVersionDirName(int version) {
        return "launchBG_" + version;
    }

    private String resolvePath(String fileName) {
        return getLaunchBGDir() + File.separator + fileName;
    }

    private String getVersionDir(int version) {
        return resolvePath(getVersionDirName(version));
    }

    public void fetchLaunchBG(final Context context) {
        // The request is synchronous: it returns a Response directly and may throw IOException. It
        // is therefore handed to ThreadPoolUtils instead of running on the caller's thread.
        ThreadPoolUtils.executeSingle(new Runnable() {
            @Override
            public void run() {
                try {
                    Response<LaunchBGDispatchResponse> response = APIRestClient.getInstance().getLaunchBGResource();
                    // A gone Activity, a missing response or an error response stops here without
                    // touching stored state. An IOException from the request is likewise swallowed
                    // without clearing.
                    if (context == null
                            || (context instanceof Activity && Utility.isActivityGone((Activity)context))
                            || response == null || RetrofitErrorUtil.isResponseError(context, response, true)) {
                        return;
                    }
                    LaunchBGDispatchResponse launchBGResponse = response.body();

                    // A missing body, an out-of-date flag or a missing resource each wipe the
                    // stored background, so nothing stale stays configured.
                    if (launchBGResponse == null) {
                        clearLaunchBG(context);
                        return;
                    }

                    if (launchBGResponse.isOut_of_date()) {
                        clearLaunchBG(context);
                        return;
                    }

                    LaunchBGResource resource = launchBGResponse.getResource();
                    if (resource == null) {
                        clearLaunchBG(context);
                        return;
                    }

                    int savedVersion = PreferencesStorageUtil.getSavedLaunchBGVersion(context);
                    // Same version: the files are taken as already on disk, so only the times and
                    // the out-of-date flag are rewritten.
                    if (resource.getVersion() == savedVersion) {
                        saveResourceInfo(context, launchBGResponse, resource);
                        return;
                    }

                    if (resource.getVersion() > savedVersion) {
						// Newer version, e.g. server 5 against saved 3: the old files are deleted
						// first, then version 5 is downloaded. Any download failure clears again,
						// leaving version 0.
						clearLaunchBG(context);
                        if (!downloadResource(context, launchBGResponse, resource)) {
                            clearLaunchBG(context);
                        }
                        return;
                    }

                    // 下发的版本小于本地版本号
                    clearLaunchBG(context);
                } catch (IOException e) {
                }
            }
        });
    }

    /**
     * Resets the version and both times to zero, marks the background out of date, and deletes the
     * whole launchBG directory, removing every version folder, not only the current one.
     */
    private void clearLaunchBG(Context context) {
        PreferencesStorageUtil.setLaunchBGVersion(context, 0);
        PreferencesStorageUtil.setLaunchBGStartTime(context, 0L);
        PreferencesStorageUtil.setLaunchBGEndTime(context, 0L);
        PreferencesStorageUtil.setLaunchBGOutOfDate(context, true);
        FileUtil.deleteDir(getLaunchBGDir());
    }

    /**
     * Records the resource as current. It is reached only in the same-version branch or after a
     * verified unzip, so the metadata never points at a folder that was just rejected.
     */
    final void saveResourceInfo(Context context, LaunchBGDispatchResponse dispatchResponse, LaunchBGResource resource) {
        if (resource == null)
            return;

        PreferencesStorageUtil.setLaunchBGVersion(context, resource.getVersion());
        PreferencesStorageUtil.setLaunchBGStartTime(context, dispatchResponse.getStart_time());
        PreferencesStorageUtil.setLaunchBGEndTime(context, dispatchResponse.getEnd_time());
        PreferencesStorageUtil.setLaunchBGOutOfDate(context, dispatchResponse.isOut_of_date());
    }

    final boolean downloadResource(Context context, LaunchBGDispatchResponse dispatchResponse, LaunchBGResource resource) {
        if (resource == null)
            return false;

        String iconUrl = resource.getIcons();
        if (TextUtils.isEmpty(iconUrl))
            return false;

        Connection connection = new Connection(iconUrl);
        connection.setCacheEnabled(true);

        boolean ret = false;
        String versionDirName = getVersionDirName(resource.getVersion());
        String resDir = resolvePath(versionDirName);
        // The zip goes to FileUtil.getZipDir() as launchBG_<version>.zip, outside the launchBG
        // directory that clearLaunchBG deletes.
        File zipFile = new File(FileUtil.getZipDir(), versionDirName + ".zip");
        try {
            // Any result other than OK skips everything and returns false.
            Connection.NetworkError networkError = connection.download(zipFile);
            if(Connection.NetworkError.OK.equals(networkError)) {
                // check if local file has the same md5 as the md5 of the remote zip file
                if (resource.getMd5() == null || !resource.getMd5().equals(Coder.computeMd5(zipFile))) {
                    // A missing server checksum counts as a mismatch, so the package is rejected
                    // and the zip is left where it was downloaded.
                    return false;
                }
                File file = new File(resDir);
                if(!file.exists())
                    file.mkdirs();
                FileUtil.unzip(zipFile, resDir);
                // Only a package that passes checkResource is recorded as current and has its zip
                // deleted. Otherwise the files are wiped here, and the caller clears again on the
                // false result.
                if (SyncResourceUtils.checkResource(resDir)) {
                    saveResourceInfo(context, dispatchResponse, resource);
                    zipFile.delete();
                    ret = true;
                } else {
                    clearLaunchBG(context);
                }
            }
        } catch (Exception e) {
            // Any exception or error during download, checksum or unzip is logged and reported as
            // false, which makes fetchLaunchBG clear everything.
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Synchronized, so concurrent callers on this object apply the background one at a time.
     */
    public synchronized void applyBackground(Context context) {
        if (context == null || (context instanceof Activity && Utility.isActivityGone((Activity)context))) {
            return;
        }

        boolean disable = PreferencesStorageUtil.isLaunchBGDisabled(context);
        int version = PreferencesStorageUtil.getDisplayedLaunchBGVersion(context);
        long startTime = PreferencesStorageUtil.getLaunchBGStartTime(context);
        long endTime = PreferencesStorageUtil.getLaunchBGEndTime(context);
        // All four checks must pass. For example, a window that has already ended, or a version of
        // 0, leaves the layout's current background unchanged.
        if (disable || version <= 0 || !DateUtil.isWithinRange(startTime, endTime)
                || !new File(getVersionDir(version)).exists()) {
            return;
        }
        Drawable drawable = loadDrawable(version);
        // The image is applied only when the context is a LaunchActivity with a non-null layout;
        // for any other context the loaded drawable is simply dropped.
        if (drawable != null && context instanceof LaunchActivity) {
            LinearLayout layout = ((LaunchActivity)context).getLayout();
            if (layout != null) {
                layout.setBackgroundDrawable(drawable);
            }
        }
    }

    private String getIconPath(int version) {
        int density = UIUtil.getScreenDensityDpi();
        if (LogUtil.DEBUG) {
            Log.d(TAG, "getIconFile, density: " + density);
        }
        // Densities below 320 dpi pick the "xh" image and all others pick "xxh". For example, 240
        // dpi gives bg_launch_xh.jpg and 480 dpi gives bg_launch_xxh.jpg inside the version
        // folder.
        String suffix = density < 320 ? "xh" : "xxh";

        return getVersionDir(version) + File.separator + "bg_launch_" + suffix + ".jpg";
    }

    private Drawable loadDrawable(int version) {
        String iconFile = getIconPath(version);

        // A missing file yields null. Drawable.createFromPath can also return null for an image it
        // cannot decode, and applyBackground checks for that before applying.
        return !new File(iconFile).exists() ? null : Drawable.createFromPath(iconFile);
    }
}
