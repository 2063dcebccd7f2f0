package com.cyvetec.comic.db.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.business.tracker.bean.KKTrack;
import com.cyvetec.comic.db.DBConstants;
import com.cyvetec.comic.db.DatabaseExecutor;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.ThreadPoolUtils;
import com.cyvetec.comic.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers over the kkTrack content provider. Each public method first checks that the
 * provider is available; if it is not, queryTracks returns null and the others do nothing.
 */
public final class KKTrackMode {

    /**
     * create_time is set to the time of this call, not taken from the track, so updateTrack also
     * moves a row's create_time to now. _id is never written. adsId, reqId and url go to columns c1,
     * c2 and c3.
     */
    private static ContentValues toContentValues(KKTrack imgTrack){
        ContentValues values = new ContentValues();
        values.put("track_key", imgTrack.trackKey);
        values.put("status", imgTrack.status);
        values.put("create_time", System.currentTimeMillis());
        values.put("c1", imgTrack.adsId);
        values.put("c2", imgTrack.reqId);
        values.put("c3", imgTrack.url);
        return values;
    }

    /**
     * Column indexes follow kkTrackColumns: 0 is _id, 1 is track_key and 2 is status. Column 3 is
     * not read, and columns 4 to 6 (c1 to c3) fill adsId, reqId and url. Because the return is in
     * finally, a failure yields null if instantiation failed, or else a partly filled track.
     */
    private static <T extends KKTrack> T parseTrack(Cursor cursor, Class<? extends KKTrack> clazz) {
        T track = null;
        try {
            track = (T) clazz.newInstance();
            track.id = cursor.getLong(0);
            track.trackKey = cursor.getString(1);
            track.status = cursor.getInt(2);

            track.adsId = cursor.getString(4);
            track.reqId = cursor.getString(5);
            track.url = cursor.getString(6);
        } catch (Exception e) {
            if (LogUtil.ISDEBUG) {
                e.printStackTrace();
            }
        } finally {
            return track;
        }
    }




    /**
     * Returns only status 0 rows for the key, oldest create_time first. Returns null, not an empty
     * list, when the provider is unavailable or nothing matches. Null parses are skipped.
     */
    public static <T extends KKTrack> List<T> queryTracks(String key, Class<? extends KKTrack> clazz) {
        List<T> tTracks = null;
        Cursor cursor = null;
        if (!isDatabaseReady()) {
            return tTracks;
        }
        try {
            cursor = KKMHApp.getInstance().getContentResolver().query(
                    DBConstants.KKTrack.kkTrackUri,
                    DBConstants.KKTrack.kkTrackColumns,
                    "track_key = ? AND status=0",
                    new String[]{key},
                    "create_time ASC ");
            if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                tTracks = new ArrayList<T>();
                while (cursor.moveToNext()) {
                    T t = parseTrack(cursor, clazz);
                    if (t != null) {
                        tTracks.add(t);
                    }
                }
            }
        } catch (Throwable e) {
            // a failed query returns whatever was read so far
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            return tTracks;
        }
    }

    /**
     * The selection is used only when track.unique is set. Otherwise the track is always inserted,
     * with duplicates allowed.
     */
    public static void insertIfAbsent(KKTrack track, String selection){
        if (!isDatabaseReady() || track == null) {
            return;
        }
        boolean isNeedInsert = true;
        Cursor cursor = null;
        try {
            // only look for an existing row when the track asks for it
            if (track.unique) {
                cursor = KKMHApp.getInstance().getContentResolver().query(DBConstants.KKTrack.kkTrackUri, new String[]{"_id"}, selection, null, null);
                // A null cursor counts as a row already existing, so nothing is inserted.
                isNeedInsert = cursor != null && !cursor.isClosed() && cursor.getCount() == 0;
            }
            if (isNeedInsert) {
                KKMHApp.getInstance().getContentResolver().insert(DBConstants.KKTrack.kkTrackUri, toContentValues(track));
            }
        } catch (Exception e) {
            if (LogUtil.ISDEBUG) {
                e.printStackTrace();
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }


    /**
     * Writes only the status column, matched by _id (track.id), in one batch. Null entries are
     * skipped. Failures are swallowed.
     */
    public static void updateStatuses(List<? extends KKTrack> tracks) {
        if (!isDatabaseReady()) {
            return;
        }
        if (Utility.isEmpty(tracks)) {
            return;
        }

        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        for (KKTrack track : tracks) {
            if(track != null) {
                ops.add(
                    ContentProviderOperation.newUpdate(DBConstants.KKTrack.kkTrackUri)
                    .withSelection("_id = ? ", new String[]{String.valueOf(track.id)})
                    .withValue("status", track.status + "")
                    .build());
            }
        }

        try {
            KKMHApp.getInstance().getContentResolver().applyBatch("com.cyvetec.comic.provider", ops);
        } catch (Exception e) {
            if (LogUtil.ISDEBUG) {
                e.printStackTrace();
            }
        }  finally {
            ops.clear();
        }
    }

    /**
     * Unlike the other writers, this one lets provider exceptions reach the caller.
     */
    public static void updateTrack(KKTrack track, String selection, String[] args){
        if(track == null || !isDatabaseReady()){
            return;
        }
        KKMHApp.getInstance().getContentResolver().update(DBConstants.KKTrack.kkTrackUri, toContentValues(track), selection, args);
    }

    public static void deleteTracks(String selection, String[] args){
        if (!isDatabaseReady()) {
            return;
        }
        KKMHApp.getInstance().getContentResolver().delete(DBConstants.KKTrack.kkTrackUri, selection, args);
    }

    /**
     * Ids are inlined into the selection, so no args are passed. For example, ids 3, 7 and 9 give
     * "_id IN(3,7,9)".
     */
    public static void deleteByIds(List<? extends KKTrack> list){
        if (!isDatabaseReady() || Utility.isEmpty(list)) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("_id").append(" IN(");

        for (int i = 0, len = list.size(); i < len; i++) {
            KKTrack item = list.get(i);
            if(i > 0){
                sb.append(',');
            }
            sb.append(item.id);
        }
        sb.append(')');
        deleteTracks(sb.toString(), null);
    }


    /**
     * Status 1 rows are removed here, while queryTracks reads only status 0.
     */
    static void deleteCompleted(){
        deleteTracks("status=1", null);
    }

    private static boolean isDatabaseReady() {
        return DatabaseExecutor.isProviderAvailable(KKMHApp.getInstance(), DBConstants.KKTrack.kkTrackUri);
    }


    /**
     * Runs deleteCompleted through ThreadPoolUtils.executeSingle rather than on the calling
     * thread.
     */
    public static void cleanupAsync() {
        ThreadPoolUtils.executeSingle(new Runnable() {
            @Override
            public void run() {
                KKTrackMode.deleteCompleted();
            }
        });
    }
}
