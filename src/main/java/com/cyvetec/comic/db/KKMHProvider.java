/*
 * Serves app data as a ContentProvider, routing content URIs under the
 * "com.cyvetec.comic.provider" authority to SQLite tables of the same names through a shared
 * database helper. A static UriMatcher turns each URI into an integer code, and query, insert,
 * delete and update switch on that code to choose the table and the operation. Query and most
 * deletes pass the caller's selection straight to SQLite, while "/<key>" URIs delete by a domain
 * key column. Update works as an upsert: private helpers look up an existing row's _id by a key,
 * then insert a new row or update that one row. All SQL errors are logged and turned into null, 0
 * or a no-op rather than thrown.
 */
package com.cyvetec.comic.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

public class KKMHProvider extends ContentProvider {

    /**
     * Log tag built from the simple class name, shared by every error log below.
     */
    private static final String TAG = KKMHProvider.class.getSimpleName();

    // DB
    private static KKMHDatabaseHelper databaseHelper;

    // UriMatcher stuff
    private static final int APP_DOWNLOAD = 10;
    private static final int APP_DOWNLOAD_ID = 11;

    private static final int AUTHOR = 20;
    private static final int AUTHOR_ID = 21;

    private static final int TOPIC = 30;
    private static final int TOPIC_ID = 31;

    private static final int COMIC = 40;
    private static final int COMIC_ID = 41;

    private static final int SEARCH_HISTORY = 50;
    private static final int SEARCH_HISTORY_ID = 51;

    private static final int FIND_BANNER = 60;

    private static final int COMIC_BRIEF = 70;
    private static final int COMIC_BRIEF_ID = 71;

    private static final int CACHE_TASK = 80;

    private static final int FEED = 90;
    /**
     * Despite being 91, this is its own table "feed_image" with the collection path "feed_image",
     * not a per-row form of FEED.
     */
    private static final int FEED_IMAGE = 91;

    private static final int TOPIC_HISTORY = 100;

    private static final int COMIC_READ = 110;

    private static final int KK_TRACK = 120;

    private static final int MESSAGE_NOTI = 130;
    private static final int MESSAGE_NOTI_ID = 131;

    private static final int APP_UPDATE_NOTICE = 140;

    /**
     * Only _id is fetched by the upsert helpers, which need just to know whether a row exists and
     * which _id to update.
     */
    private static final String[] ID_PROJECTION = new String[] {
            BaseColumns._ID
    };

