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
     * moves a row's create_time to now. _id is never written. Fields e through x map to columns c1
     * through c20.
     */
    private static ContentValues toContentValues(KKTrack imgTrack){
        ContentValues values = new ContentValues();
        values.put("track_key", imgTrack.b);
        values.put("status", imgTrack.d);
        values.put("create_time", System.currentTimeMillis());
        values.put("c1", imgTrack.e);
        values.put("c2", imgTrack.f);
        values.put("c3", imgTrack.g);
        values.put("c4", imgTrack.h);
        values.put("c5", imgTrack.i);
        values.put("c6", imgTrack.j);
        values.put("c7", imgTrack.k);
        values.put("c8", imgTrack.l);
        values.put("c9", imgTrack.m);
        values.put("c10", imgTrack.n);
        values.put("c11", imgTrack.o);
        values.put("c12", imgTrack.p);
        values.put("c13", imgTrack.q);
        values.put("c14", imgTrack.r);
        values.put("c15", imgTrack.s);
        values.put("c16", imgTrack.t);
        values.put("c17", imgTrack.u);
        values.put("c18", imgTrack.v);
        values.put("c19", imgTrack.w);
        values.put("c20", imgTrack.x);
        return values;
    }

    /**
     * Column indexes follow kkTrackColumns: 0 is _id, 1 is track_key and 2 is status. Column 3 is
     * not read, and columns 4 to 23 go to setters b to u. Because the return is in finally, a
     * failure yields null if instantiation failed, or else a partly filled track.
     */
    private static <T extends KKTrack> T parseTrack(Cursor cursor, Class<? extends KKTrack> clazz) {
        T track = null;
        try {
            track = (T) clazz.newInstance();
            track.a = cursor.getLong(0);
            track.b = cursor.getString(1);
            track.d = cursor.getInt(2);

            track.b(cursor.getString(4));
            track.c(cursor.getString(5));
            track.d(cursor.getString(6));
            track.e(cursor.getString(7));
            track.f(cursor.getString(8));
            track.g(cursor.getString(9));
            track.h(cursor.getString(10));
            track.i(cursor.getString(11));
            track.j(cursor.getString(12));
            track.k(cursor.getString(13));
            track.l(cursor.getString(14));
            track.m(cursor.getString(15));
            track.n(cursor.getString(16));
            track.o(cursor.getString(17));
            track.p(cursor.getString(18));
            track.q(cursor.getString(19));
            track.r(cursor.getString(20));
            track.s(cursor.getString(21));
            track.t(cursor.getString(22));
            track.u(cursor.getString(23));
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
     * The selection is used only when track.c is set. Otherwise the track is always inserted, with
     * duplicates allowed.
     */
    public static void insertIfAbsent(KKTrack track, String selection){
        if (!isDatabaseReady() || track == null) {
            return;
        }
        boolean isNeedInsert = true;
        Cursor cursor = null;
        try {
            // only look for an existing row when the track asks for it
            if (track.c) {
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
     * Writes only the status column, matched by _id (track.a), in one batch. Null entries are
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
                    .withSelection("_id = ? ", new String[]{String.valueOf(track.a)})
                    .withValue("status", track.d + "")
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
            sb.append(item.a);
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
