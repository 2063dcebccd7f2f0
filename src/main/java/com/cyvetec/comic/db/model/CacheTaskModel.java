/*
 * Stores one cache task per day in the table behind DBConstants.CacheTask.cacheTaskUri. Every time
 * passed in goes through convertTime, which reduces it to the start of its day, and that day value
 * is the key for lookups, full saves and status-only updates. hasTask and findByTime read the row
 * for a day. save writes the whole task on the calling thread, saveStatus queues a change to
 * status alone, and clearAll deletes all rows.
 */
package com.cyvetec.comic.db.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.db.DBConstants;
import com.cyvetec.comic.db.DatabaseExecutor;
import com.cyvetec.comic.util.DateUtil;

public class CacheTaskModel {
    /**
     * After findByTime this holds the stored day-start value, not the time that was looked up.
     */
    private long time;
    /**
     * Status 1 is the only value for which save also writes total and progress.
     */
    private int status;
    private int type;
    private String images;
    private int total;
    private int progress;
    private String cachedComicIds;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImages() {
        return images;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getCachedComicIds() {
        return cachedComicIds;
    }

    public void setCachedComicIds(String cachedComicIds) {
        this.cachedComicIds = cachedComicIds;
    }

    /**
     * True when a task was saved for the day of time.
     */
    public static boolean hasTask(long time) {
        return findByTime(time) != null;
    }

    /**
     * The task saved for the day of time, or null when there is none or the provider is
     * unavailable.
     */
    public static CacheTaskModel findByTime(long time) {
        if (!isTableReady()) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = KKMHApp.getInstance().getContentResolver().query(DBConstants.CacheTask.cacheTaskUri, DBConstants.CacheTask.cacheTaskColumns, "time = ? ", new String[] { String.valueOf(convertTime(time)) }, null);
            // A missing cursor and an empty result both give null; only the first row is read.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            // Indexes follow cacheTaskColumns, which has no _id.
            CacheTaskModel model = new CacheTaskModel();
            model.time = cursor.getLong(0);
            model.status = cursor.getInt(1);
            model.type = cursor.getInt(2);
            model.images = cursor.getString(3);
            model.total = cursor.getInt(4);
            model.progress = cursor.getInt(5);
            model.cachedComicIds = cursor.getString(6);
            return model;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void save(CacheTaskModel model) {
        // Does nothing when the provider is unavailable, the model is null or its time is 0.
        if (!isTableReady() || model == null || model.getTime() == 0) {
            return;
        }

        ContentValues values = new ContentValues();
        // Stored as the day start, so saves made at 09:30 and at 22:10 on the same day use the
        // same time value.
        values.put("time", convertTime(model.getTime()));
        values.put("status", model.getStatus());
        values.put("type", model.getType());
        values.put("images", model.getImages());
        // For any other status, total and progress are left out of the values passed to update.
        if (model.getStatus() == 1) {
            values.put("total", model.getTotal());
            values.put("progress", model.getProgress());
        }
        values.put("cached_comic_ids", model.getCachedComicIds());

        // Runs on the calling thread with no selection; the day key travels only inside the
        // values.
        KKMHApp.getInstance().getContentResolver().update(DBConstants.CacheTask.cacheTaskUri, values, null, null);
    }

    public static void saveStatus(long time, int status) {
        ContentValues values = new ContentValues();
        values.put("time", convertTime(time));
        values.put("status", status);
        // Queued through DatabaseExecutor.updateAsync, without the provider check that save makes.
        DatabaseExecutor.updateAsync(DBConstants.CacheTask.cacheTaskUri, values);
    }

    public static void clearAll() {
        if (isTableReady()) {
            // The delete runs on the calling thread, and only when the provider is available.
            KKMHApp.getInstance().getContentResolver().delete(DBConstants.CacheTask.cacheTaskUri, null, null);
        }
    }

    private static long convertTime(long time) {
        // All reads and writes go through here, so changing the day boundary changes which stored
        // task a given time finds.
        return DateUtil.getStartOfDay(time);
    }

    private static boolean isTableReady() {
        return DatabaseExecutor.isProviderAvailable(KKMHApp.getInstance(), DBConstants.CacheTask.cacheTaskUri);
    }
}