    /**
     * Unregistered URIs match as NO_MATCH (-1), which reaches the default branch of query, delete
     * and update and throws IllegalArgumentException.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // A "*" segment matches any single path segment, numeric or not, so "author/abc" still
        // matches AUTHOR_ID and the segment reaches delete as text.
        uriMatcher.addURI("com.cyvetec.comic.provider", "app_download", APP_DOWNLOAD);
        uriMatcher.addURI("com.cyvetec.comic.provider", "app_download/*", APP_DOWNLOAD_ID);

        uriMatcher.addURI("com.cyvetec.comic.provider", "author", AUTHOR);
        uriMatcher.addURI("com.cyvetec.comic.provider", "author/*", AUTHOR_ID);

        uriMatcher.addURI("com.cyvetec.comic.provider", "topic", TOPIC);
        uriMatcher.addURI("com.cyvetec.comic.provider", "topic/*", TOPIC_ID);

        uriMatcher.addURI("com.cyvetec.comic.provider", "comic", COMIC);
        uriMatcher.addURI("com.cyvetec.comic.provider", "comic/*", COMIC_ID);

        uriMatcher.addURI("com.cyvetec.comic.provider", "search_history", SEARCH_HISTORY);
        uriMatcher.addURI("com.cyvetec.comic.provider", "search_history/*", SEARCH_HISTORY_ID);

        uriMatcher.addURI("com.cyvetec.comic.provider", "find_banner", FIND_BANNER);

        uriMatcher.addURI("com.cyvetec.comic.provider", "comic_brief", COMIC_BRIEF);
        uriMatcher.addURI("com.cyvetec.comic.provider", "comic_brief/*", COMIC_BRIEF_ID);

        uriMatcher.addURI("com.cyvetec.comic.provider", "cache_task", CACHE_TASK);

        uriMatcher.addURI("com.cyvetec.comic.provider", "feed", FEED);
        uriMatcher.addURI("com.cyvetec.comic.provider", "feed_image", FEED_IMAGE);

        uriMatcher.addURI("com.cyvetec.comic.provider", "topic_history", TOPIC_HISTORY);

        uriMatcher.addURI("com.cyvetec.comic.provider", "comic_read", COMIC_READ);

        uriMatcher.addURI("com.cyvetec.comic.provider", "kktrack", KK_TRACK);

        uriMatcher.addURI("com.cyvetec.comic.provider", "message_noti", MESSAGE_NOTI);
        uriMatcher.addURI("com.cyvetec.comic.provider", "message_noti/*", MESSAGE_NOTI_ID);

        uriMatcher.addURI("com.cyvetec.comic.provider", "app_update_notice", APP_UPDATE_NOTICE);
    }

    @Override
    public boolean onCreate() {
        // The helper is kept in the static field; returning true reports that the provider loaded.
        databaseHelper = KKMHDatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Stays null when the read fails with SQLiteException, so callers must handle a null
        // cursor as well as an empty one.
        Cursor cursor = null;

        try {
            SQLiteDatabase db = databaseHelper.getReadableDatabase();

            // Only collection codes are handled here; a per-row URI such as "comic/5" matches
            // COMIC_ID and falls to the default branch, whose IllegalArgumentException escapes
            // because only SQLiteException is caught.
            switch (uriMatcher.match(uri)) {
                case APP_DOWNLOAD:
                    // Projection, selection, args and sort order pass through unchanged; grouping
                    // and having are always null.
                    cursor = db.query("app_download", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case AUTHOR:
                    cursor = db.query("author", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case TOPIC:
                    cursor = db.query("topic", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case COMIC:
                    cursor = db.query("comic", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case SEARCH_HISTORY:
                    cursor = db.query("search_history", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case FIND_BANNER:
                    cursor = db.query("find_banner", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case COMIC_BRIEF:
                    cursor = db.query("comic_brief", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case CACHE_TASK:
                    cursor = db.query("cache_task", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case FEED:
                    cursor = db.query("feed", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case FEED_IMAGE:
                    cursor = db.query("feed_image", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case TOPIC_HISTORY:
                    cursor = db.query("topic_history", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case COMIC_READ:
                    cursor = db.query("comic_read", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case KK_TRACK:
                    cursor = db.query("kktrack", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case MESSAGE_NOTI:
                    cursor = db.query("message_noti", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case APP_UPDATE_NOTICE:
                    cursor = db.query("app_update_notice", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URL " + uri);
            }
        } catch (SQLiteException e) {
            Log.e(TAG, "KKMHProvider.query failed - " + e.toString());
        }

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the codes in the switch below write anything; AUTHOR, TOPIC, COMIC, COMIC_BRIEF,
        // APP_DOWNLOAD and the per-row codes fall through with newUri still null, and those tables
        // are written through update instead.
        int match = uriMatcher.match(uri);

        Uri newUri = null;

        try {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();

            switch (match) {
                case SEARCH_HISTORY:
                    // SQLiteDatabase.insert returns -1 on failure, so only a positive id builds a
                    // URI; for example row 42 yields the search-history base URI with "/42"
                    // appended.
                    long rowId = db.insert("search_history", null, values);
                    if (rowId > 0)
                        newUri = ContentUris.appendId(DBConstants.SearchHistory.searchHistoryUri.buildUpon(), rowId).build();
                    break;
                case FIND_BANNER:
                    long rowId2 = db.insert("find_banner", null, values);
                    if (rowId2 > 0)
                        newUri = ContentUris.appendId(DBConstants.FindBanner.findBannerUri.buildUpon(), rowId2).build();
                    break;
                case CACHE_TASK:
                    long rowId3 = db.insert("cache_task", null, values);
                    if (rowId3 > 0)
                        newUri = ContentUris.appendId(DBConstants.CacheTask.cacheTaskUri.buildUpon(), rowId3).build();
                    break;
                case FEED:
                    long rowId4 = db.insert("feed", null, values);
                    if (rowId4 > 0)
                        newUri = ContentUris.appendId(DBConstants.Feed.feedUri.buildUpon(), rowId4).build();
                    break;
                case FEED_IMAGE:
                    long rowId5 = db.insert("feed_image", null, values);
                    if (rowId5 > 0)
                        newUri = ContentUris.appendId(DBConstants.FeedImage.feedImageUri.buildUpon(), rowId5).build();
                    break;
                case TOPIC_HISTORY:
                    long rowId6 = db.insert("topic_history", null, values);
                    if (rowId6 > 0)
                        newUri = ContentUris.appendId(DBConstants.TopicHistory.topicHistoryUri.buildUpon(), rowId6).build();
                    break;
                case COMIC_READ:
                    long rowId8 = db.insert("comic_read", null, values);
                    if (rowId8 > 0)
                        newUri = ContentUris.appendId(DBConstants.ComicRead.comicReadUri.buildUpon(), rowId8).build();
                    break;
                case KK_TRACK:
                    long rowId9 = db.insert("kktrack", null, values);
                    if (rowId9 > 0)
                        newUri = ContentUris.appendId(DBConstants.KKTrack.kkTrackUri.buildUpon(), rowId9).build();
                    break;
                case MESSAGE_NOTI:
                    long rowId10 = db.insert("message_noti", null, values);
                    if (rowId10 > 0)
                        newUri = ContentUris.appendId(DBConstants.MessageNoti.messageNotiUri.buildUpon(), rowId10).build();
                    break;
                case APP_UPDATE_NOTICE:
                    long rowId11 = db.insert("app_update_notice", null, values);
                    if (rowId11 > 0)
                        newUri = ContentUris.appendId(DBConstants.AppUpdateNotice.appUpdateNoticeUri.buildUpon(), rowId11).build();
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "KKMHProvider.insert failed - " + e.toString());
        }

        // Every exception inside the try is logged and swallowed, so null is the only failure
        // signal callers get.
        return newUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Stays 0 when the delete fails, when the URI's last segment is empty, or when no row
        // matches.
        int rowsCount = 0;
        String rowId;

        try {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();

            switch (uriMatcher.match(uri)) {
                case APP_DOWNLOAD_ID:
                    // Per-row URIs delete by the domain key column, not by _id: "app_download/7"
                    // removes every row whose app_id equals "7".
                    rowId = uri.getLastPathSegment();
                    if (!TextUtils.isEmpty(rowId))
                        rowsCount = db.delete("app_download", "app_id = ? ", new String[] { String.valueOf(rowId) });
                    break;
                case AUTHOR:
                    // A null selection makes SQLiteDatabase.delete remove every row of the table.
                    rowsCount = db.delete("author", selection, selectionArgs);
                    break;
                case AUTHOR_ID:
                    rowId = uri.getLastPathSegment();
                    if (!TextUtils.isEmpty(rowId))
                        rowsCount = db.delete("author", "author_id = ? ", new String[] { String.valueOf(rowId) });
                    break;
                case TOPIC:
                    rowsCount = db.delete("topic", selection, selectionArgs);
                    break;
                case TOPIC_ID:
                    rowId = uri.getLastPathSegment();
                    if (!TextUtils.isEmpty(rowId))
                        rowsCount = db.delete("topic", "topic_id = ? ", new String[] { String.valueOf(rowId) });
                    break;
                case COMIC:
                    rowsCount = db.delete("comic", selection, selectionArgs);
                    break;
                case COMIC_ID:
                    rowId = uri.getLastPathSegment();
                    if (!TextUtils.isEmpty(rowId))
                        rowsCount = db.delete("comic", "comic_id = ? ", new String[] { String.valueOf(rowId) });
                    break;
                case SEARCH_HISTORY:
                    rowsCount = db.delete("search_history", selection, selectionArgs);
                    break;
                case FIND_BANNER:
                    rowsCount = db.delete("find_banner", selection, selectionArgs);
                    break;
                case COMIC_BRIEF:
                    rowsCount = db.delete("comic_brief", selection, selectionArgs);
                    break;
                case COMIC_BRIEF_ID:
                    rowId = uri.getLastPathSegment();
                    if (!TextUtils.isEmpty(rowId))
                        rowsCount = db.delete("comic_brief", "comic_id = ? ", new String[] { String.valueOf(rowId) });
                    break;
                case CACHE_TASK:
                    rowsCount = db.delete("cache_task", selection, selectionArgs);
                    break;
                case FEED:
                    rowsCount = db.delete("feed", selection, selectionArgs);
                    break;
                case FEED_IMAGE:
                    rowsCount = db.delete("feed_image", selection, selectionArgs);
                    break;
                case TOPIC_HISTORY:
                    rowsCount = db.delete("topic_history", selection, selectionArgs);
                    break;
                case COMIC_READ:
                    rowsCount = db.delete("comic_read", selection, selectionArgs);
                    break;
                case KK_TRACK:
                    rowsCount = db.delete("kktrack", selection, selectionArgs);
                    break;
                case MESSAGE_NOTI:
                    rowsCount = db.delete("message_noti", selection, selectionArgs);
                    break;
                case APP_UPDATE_NOTICE:
                    rowsCount = db.delete("app_update_notice", selection, selectionArgs);
                    break;
                // APP_DOWNLOAD without an id segment, SEARCH_HISTORY_ID and MESSAGE_NOTI_ID also
                // land here, since none has a case.
                default:
                    throw new IllegalArgumentException("Unknown URL " + uri);
            }
        } catch (SQLiteException e) {
            Log.e(TAG, "KKMHProvider.delete failed - " + e.toString());
        }

        return rowsCount;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Keyed cases return 1 once the helper returns, whether it inserted, updated or logged its
        // own SQLiteException, because the helpers catch their SQL errors themselves.
        try {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();

            switch (uriMatcher.match(uri)) {
                case APP_DOWNLOAD:
                    // Unlike the cases below, app_id is not checked for a positive value, so 0 or
                    // a negative id still goes on to the upsert.
                    int app_id = values.getAsInteger("app_id");
                    insertOrUpdateAppDownload(db, app_id, values);
                    return 1;
                case AUTHOR:
                    // A non-positive author_id returns 0 and writes nothing; author_id is read as
                    // an int here, while topic_id below is read as a long.
                    int autor_id = values.getAsInteger("author_id");
                    if (autor_id <= 0)
                        return 0;
                    insertOrUpdateAuthor(db, autor_id, values);
                    return 1;
                case TOPIC:
                    long topic_id = values.getAsLong("topic_id");
                    if (topic_id <= 0)
                        return 0;
                    insertOrUpdateTopic(db, topic_id, values);
                    return 1;
                case COMIC:
                    int comic_id = values.getAsInteger("comic_id");
                    if (comic_id <= 0)
                        return 0;
                    insertOrUpdateComic(db, comic_id, values);
                    return 1;
                case COMIC_BRIEF:
                    int comic_id2 = values.getAsInteger("comic_id");
                    if (comic_id2 <= 0)
                        return 0;
                    insertOrUpdateComicBrief(db, comic_id2, values);
                    return 1;
                case CACHE_TASK:
                    // Cache tasks are keyed by their "time" value: values with time 1234 update
                    // the existing row with time 1234, otherwise a new row is inserted.
                    long cache_task_time = values.getAsLong("time");
                    if (cache_task_time <= 0)
                        return 0;
                    insertOrUpdateCacheTask(db, cache_task_time, values);
                    return 1;
                case FEED:
                    // Feeds are keyed by the "identity" string; a null or empty identity returns 0
                    // without touching the table.
                    String identity = values.getAsString("identity");
                    if (TextUtils.isEmpty(identity))
                        return 0;
                    insertOrUpdateTable("feed", db, "identity= ? ", new String[] { identity }, values);
                    return 1;
                case FEED_IMAGE:
                    // For feed_image and kktrack the caller's selection is the existence test, so
                    // it must pick out the intended row or the first matching row is the one
                    // overwritten.
                    insertOrUpdateTable("feed_image", db, selection, selectionArgs, values);
                    return 1;
                case TOPIC_HISTORY:
                    // Topic history uses the caller's selection both to test for a row and to
                    // update, so every matching row is rewritten.
                    insertOrUpdateTopicHistory(db, selection, selectionArgs, values);
                    return 1;
                case KK_TRACK:
                    insertOrUpdateTable("kktrack", db, selection, selectionArgs, values);
                    break;
                case MESSAGE_NOTI:
                    long noti_id = values.getAsLong("noti_id");
                    // A notice is identified by noti_id together with broadcast, so both must be
                    // present, with noti_id positive, before anything is written.
                    if (noti_id <= 0 || !values.containsKey("broadcast"))
                        return 0;
                    insertOrUpdateMessageNoti(db, noti_id, values.getAsInteger("broadcast"), values);
                    break;
                case APP_UPDATE_NOTICE:
                    // The only case that reports the real count of rows changed; it never inserts,
                    // so a selection matching nothing returns 0.
                    return db.update("app_update_notice", values, selection, selectionArgs);
                default:
                    throw new IllegalArgumentException("Unknown URL " + uri);
            }
        } catch (SQLiteException e) {
            Log.e(TAG, "KKMHProvider.update failed - " + e.toString());
        }

        // Reached after a logged SQLiteException and after the kktrack and message_noti cases,
        // which leave the switch by break.
        return 0;
    }

    /**
     * Finds rows with this app_id; if there are none it inserts values, otherwise it updates the
     * first match by its _id, so further rows sharing the key are left unchanged.
     */
    private void insertOrUpdateAppDownload(SQLiteDatabase db, int app_id, ContentValues values) {
        String whereClause = "app_id = ? ";
        String[] whereArgs = new String[] { String.valueOf(app_id) };

        Cursor cursor = null;

        try {
            cursor = db.query("app_download", ID_PROJECTION, whereClause, whereArgs, null, null, null);

            // With no cursor nothing is written and the caller still gets no error.
            if (cursor == null)
                return;

            // Re-puts the key into the caller's ContentValues as an Integer, so the stored key has
            // integer type even if it arrived as a string such as "5".
            values.put("app_id", app_id);

            if (cursor.getCount() == 0)
                db.insert("app_download", null, values);
            else {
                cursor.moveToFirst();
                // Updating by _id rather than by app_id limits the write to the single row the
                // lookup found.
                db.update("app_download", values, BaseColumns._ID + " = ? ", new String[] { String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID))) });
            }

        } catch (SQLiteException e) {
            Log.e(TAG, "insertOrUpdateAppDownloadInfo Exception - " + e.toString());
        } finally {
            // The finally block closes the cursor after the insert or update and also after a
            // logged SQLiteException.
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Same lookup-then-insert-or-update sequence as the app download helper, keyed on author_id in
     * the author table.
     */
    private void insertOrUpdateAuthor(SQLiteDatabase db, int author_id, ContentValues values) {
        String whereClause = "author_id = ? ";
        String[] whereArgs = new String[] { String.valueOf(author_id) };

        Cursor cursor = null;

        try {
            cursor = db.query("author", ID_PROJECTION, whereClause, whereArgs, null, null, null);

            if (cursor == null)
                return;

            values.put("author_id", author_id);

            if (cursor.getCount() == 0)
                db.insert("author", null, values);
            else {
                cursor.moveToFirst();
                db.update("author", values, BaseColumns._ID + " = ? ", new String[] { String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID))) });
            }

        } catch (SQLiteException e) {
            Log.e(TAG, "insertOrUpdateAuthor Exception - " + e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Same upsert keyed on topic_id, taken as a long so larger ids survive without narrowing.
     */
    private void insertOrUpdateTopic(SQLiteDatabase db, long topic_id, ContentValues values) {
        String whereClause = "topic_id = ? ";
        String[] whereArgs = new String[] { String.valueOf(topic_id) };

        Cursor cursor = null;

        try {
            cursor = db.query("topic", ID_PROJECTION, whereClause, whereArgs, null, null, null);

            if (cursor == null)
                return;

            values.put("topic_id", topic_id);

            if (cursor.getCount() == 0)
                db.insert("topic", null, values);
            else {
                cursor.moveToFirst();
                db.update("topic", values, BaseColumns._ID + " = ? ", new String[] { String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID))) });
            }

        } catch (SQLiteException e) {
            Log.e(TAG, "insertOrUpdateTopic Exception - " + e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Same upsert keyed on comic_id in the comic table.
     */
    private void insertOrUpdateComic(SQLiteDatabase db, int comic_id, ContentValues values) {
        String whereClause = "comic_id = ? ";
        String[] whereArgs = new String[] { String.valueOf(comic_id) };

        Cursor cursor = null;

        try {
            cursor = db.query("comic", ID_PROJECTION, whereClause, whereArgs, null, null, null);

            if (cursor == null)
                return;

            values.put("comic_id", comic_id);

            if (cursor.getCount() == 0)
                db.insert("comic", null, values);
            else {
                cursor.moveToFirst();
                db.update("comic", values, BaseColumns._ID + " = ? ", new String[] { String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID))) });
            }

        } catch (SQLiteException e) {
            Log.e(TAG, "insertOrUpdateComic Exception - " + e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * The row key is comic_id alone, or comic_id with cache_index and data_category when values
     * hold both extra columns; values {comic_id 9, cache_index 2, data_category 1} match only the
     * row with all three, while values holding only cache_index fall back to comic_id alone.
     */
    private void insertOrUpdateComicBrief(SQLiteDatabase db, long comic_id, ContentValues values) {
        boolean cacheExist = values.containsKey("cache_index")
                && values.containsKey("data_category");

        String whereClause = "comic_id = ? ";
        String[] whereArgs = new String[] { String.valueOf(comic_id) };

        if (cacheExist) {
            // The three placeholders line up with the three whereArgs below in the same order.
            whereClause = "comic_id = ? "
                    + " and " + "cache_index" + " = ?  and "
                    + "data_category" + " = ? ";
            whereArgs = new String[] { String.valueOf(comic_id),
                    String.valueOf(values.getAsInteger("cache_index")),
                    String.valueOf(values.getAsInteger("data_category")) };
        }

        Cursor cursor = null;

        try {
            cursor = db.query("comic_brief", ID_PROJECTION, whereClause, whereArgs, null, null, null);

            if (cursor == null)
                return;

            // The int comic_id from update arrives here widened to long and is stored back as a
            // Long.
            values.put("comic_id", comic_id);

            if (cacheExist) {
                // Re-putting the two cache columns normalises them to Integer, matching the form
                // used in the where arguments above.
                values.put("cache_index", values.getAsInteger("cache_index"));
                values.put("data_category", values.getAsInteger("data_category"));
            }

            // When no row matches the composite key, a new row is added, so one comic can hold
            // several brief rows, one per cache_index and data_category pair.
            if (cursor.getCount() == 0)
                db.insert("comic_brief", null, values);
            else {
                cursor.moveToFirst();
                db.update("comic_brief", values, BaseColumns._ID + " = ? ", new String[] { String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID))) });
            }

        } catch (SQLiteException e) {
            Log.e(TAG, "insertOrUpdateComicBrief Exception - " + e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Same upsert keyed on the "time" column of cache_task.
     */
    private void insertOrUpdateCacheTask(SQLiteDatabase db, long time, ContentValues values) {
        String whereClause = "time = ? ";
        String[] whereArgs = new String[] { String.valueOf(time) };

        Cursor cursor = null;

        try {
            cursor = db.query("cache_task", ID_PROJECTION, whereClause, whereArgs, null, null, null);

            if (cursor == null)
                return;

            values.put("time", time);

            if (cursor.getCount() == 0)
                db.insert("cache_task", null, values);
            else {
                cursor.moveToFirst();
                db.update("cache_task", values, BaseColumns._ID + " = ? ", new String[] { String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID))) });
            }

        } catch (SQLiteException e) {
            Log.e(TAG, "insertOrUpdateCacheTask Exception - " + e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Generic upsert used by feed, feed_image and kktrack; unlike the keyed helpers it adds
     * nothing to values, so an inserted row carries only the columns the caller supplied.
     */
    private void insertOrUpdateTable(String table, SQLiteDatabase db, String whereClause, String[] whereArgs, ContentValues values) {
        Cursor cursor = null;

        try {
            // A null whereClause matches all rows, so on a non-empty table the first row returned
            // is updated rather than a new one inserted.
            cursor = db.query(table, ID_PROJECTION, whereClause, whereArgs, null, null, null);

            if (cursor == null)
                return;

            if (cursor.getCount() == 0)
                db.insert(table, null, values);
            else {
                cursor.moveToFirst();
                // The row found first by the query is the one updated; any other rows matching the
                // same selection keep their old values.
                db.update(table, values, BaseColumns._ID + " = ? ", new String[] { String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID))) });
            }

        } catch (SQLiteException e) {
            Log.e(TAG, "insertOrUpdate " + table + " Exception - " + e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Differs from the other helpers in the update step, which reuses the caller's selection
     * instead of one _id, so all matching rows receive the values.
     */
    private void insertOrUpdateTopicHistory(SQLiteDatabase db, String whereClause, String[] whereArgs, ContentValues values) {
        Cursor cursor = null;

        try {
            cursor = db.query("topic_history", ID_PROJECTION, whereClause, whereArgs, null, null, null);

            if (cursor == null)
                return;

            // On insert, values are written as given, so the columns the selection tests must be
            // among them for the row to be found next time.
            if (cursor.getCount() == 0)
                db.insert("topic_history", null, values);
            else
                db.update("topic_history", values, whereClause, whereArgs);

        } catch (SQLiteException e) {
            Log.e(TAG, "insertOrUpdate topic_history Exception - " + e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Keyed on the pair of noti_id and broadcast, so the same noti_id with two broadcast values is
     * kept as two separate rows.
     */
    private void insertOrUpdateMessageNoti(SQLiteDatabase db, long noti_id, int broadcast, ContentValues values) {
        Cursor cursor = null;

        String whereClause = "noti_id = ? AND broadcast = ? ";
        String[] whereArgs = new String[] { String.valueOf(noti_id), String.valueOf(broadcast) };

        try {
            cursor = db.query("message_noti", ID_PROJECTION, whereClause, whereArgs, null, null, null);

            if (cursor == null)
                return;

            // Both key columns are put back into values so an inserted row carries exactly the
            // pair that was searched for.
            values.put("noti_id", noti_id);
            values.put("broadcast", broadcast);

            if (cursor.getCount() == 0)
                db.insert("message_noti", null, values);
            else {
                cursor.moveToFirst();
                // Only the first row matching the pair is updated, by its _id.
                db.update("message_noti", values, BaseColumns._ID + " = ? ", new String[] { String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID))) });
            }

        } catch (SQLiteException e) {
            Log.e(TAG, "insertOrUpdateMessageNoti Exception - " + e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
}
