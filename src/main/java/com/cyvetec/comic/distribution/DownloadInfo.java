/*
 * Records one download task (URL, target path, ids, status code, notification and game-update
 * flags) and keeps every record in a process-wide map keyed by appId that mirrors a
 * content-provider table. The nested Cache loads all rows the first time it is touched, and each
 * later update replaces the map entry and hands the row to DatabaseExecutor.updateAsync. Removal
 * deletes by an appId URI. The static finders scan that map, and withPath, withStatus and save
 * push an instance's changes through it. create builds a fresh record whose path comes from url,
 * version and fileType, and whose downloadId, also used as appId, comes from
 * FileDownloadUtils.generateId(url, path).
 */
package com.cyvetec.comic.distribution;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.db.DBConstants.AppDownload;
import com.cyvetec.comic.db.DatabaseExecutor;
import com.cyvetec.comic.util.Coder;
import com.cyvetec.comic.util.FileUtil;
import com.cyvetec.comic.util.LogUtil;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class DownloadInfo implements Parcelable {
    private final static String logTag = DownloadInfo.class.getSimpleName();

    /**
     * One Cache instance, but its map and flag are static, so every DownloadInfo reads and writes
     * the same shared store.
     */
    private static Cache cache = new Cache();

    /**
     * -2 is the "no status" sentinel: persist leaves it out, getStatusByAppId returns it for
     * unknown apps, and isIdle counts it. Other codes the predicates use: 0 and 4 waiting, 1
     * downloading, 2, 3 and 5 active, -1 and 5 idle.
     */
    private int status = -2;       // integer
    private int downloadId;     // integer
    /**
     * Cache key; create sets it equal to downloadId, so two records with the same url and path
     * collide on one entry.
     */
    private int appId;          // integer
    private String packageName; // string
    private String url;         // string
    private String path;        // string
    private String hash;        // string
    private String downloadTriggerPage; // string 客户端的下载任务是从哪个页面触发的
    private int taskType;       // integer
    private int downloadType;   // integer
    private String title;       // string
    /**
     * Kept in step with trackData by the two setters; this string is what gets persisted and
     * parceled.
     */
    private String trackJson;   // string

    private boolean showInNotification;
    private boolean removeFromNotification;
    private boolean manualPaused;   // 用于标记用户是否手动停止过

    /**
     * 1 marks an APK (isApk), which selects the APK directory and forces an ".apk" suffix in
     * buildFilePath.
     */
    private int fileType;
    private boolean outOfSpace; // 标记是否因空余空间不足下载失败

    private boolean gameUpdate; // 标识游戏里是否有更新
    private String content; // 更新内容
    private long version;   // 游戏的版本号
    private long gameNoticedVersion;

    private JSONObject trackData;
    /**
     * Neither persisted nor parceled, so a record read back from the database or a Parcel has no
     * listener.
     */
    private FileDownloadListener downloadListener;

    private static class Cache {
        /**
         * Null until ensureLoaded runs; after that it holds one record per appId.
         */
        private static ConcurrentHashMap<Integer, DownloadInfo> infos;
        /**
         * volatile so a thread skipping the lock on the fast path sees the map only after the
         * loading thread has filled it.
         */
        private static volatile boolean loaded;
        private static final String logTag = "KKMHDownloadInfo" + DownloadInfo.Cache.class.getSimpleName();

        private DownloadInfo get(int appId) {
            ensureLoaded();
            return infos.get(appId);
        }

        /**
         * Returns the map's live values view; ConcurrentHashMap iteration is weakly consistent, so
         * callers may iterate while other threads add or remove entries.
         */
        private Collection<DownloadInfo> getAll() {
            ensureLoaded();
            return infos.values();
        }

        /**
         * A null info is only logged and returned. Otherwise it replaces any entry with the same
         * appId, and the write also goes to the database.
         */
        private DownloadInfo update(DownloadInfo info) {
            if (LogUtil.DEBUG) {
                Log.d(logTag, "DownloadInfo update called, info: " + (info == null? "is null." : info.toString()));
            }
            ensureLoaded();
            if (info != null) {
                infos.put(info.appId, info);
                persist(info);
            }
            return info;
        }

        private DownloadInfo remove(int appId) {
            if (LogUtil.DEBUG) {
                Log.d(logTag, "DownloadInfo remove called, appId: " + appId);
            }
            ensureLoaded();
            // The map removal happens at once, but the row delete is asynchronous and is issued
            // even when no entry existed.
            DownloadInfo ret = infos.remove(appId);
            DatabaseExecutor.deleteAsync(Uri.withAppendedPath(AppDownload.appDownloadUri, String.valueOf(appId)));
            return ret;
        }

        /**
         * Double-checked locking: loaded is set only after reloadFromDatabase returns, so
         * concurrent first callers wait on the lock. If loading throws, loaded stays false and the
         * next call starts over with a new map.
         */
        private void ensureLoaded() {
            if (!loaded) {
                synchronized (Cache.class) {
                    if (!loaded) {
                        infos = new ConcurrentHashMap<>();
                        reloadFromDatabase();
                        loaded = true;
                    }
                }
            }
        }

        private void reloadFromDatabase() {
            if (LogUtil.DEBUG) {
                Log.i(logTag, "start reload all from database");
            }
            // When the provider is unavailable nothing is read, yet ensureLoaded still marks the
            // cache loaded, so the map stays empty with no later retry.
            if (DatabaseExecutor.isProviderAvailable(KKMHApp.getInstance(), AppDownload.appDownloadUri)) {
                Cursor cursor = null;
                try {
                    cursor = KKMHApp.getInstance().getContentResolver().query(
                            AppDownload.appDownloadUri,
                            AppDownload.appDownloadColumns,
                            null, null, null);
                    // Early return still runs the finally block, so a non-null cursor is always
                    // closed.
                    if (cursor == null || cursor.isClosed() || cursor.getCount() <= 0) {
                        return;
                    }
                    // moveToFirst is required before the do-while reads row 0; the count check
                    // above guarantees at least one row.
                    cursor.moveToFirst();
                    do {
                        DownloadInfo info = readFromCursor(cursor);
                        if (info != null) {
                            infos.put(info.appId, info);
                        }
                    } while (cursor.moveToNext());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }

        private DownloadInfo readFromCursor(Cursor cursor) {
            // Column reads are positional: the index order (0 app_id, 1 package, 2 url, 3 path, 4
            // hash, 5 download_id, 6 status ... 13 version) must match
            // AppDownload.appDownloadColumns.
            int appId = cursor.getInt(0);
            DownloadInfo info = new DownloadInfo(appId);
            info.packageName = cursor.getString(1);
            info.downloadId = cursor.getInt(5);
            info.hash = cursor.getString(4);
            info.path = cursor.getString(3);
            info.url = cursor.getString(2);
            info.status = cursor.getInt(6);
            info.downloadType = cursor.getInt(7);
            // Going through setTrackJson at index 9 also rebuilds trackData from the stored JSON.
            info.setTitle(cursor.getString(8));
            info.setTrackJson(cursor.getString(9));
            // Flags are stored as integers; only 1 reads back as true.
            info.setManualPaused(cursor.getInt(10) == 1);
            info.setGameUpdate(cursor.getInt(11) == 1);
            info.setGameNoticedVersion(cursor.getLong(12));
            info.setVersion(cursor.getLong(13));
            return info;
        }

        //将downloadInfo持久化到数据库中
        private void persist(final DownloadInfo downloadInfo) {
            // url, path and hash are left out of the values when empty, and status when it is -2,
            // so unset fields are not written. The remaining keys are always included.
            ContentValues values = new ContentValues();
            values.put("app_id", downloadInfo.appId);
            values.put("package_name", downloadInfo.packageName);
            values.put("download_id", downloadInfo.downloadId);

            if (!TextUtils.isEmpty(downloadInfo.url)) {
                values.put("url", downloadInfo.url);
            }
            if (!TextUtils.isEmpty(downloadInfo.path)) {
                values.put("path", downloadInfo.path);
            }
            if (!TextUtils.isEmpty(downloadInfo.hash)) {
                values.put("hash", downloadInfo.hash);
            }
            if (downloadInfo.status != -2) {
                values.put("status", downloadInfo.status);
            }

            values.put("download_type", downloadInfo.getDownloadType());
            values.put("title", downloadInfo.getTitle());
            values.put("track_data", downloadInfo.getTrackJson());
            values.put("manual_paused", downloadInfo.manualPaused ? 1 : 0);
            values.put("game_update", downloadInfo.gameUpdate ? 1 : 0);
            values.put("game_noticed_version", downloadInfo.getGameNoticedVersion());
            values.put("version", downloadInfo.getVersion());

            // The write is asynchronous, so right after update the database may lag the in-memory
            // map.
            DatabaseExecutor.updateAsync(AppDownload.appDownloadUri, values);
            if (LogUtil.DEBUG) {
                Log.d(logTag, "persistDownloadInfo: " + downloadInfo.toString());
            }
        }
    }
    /**
     * Leaves status at -2 and every id at 0; create fills in the rest.
     */
    public DownloadInfo() {
    }

    private DownloadInfo(int appId) {
        this.appId = appId;
    }

    /**
     * Reads must follow writeToParcel's order exactly. outOfSpace is read as an int while the
     * other booleans are read as bytes, matching the writer.
     */
    protected DownloadInfo(Parcel in) {
        status = in.readInt();
        downloadId = in.readInt();
        appId = in.readInt();
        packageName = in.readString();
        url = in.readString();
        path = in.readString();
        hash = in.readString();
        downloadTriggerPage = in.readString();
        taskType = in.readInt();
        downloadType = in.readInt();
        title = in.readString();

        trackJson = in.readString();
        // Re-parses the JSON into trackData, because the JSONObject itself is not parceled.
        setTrackJson(trackJson);

        showInNotification = in.readByte() == 1;
        removeFromNotification = in.readByte() == 1;
        manualPaused = in.readByte() == 1;

        fileType = in.readInt();
        outOfSpace = in.readInt() == 1;

        gameUpdate = in.readByte() == 1;
        content = in.readString();
        version = in.readLong();
        gameNoticedVersion = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeInt(downloadId);
        dest.writeInt(appId);
        dest.writeString(packageName);
        dest.writeString(url);
        dest.writeString(path);
        dest.writeString(hash);
        dest.writeString(downloadTriggerPage);
        dest.writeInt(taskType);
        dest.writeInt(downloadType);
        dest.writeString(title);

        // Covers a trackData set while empty and later filled: setTrackData is rerun so the
        // object's current contents reach trackJson before it is written.
        if (trackData != null && TextUtils.isEmpty(trackJson)) {
            setTrackData(trackData);
        }
        dest.writeString(trackJson);

        dest.writeByte((byte) (showInNotification ? 1 : 0));
        dest.writeByte((byte) (removeFromNotification ? 1 : 0));
        dest.writeByte((byte) (manualPaused ? 1 : 0));

        dest.writeInt(fileType);
        dest.writeInt(outOfSpace ? 1 : 0);

        dest.writeByte((byte) (gameUpdate ? 1 : 0));
        dest.writeString(content);
        dest.writeLong(version);
        dest.writeLong(gameNoticedVersion);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DownloadInfo> CREATOR = new Creator<DownloadInfo>() {
        @Override
        public DownloadInfo createFromParcel(Parcel in) {
            return new DownloadInfo(in);
        }

        @Override
        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }
    };

    public int getAppId() {
        return this.appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getHash() {
        return this.hash;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public String getDownloadTriggerPage() {
        return downloadTriggerPage;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public int getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    public boolean isManualPaused() {
        return manualPaused;
    }

    public void setManualPaused(boolean manualPaused) {
        this.manualPaused = manualPaused;
    }

    public void setDownloadTriggerPage(String pageName) {
        this.downloadTriggerPage = pageName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle(){
        return title;
    }

    public FileDownloadListener getDownloadListener() {
        return downloadListener;
    }

    public void setDownloadListener(FileDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public boolean isOutOfSpace() {
        return outOfSpace;
    }

    public void setOutOfSpace(boolean outOfSpace) {
        this.outOfSpace = outOfSpace;
    }

    public boolean isGameUpdate() {
        return gameUpdate;
    }

    public void setGameUpdate(boolean gameUpdate) {
        this.gameUpdate = gameUpdate;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public long getGameNoticedVersion() {
        return gameNoticedVersion;
    }

    public void setGameNoticedVersion(long gameNoticedVersion) {
        this.gameNoticedVersion = gameNoticedVersion;
    }

    /**
     * Copies notification, pause, type, title, hash, space and game-update fields from the given
     * record, but keeps this record's url, path, ids, status, package name, file type and tracking
     * data.
     */
    public void updateFrom(DownloadInfo old) {
        setShowInNotification(old.isShowInNotification());
        setManualPaused(old.isManualPaused());
        setTaskType(old.getTaskType());
        setDownloadType(old.getDownloadType());
        setTitle(old.getTitle());
        setHash(old.getHash());
        setOutOfSpace(old.isOutOfSpace());
        setGameUpdate(old.isGameUpdate());
        setVersion(old.getVersion());
        setGameNoticedVersion(old.getGameNoticedVersion());
        setContent(old.getContent());
    }

    public JSONObject getTrackData() {
        return trackData;
    }

    /**
     * A null or empty object leaves trackJson untouched, so the two fields can then disagree.
     */
    public void setTrackData(JSONObject trackData) {
        this.trackData = trackData;
        if (this.trackData != null && this.trackData.length() > 0) {
            this.trackJson = this.trackData.toString();
        }
    }

    public String getTrackJson() {
        return trackJson;
    }

    /**
     * An empty string keeps the previous trackData. A parse failure is swallowed and also keeps
     * it, logging the trace only in debug builds.
     */
    public void setTrackJson(String trackJson) {
        this.trackJson = trackJson;
        if (!TextUtils.isEmpty(this.trackJson)) {
            try {
                this.trackData = new JSONObject(this.trackJson);
            } catch (Exception e) {
                if(LogUtil.DEBUG){
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean hasTrackType() {
        return trackData != null && trackData.has("trackType");
    }

    /**
     * True only when the key exists and optInt yields 1. A missing key gives false, and a value
     * optInt cannot read as a number gives its default 0.
     */
    public boolean isTrackType() {
        return hasTrackType() && trackData.optInt("trackType") == 1;
    }

    /**
     * Writes through the cache immediately, inserting the record if its appId was not yet stored.
     */
    public DownloadInfo withPath(String path) {
        this.path = path;
        cache.update(this);
        return this;
    }

    /**
     * Only a real change is stored, so repeating the current status triggers no database write.
     */
    public DownloadInfo withStatus(int newStatus) {
        if (newStatus != this.status) {
            this.status = newStatus;
            cache.update(this);
            if (status == 4) {
                Log.d("KKMHDistributionManager", "Wait WiFi status.");
            }
        }
        return this;
    }

    /**
     * Same write-through as withPath and withStatus, without changing a field first.
     */
    public void save() {
        cache.update(this);
    }

    @Override
    public String toString() {
        return "DownloadInfo{" +
                "mStatus=" + status +
                ", mDownloadId=" + downloadId +
                ", mAppId=" + appId +
                ", mPackageName='" + packageName + '\'' +
                ", mUrl='" + url + '\'' +
                ", mPath='" + path + '\'' +
                ", mHash='" + hash + '\'' +
                ", mDownloadTriggerPage='" + downloadTriggerPage + '\'' +
                ", mTaskType=" + taskType +
                ", mDownloadType=" + downloadType +
                ", mTitle='" + title + '\'' +
                ", mTrackJson='" + trackJson + '\'' +
                ", isShowInNotification=" + showInNotification +
                ", isRemoveFromNotification=" + removeFromNotification +
                ", isManualPaused=" + manualPaused +
                ", mFileType=" + fileType +
                ", isOutOfSpace=" + outOfSpace +
                ", isGameUpdate=" + gameUpdate +
                ", mContent='" + content + '\'' +
                ", mVersion=" + version +
                ", mGameNoticedVersion=" + gameNoticedVersion +
                ", mTrackData=" + trackData +
                ", mDownloadListener=" + downloadListener +
                '}';
    }

    public static DownloadInfo findByAppId(int appId) {
        return cache.get(appId);
    }

    // same url, and for game downloads also the same appId
    public static DownloadInfo findMatching(final DownloadInfo downloadInfo) {
        // A null argument or one without a url matches nothing.
        if (downloadInfo == null || TextUtils.isEmpty(downloadInfo.getUrl())) {
            return null;
        }

        String url = downloadInfo.getUrl();
        for (DownloadInfo from : cache.getAll()) {
            if (from == null) {
                continue;
            }
            if (LogUtil.DEBUG) {
                Log.d(logTag, "cacheInfo: " + from.toString() + ", info: " + downloadInfo.toString());
            }
            if (downloadInfo.isDownloadTypeGame()) {
                if (downloadInfo.getAppId() == from.getAppId() && url.equals(from.getUrl())) {
                    return from;
                }
            } else {
                if (url.equals(from.getUrl())) {
                    return from;
                }
            }
        }
        return null;
    }

    public static DownloadInfo findByDownloadId(int downloadId) {
        // Linear scan returning the first hit. Records built without url or path carry id 0, so a
        // lookup for 0 can match any of them.
        for (DownloadInfo from : cache.getAll()) {
            if (from.getDownloadId() == downloadId) {
                return from;
            }
        }
        return null;
    }

    public static Collection<DownloadInfo> getAll() {
        return cache.getAll();
    }

    // not null, may has just been created.
    public static DownloadInfo getOrCreate(int appId) {
        DownloadInfo info = findByAppId(appId);
        if (info == null) {
            info = new DownloadInfo(appId);
        }
        return info;
    }

    public static DownloadInfo removeByAppId(int appId) {
        return cache.remove(appId);
    }

    public static int getStatusByAppId(int appId) {
        DownloadInfo info = findByAppId(appId);
        return info == null ? -2 : info.getStatus();
    }

    public boolean isDownloading() {
        return status == 1;
    }

    public boolean isShowInNotification() {
        return showInNotification;
    }

    public void setShowInNotification(boolean showInNotification) {
        this.showInNotification = showInNotification;
    }

    public boolean isRemoveFromNotification() {
        return removeFromNotification;
    }

    public void setRemoveFromNotification(boolean removeFromNotification) {
        this.removeFromNotification = removeFromNotification;
    }

    /**
     * Order matters: fileType, url and version must be set before buildFilePath reads them, and
     * the path must exist before initDownloadId, which hashes url and path.
     */
    public static DownloadInfo create(final String url, int fileType, long version) {
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setFileType(fileType); //setPath use fileType
        downloadInfo.setUrl(url);
        downloadInfo.setVersion(version);
        downloadInfo.setPath(downloadInfo.buildFilePath());
        downloadInfo.initDownloadId();
        downloadInfo.setTaskType(0);
        downloadInfo.setStatus(-2);
        downloadInfo.setDownloadType(0);
        return downloadInfo;
    }

    public int generateDownloadId(){
        // Returns 0 unless both url and path are non-empty; for the same url and path pair it
        // always returns the same id.
        return !TextUtils.isEmpty(this.url) && !TextUtils.isEmpty(this.path) ? FileDownloadUtils.generateId(this.url, this.path) : 0;
    }
    private void initDownloadId() {
        downloadId = generateDownloadId();
        // appId is tied to downloadId, so the cache key for a created record comes from its url
        // and path.
        appId = downloadId;
    }

    public  boolean isWaiting() {
        // 4 is also the status withStatus logs as waiting for Wi-Fi.
        return this.status == 0 || this.status == 4;
    }

    /**
     * Example: fileType 1, url ".../game.apk", version 3 gives "<apk dir>/<encoded game>_3.apk",
     * and the suffix is not doubled. A ".zip" url for an APK becomes "..._3.zip.apk".
     */
    public String buildFilePath() {
        boolean isApk = isApk();
        String path = (isApk? FileUtil.getApkDir() : FileUtil.getDownloadDir()) +
                File.separator + this.buildFileName();
        // Case-insensitive check, so ".APK" also counts as already suffixed.
        if(isApk && !path.toLowerCase().endsWith(".apk")) {
            path += ".apk";
        }
        return path;
    }
    /**
     * Whether the downloaded file for this record exists and can be read.
     */
    public boolean isFileReadable() {
        // No path means nothing to read.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(this.path);

        return file.exists() && file.canRead();
    }

    public boolean fileExists() {
        if (TextUtils.isEmpty(this.path)) {
            return false;
        }
        // Existence only; unlike isFileReadable, read permission is not checked.
        File file = new File(this.path);
        return file.exists();
    }

    public boolean isApk() {
        return fileType == 1;
    }

    public boolean isFileValid() {
        // Needs a non-null path, since File(String) throws NullPointerException on null.
        return FileUtil.isValidFile(new File(path));
    }

    public boolean isActive() {
        // Status 5 is also idle, so a record can be active and idle at once.
        return status == 2 || status == 3 || status == 5;
    }

    public boolean isReusable() {
        // Only taskType 0 records whose status is active and whose file is still on disk count as
        // reusable.
        return taskType == 0 && isActive() && fileExists();
    }

    public boolean isIdle() {
        return status == -2 || status == -1 || status == 5;
    }

    public boolean isDownloadTypeGame() {
        return this.downloadType == 1;
    }

    // hashed last url segment + "_" + version + original extension
    private String buildFileName() {
        String url = this.url;
        // Fallback name, built from a time counter with the extension ".unkown", used when the url
        // is empty or has no dot after its last slash.
        String fileName = System.nanoTime() + ".unkown";
        if (!TextUtils.isEmpty(url)) {
            int start = url.lastIndexOf("/");
            int end = url.lastIndexOf(".");
            if (start >= 0 && end > start) {
                StringBuilder buf = new StringBuilder();
                buf.append(Coder.encode(url.substring(start + 1, end)));
                buf.append("_");
                buf.append(this.version);
                // Everything from the last dot to the end is kept as the extension, including any
                // query string, as in ".apk?x=1".
                buf.append(url.substring(end));
                fileName = buf.toString();
            }
        }
        return fileName;
    }
}
