/*
 * Stores per-topic reading history through the app's content provider and reads it back for the
 * history list and for JSON export. Each row is keyed by topic id. toContentValues and fromCursor
 * convert between a model and a row, save writes one row, and queryPage and findById read rows
 * back. The Async methods queue work on DatabaseExecutor and pass results to postResult, which
 * delivers them on the main thread. Removing an entry from the visible list clears the is_show
 * flag rather than deleting the row, so hidden rows still come back from findById and
 * getHistoryJson; only deleteByIds removes rows.
 */
package com.cyvetec.comic.db.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.data.OnResultCallback;
import com.cyvetec.comic.db.DBConstants;
import com.cyvetec.comic.db.DatabaseExecutor;
import com.cyvetec.comic.rest.TopicHistory;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.ThreadPoolUtils;
import com.cyvetec.comic.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends TopicHistory, so instances can go straight into the List<TopicHistory> that queryPage
 * returns; every mapped field except halfRead is inherited.
 */
public class TopicHistoryModel extends TopicHistory{

    /**
     * Half of the chapter's images were seen; kept only while the reader is open.
     */
    public boolean halfRead;

    /**
     * fromCursor reads the same columns back by position, so any change must keep both methods in
     * step.
     */
    public ContentValues toContentValues(){
        ContentValues values = new ContentValues();

        // _id carries topicId, the key that save, findById, hideByIdAsync and deleteByIds select
        // on.
        values.put("_id",topicId);
        values.put("topic_title",topicTitle);
        values.put("topic_image_url",coverImageUrl);
        values.put("comic_id",comicId);
        values.put("comic_title",comicTitle);
        values.put("update_comic_id",updateComicId);
        values.put("update_comic_title",latestComicTitle);
        values.put("read_position",readPosition);
        values.put("read_at_y",readAtY);
        values.put("account_id",userId);
        // read_time is stamped with the current clock rather than copied from readTime, so every
        // save moves the topic to the top of the read_time DESC order used by queryPage.
        values.put("read_time",System.currentTimeMillis());
        values.put("is_readed",readComic?1:0);
        values.put("is_show",visible?1:0);
        values.put("is_free", topicFree ? 1 : 0);
        values.put("is_comic_free", comicFree ? 1 : 0);
        return values;
    }

    /**
     * Reads by position, so it depends on the order of
     * DBConstants.TopicHistory.topicHistoryColumns: 11 to 14 are 0/1 flags where only 1 counts as
     * true.
     */
    public static TopicHistoryModel fromCursor(Cursor cursor) {
        TopicHistoryModel model = new TopicHistoryModel();
        model.topicId = cursor.getLong(0);
        model.topicTitle = cursor.getString(1);
        model.coverImageUrl = cursor.getString(2);
        model.comicId = cursor.getLong(3);
        model.comicTitle = cursor.getString(4);
        model.updateComicId = cursor.getLong(5);
        model.latestComicTitle = cursor.getString(6);
        model.readPosition = cursor.getInt(7);
        model.readAtY = cursor.getInt(8);
        model.userId = cursor.getLong(9);
        // readTime comes from the stored column, which is the time of the last save;
        // toContentValues never reads this field back.
        model.readTime = cursor.getLong(10);
        model.readComic = cursor.getInt(11) == 1;
        model.visible = cursor.getInt(12) == 1;
        model.topicFree = cursor.getInt(13) == 1;
        model.comicFree = cursor.getInt(14) == 1;
        return model;
    }

    /**
     * With start 0 the LIMIT becomes "0, count", so at most count rows, and a count of 0 (nothing
     * shown yet) loads every visible row. The callback receives null, not an empty list, when the
     * provider is unavailable or nothing is visible.
     */
    public static void loadHistoryAsync(final int count, final OnResultCallback<List<TopicHistory>> onResultCallback){
        DatabaseExecutor.executeRunnable(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread; any exception from queryPage ends the runnable
                // before the callback is posted.
                List<TopicHistory> resultList = queryPage(0, count);
                if(onResultCallback != null){
                    postResult(onResultCallback, resultList);
                }
            }
        });
    }

    public static void saveAsync(final TopicHistoryModel topicHistoryModel, final OnResultCallback<Boolean> resultCallback){
        DatabaseExecutor.executeRunnable(new Runnable() {
            @Override
            public void run() {
                // Any failure from save, unchecked ones included, is reported as false. When save
                // returns early because the provider is unavailable, nothing is written and this
                // path still reports true.
                try {
                    save(topicHistoryModel);
                    if (resultCallback != null) {
                        postResult(resultCallback, true);
                    }
                } catch (Throwable throwable) {
                    if (resultCallback != null) {
                        postResult(resultCallback, false);
                    }
                }
            }
        });

    }

    public static void findByIdAsync(final long id, final OnResultCallback<TopicHistoryModel> resultCallback){
        DatabaseExecutor.executeRunnable(new Runnable() {
            @Override
            public void run() {
                // Null when the provider is unavailable or no row has this id. The match ignores
                // is_show, so a hidden entry is still found.
                TopicHistoryModel topicHistoryModel = findById(id);
                if(resultCallback != null){
                    postResult(resultCallback, topicHistoryModel);
                }
            }
        });

    }

    public static void hideByIdAsync(final long id,final OnResultCallback<Boolean> resultCallback){
        DatabaseExecutor.executeRunnable(new Runnable() {
            @Override
            public void run() {
                // When the provider is unavailable the runnable returns before any callback is
                // posted, so the caller gets neither true nor false.
                if(!isDatabaseReady()) {
                    return;
                }
                try {
                    // Only is_show is cleared and the row keeps its reading position, so a later
                    // save of a model with visible set makes the topic show again.
                    ContentValues values  = new ContentValues();
                    values.put("is_show", 0);
                    KKMHApp.getInstance()
                            .getContentResolver()
                            .update(
                                    DBConstants.TopicHistory.topicHistoryUri,
                                    values,
                                    "_id = ? ",
                                    new String[]{String.valueOf(id)});
                } catch (Throwable e) {
                    if(resultCallback != null){
                        postResult(resultCallback, false);
                    }
                    // The failure is reported first and then rethrown, so it still surfaces on the
                    // executor thread; the success post below is skipped.
                    throw e;
                }
                if(resultCallback != null){
                    postResult(resultCallback, true);
                }
            }
        });
    }
    public static void updateTitlesAsync(final List<TopicHistory> topicHistoryModel){
        DatabaseExecutor.executeRunnable(new Runnable() {
            @Override
            public void run() {
                if(!isDatabaseReady()) {
                    return;
                }
                ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                // One update per entry, matched on topicId and changing only update_comic_title;
                // an id with no row matches nothing.
                for (TopicHistory topicHistory : topicHistoryModel) {
                    operations.add(ContentProviderOperation
                            .newUpdate(DBConstants.TopicHistory.topicHistoryUri)
                            .withSelection(
                                    "_id = ? ",
                                    new String[]{String.valueOf(topicHistory.topicId)})
                            .withValue("update_comic_title", topicHistory.latestComicTitle)
                            .build());
                }

                // All updates go to the provider authority in one applyBatch call. Any failure is
                // swallowed and printed only when LogUtil.DEBUG is set, and callers get no result.
                try {
                    KKMHApp.getInstance()
                            .getContentResolver()
                            .applyBatch("com.cyvetec.comic.provider", operations);

                } catch (Exception e) {
                    if (LogUtil.DEBUG) {
                        e.printStackTrace();
                    }
                } finally {
                    operations.clear();
                }

            }
        });
    }

    public static void hideAllAsync(final OnResultCallback<Boolean> resultCallback){
        ContentValues values  = new ContentValues();
        values.put("is_show",0);

        DatabaseExecutor.executeRunnable(new Runnable() {
            @Override
            public void run() {
                // As in hideByIdAsync, an unavailable provider ends the runnable without any
                // callback.
                if(!isDatabaseReady()) {
                    return;
                }
                try {
                    ContentValues values  = new ContentValues();
                    values.put("is_show", 0);

                    // The selection is_show=1 touches only rows that are still visible, so rows
                    // already hidden are left as they are.
                    KKMHApp.getInstance()
                            .getContentResolver()
                            .update(
                                    DBConstants.TopicHistory.topicHistoryUri,
                                    values,
                                    "is_show=1",
                                    null);
                } catch (Throwable e) {
                    if(resultCallback != null){
                        postResult(resultCallback, false);
                    }
                    throw e;
                }
                if(resultCallback != null){
                    postResult(resultCallback, true);
                }
            }
        });


    }

    // Visible rows newest first; the LIMIT count is pageSize - start, and every row from start on
    // when pageSize is not above start.
    public static List<TopicHistory> queryPage(int start,int pageSize){
        List<TopicHistory> models = null;
        // Returns null, not an empty list, here and also when the query returns no rows.
        if (!isDatabaseReady()) {
            return models;
        }

        Cursor cursor = null;

        try {
            // Example: the second page of 20 is queryPage(20, 40), giving LIMIT 20, 20, which
            // skips the 20 newest rows and returns the next 20. SQLite reads a LIMIT of -1 as no
            // upper bound, hence the fallback.
            cursor = KKMHApp
                    .getInstance()
                    .getContentResolver()
                    .query(
                            DBConstants.TopicHistory.topicHistoryUri,
                            DBConstants.TopicHistory.topicHistoryColumns,
                            "is_show = ? ",
                            new String[]{ "1"  },
                            "read_time DESC LIMIT " + start + ", " + (pageSize > start ? pageSize - start : -1));

            if (cursor != null && !cursor.isClosed()) {
                // getCount sizes the list exactly and leaves it null for an empty result.
                int size = cursor.getCount();
                if (size > 0) {
                    models = new ArrayList<>(size);
                    while (cursor.moveToNext()) {
                        models.add(TopicHistoryModel.fromCursor(cursor));
                    }
                }
            }
        } finally {
            // The cursor is closed even when the query or fromCursor throws; the exception itself
            // still reaches the caller.
            if (cursor != null) {
                cursor.close();
            }
        }

        return models;
    }

    public static TopicHistoryModel findById(long id) {
        TopicHistoryModel topicHistoryModel = null;
        if (!isDatabaseReady()) {
            return topicHistoryModel;
        }

        Cursor cursor = null;

        try {
            // If several rows share an id, read_time DESC LIMIT 1 keeps the most recently saved
            // one.
            cursor = KKMHApp
                    .getInstance()
                    .getContentResolver()
                    .query(
                            DBConstants.TopicHistory.topicHistoryUri,
                            DBConstants.TopicHistory.topicHistoryColumns,
                            "_id = ? ",
                            new String[]{  String.valueOf(id)},
                            "read_time DESC LIMIT 1 ");

            if (cursor != null && !cursor.isClosed()) {
                // moveToFirst is false on an empty cursor, which leaves the result null.
                if (cursor.moveToFirst()) {
                    topicHistoryModel = TopicHistoryModel.fromCursor(cursor);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return topicHistoryModel;
    }

    /**
     * This issues an update keyed on topicId; the provider inserts the row when none matches.
     */
    public static void save(TopicHistoryModel topicHistoryModel){
        if(!isDatabaseReady()) {
            return;
        }

        // Every column from toContentValues is written, so read_time is refreshed and is_show
        // follows the model's visible flag.
        KKMHApp
                .getInstance()
                .getContentResolver()
                .update(DBConstants.TopicHistory.topicHistoryUri,topicHistoryModel.toContentValues(),
                        "_id = ? ",
                        new String[]{ String.valueOf(topicHistoryModel.topicId)});
    }

    public static void deleteByIds(final List<Long> topicIds){
        DatabaseExecutor.executeRunnable(new Runnable() {
            @Override
            public void run() {
                if(!isDatabaseReady()) {
                    return;
                }
                ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                for (Long topId : topicIds) {
                    // Null ids are skipped rather than turned into a selection argument of the
                    // string "null".
                    if(topId == null){
                        continue;
                    }
                    // Unlike the hide methods, this removes rows outright, so findById and
                    // getHistoryJson no longer see them.
                    operations.add(ContentProviderOperation
                            .newDelete(DBConstants.TopicHistory.topicHistoryUri)
                            .withSelection(
                                    "_id = ? ",
                                    new String[]{String.valueOf(topId)})
                            .build());
                }
                // Failures are swallowed as in updateTitlesAsync, and no callback reports the
                // outcome.
                try {
                    KKMHApp.getInstance()
                            .getContentResolver()
                            .applyBatch("com.cyvetec.comic.provider", operations);

                } catch (Exception e) {
                    if (LogUtil.DEBUG) {
                        e.printStackTrace();
                    }
                } finally {
                    operations.clear();
                }

            }
        });
    }

    public static JSONArray getHistoryJson( String type){
        JSONArray array = new JSONArray();
        if(!isDatabaseReady()) {
            return array;
        }

        Cursor cursor = null;
        try {
            // type picks the filter: all rows, is_free 1, or is_free 0. Any other string returns
            // the empty array without querying. A null type throws inside the switch, is caught
            // below, and also gives an empty array.
            String condition = null;
            switch (type){
                case "read_history":
                    condition = null;
                    break;
                case "free_read_history":
                    condition = "is_free = 1 ";
                    break;
                case "pay_read_history":
                    condition = "is_free = 0 ";
                    break;
                default:
                    return array;
            }

            // There is no is_show filter and no sort order, so hidden rows are included and come
            // in the provider's order.
            cursor = KKMHApp
                    .getInstance()
                    .getContentResolver()
                    .query(
                            DBConstants.TopicHistory.topicHistoryUri,
                            DBConstants.TopicHistory.topicHistoryColumns,
                            condition,
                            null,null);

            if (cursor != null && !cursor.isClosed()) {
                while (cursor.moveToNext()) {
                    JSONObject object = new JSONObject();

                    // Keys map by position: column 0, the topic id, becomes albumId, and column 6
                    // becomes updateComicTitle. Columns 5 and 7 to 10 are not exported.
                    object.put("albumId", cursor.getLong(0));
                    object.put("albumTitle", cursor.getString(1));
                    object.put("albumCoverImage", cursor.getString(2));
                    object.put("comicId", cursor.getLong(3));
                    object.put("comicTitle", cursor.getString(4));
                    object.put("updateComicTitle", cursor.getString(6));
                    object.put("hasReadAlbum", cursor.getInt(11) == 1);
                    // isDelete is true when is_show is anything but 1, so entries hidden by the
                    // hide methods appear as deleted.
                    object.put("isDelete", cursor.getInt(12) != 1);
                    object.put("isFree", cursor.getInt(13) == 1);
                    object.put("isComicFree", cursor.getInt(14) == 1);

                    array.put(object);
                }
            }
        }catch (Exception e){
            // JSONObject.put declares JSONException, which is caught here along with everything
            // else. Objects added before a failure stay in the returned array.
            if (LogUtil.DEBUG) {
                e.printStackTrace();
            }
        } finally {
            Utility.closeCursor(cursor);
        }
        return array;
    }

    /**
     * Async results reach their callback on the main thread, where callers touch views.
     */
    private static <T> void postResult(final OnResultCallback<T> callback, final T result) {
        ThreadPoolUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }

    /**
     * Checked before each provider call in this class, keyed on the topic-history URI.
     */
    static boolean isDatabaseReady(){
        return DatabaseExecutor.isProviderAvailable(KKMHApp.getInstance(), DBConstants.TopicHistory.topicHistoryUri);
    }
}
