/*
 * Defines the app's local SQLite schema of fifteen tables and moves older database files forward
 * to it, all through one shared SQLiteOpenHelper. getInstance hands out a single lazily built
 * helper. The framework then calls onCreate for a new file, onUpgrade when the stored version is
 * below DATABASE_VERSION and onDowngrade when it is above. onCreate builds every table at its
 * current shape through createAllTables. onUpgrade walks a fall-through chain of per-version
 * steps, each in its own nested transaction, that adds the columns and tables introduced since the
 * stored version. A failed step or an unmatched starting version ends in dropping and recreating
 * all tables, as a downgrade always does.
 */
package com.cyvetec.comic.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cyvetec.comic.util.LogUtil;

/**
 * The create methods hold the current shape of each table, and the upgrade chain rebuilds the same
 * columns step by step. CREATE TABLE IF NOT EXISTS never adds columns to an existing table, so a
 * column added to a create method reaches existing files only through an ALTER step in
 * upgradeDatabase.
 */
public class KKMHDatabaseHelper extends SQLiteOpenHelper {
    private static final String LOG_TAG = KKMHDatabaseHelper.class.getSimpleName();

    /**
     * SQLiteOpenHelper compares this with the version stored in the file. Raising it to 17 makes
     * the framework call onUpgrade with oldV 16. No case matches 16, so the switch falls straight
     * through to the drop-and-rebuild path. Case 15 also returns after its own step, so a case
     * placed below it is not reached by fall-through from older versions.
     */
    private static final int DATABASE_VERSION = 16;
    /**
     * The framework resolves this name inside the app's private database directory; all fifteen
     * tables live in this one file.
     */
    private static final String DATABASE_NAME = "kkmh.db";

    /**
     * The one shared helper, built on the first getInstance call; nothing in this class resets it.
     */
    private static KKMHDatabaseHelper instance = null;

    // guarantee singleton
    private KKMHDatabaseHelper(Context context) {
        // A null cursor factory makes the framework use its default cursors. The file is not
        // opened here but on the first getReadableDatabase or getWritableDatabase call, which is
        // also when onCreate, onUpgrade or onDowngrade runs.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Double-checked lock on the class object: the outer null test skips locking once the helper
     * exists, and the inner test stops two threads that both saw null from each building one. Only
     * the first call's context is used; every later call returns the same helper whatever context
     * it passes.
     */
    public static KKMHDatabaseHelper getInstance(Context context) {
        if (null == instance) {
            synchronized (KKMHDatabaseHelper.class) {
                if (null == instance) {
                    instance = new KKMHDatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Runs only when the file has no schema yet (stored version 0), inside the framework's own
     * transaction, so a failure here leaves no half-built tables. dropAndCreateAllTables also
     * reuses it to rebuild after a failed upgrade or a downgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(LOG_TAG, "create tables:");
        createAllTables(db);
    }

    /**
     * With this class newV is always 16. The framework records newV as the file's version once
     * this returns without throwing, whether the chain finished or the tables were rebuilt.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldV, int newV) {
        Log.i(LOG_TAG, "update database from " + oldV + " to " + newV);
        upgradeDatabase(db, oldV, newV);
    }

    /**
     * The framework's default for a lower target version is to throw; this override instead drops
     * every table and recreates the current schema, so all stored rows are lost. For example, a
     * file at version 17 opened by this code ends up empty at version 16.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldV, int newV) {
        Log.i(LOG_TAG, "drop all tables caused by download grade from " + oldV + " to " + newV);
        dropAndCreateAllTables(db);
    }

    /**
     * Current shape of app_download. download_type came in at step 10, title, track_data and
     * manual_paused at step 13, and the last three columns at step 14. Quoted defaults such as
     * '-1' are stored as numbers here, because SQLite applies the INTEGER or numeric affinity of
     * the column to them.
     */
    private void createDownloadTable(SQLiteDatabase db) {
        Log.i(LOG_TAG, "create download table");
        // table with columns appId, packageName, url, path, hash
        db.execSQL("CREATE TABLE IF NOT EXISTS app_download " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "app_id INTEGER, " +
                "package_name TEXT, " +
                "url TEXT, " +
                "path TEXT, " +
                "hash TEXT, " +
                "download_id INTEGER, " +
                "status INTEGER, " +
                "download_type INTEGER DEFAULT '-1', " +
                "title TEXT, " +
                "track_data TEXT, " +
                "manual_paused INTEGER DEFAULT '0', " +
                "game_update INTEGER DEFAULT '0', " +
                "game_noticed_version LONG DEFAULT '0', " +
                "version LONG DEFAULT '0' " +
                ");");
    }

    /**
     * Current author columns. An upgraded file gets the first seven non-key columns from step 1
     * and u_intro, following and follower_count from steps 4 and 5, so names and defaults here
     * have to match those ALTERs.
     */
    private void createAuthorTable(SQLiteDatabase db) {
        Log.i(LOG_TAG, "create author table");
        // author table
        db.execSQL("CREATE TABLE IF NOT EXISTS author " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "author_id INTEGER, " +
                "avatar_url TEXT, " +
                "nickname TEXT, " +
                "intro TEXT, " +
                "works TEXT, " +
                "weibo TEXT, " +
                "grade TEXT, " +
                "u_intro TEXT, " +
                "following INTEGER DEFAULT '0', " +
                "follower_count INTEGER DEFAULT '0' " +
                ");");
    }

    /**
     * Current topic shape: step 1 creates it up to is_fav and step 15 adds special_offer and
     * is_free. is_free has no default, so a row inserted without it, or one that predates step 15,
     * holds NULL there.
     */
    private void createTopicTable(SQLiteDatabase db) {
        Log.i(LOG_TAG, "create topic table");
        // topic table
        db.execSQL("CREATE TABLE IF NOT EXISTS topic " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "topic_id INTEGER, " +
                "author_id INTEGER, " +
                "comics_count INTEGER, " +
                "cover_image_url TEXT, " +
                "created_at TEXT, " +
                "description TEXT, " +
                "topic_order INTEGER, " +
                "title TEXT, " +
                "updated_at TEXT, " +
                "is_fav INTEGER, " +
                "special_offer TEXT, " +
                "is_free INTEGER " +
                ");");
    }

    /**
     * 漫画表
     */
    private void createComicTable(SQLiteDatabase db) {
        Log.i(LOG_TAG, "create comic table");
        // Current comic shape. On an upgraded file the columns up to is_liked come from step 2,
        // serial_no from step 7, and is_free, payment and can_view from step 15, with the same
        // defaults as here (1, 0, 1). Step 1 also calls this method, but step 2 drops that table
        // right after, so the ALTERs in steps 7 and 15 do not hit columns that already exist.
        db.execSQL("CREATE TABLE IF NOT EXISTS comic " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "comic_id INTEGER, " +
                "topic_id INTEGER, " +
                "images TEXT, " +
                "is_favourite BOOLEAN, " +
                "next_comic_id INTEGER, " +
                "previous_comic_id INTEGER, " +
                "comments_count TEXT, " +
                "cover_image_url TEXT, " +
                "created_at TEXT, " +
                "likes_count TEXT, " +
                "title TEXT, " +
                "updated_at TEXT, " +
                "url TEXT, " +
                "is_liked BOOLEAN, " +
                "serial_no INTEGER DEFAULT '0', " +
                "is_free INTEGER DEFAULT '1', " +
                "payment INTEGER DEFAULT '0', " +
                "can_view INTEGER DEFAULT '1' " +
                ");");
    }

    /**
     * 漫画简略信息表
     */
    private void createComicBriefTable(SQLiteDatabase db) {
        Log.i(LOG_TAG, "create comic brief table");
        // Current comic_brief shape: step 2 creates the columns up to since, step 7 adds
        // serial_no, step 10 data_category, and step 15 is_free, payment and can_view. is_free
        // here has no default, unlike comic's, so new rows that omit it hold NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS comic_brief " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "comic_id INTEGER, " +
                "topic_id INTEGER, " +
                "comments_count TEXT, " +
                "cover_image_url TEXT, " +
                "created_at TEXT, " +
                "likes_count TEXT, " +
                "title TEXT, " +
                "updated_at TEXT, " +
                "url TEXT, " +
                "is_liked BOOLEAN, " +
                "shared_count TEXT, " +
                "label_text TEXT, " +
                "label_text_color TEXT, " +
                "label_color TEXT, " +
                "cache_index INTEGER, " +
                "since INTEGER, " +
                "serial_no INTEGER DEFAULT '0', " +
                "data_category INTEGER DEFAULT '0', " +
                "is_free BOOLEAN," +
                "payment INTEGER DEFAULT '0', " +
                "can_view INTEGER DEFAULT '1' " +
                ");");
    }

    /**
     * Holds only the searched text; the schema sets no UNIQUE constraint, so it does not reject
     * the same text stored twice.
     */
    private void createSearchHistoryTable(SQLiteDatabase db) {
        Log.i(LOG_TAG, "create search history table");
        db.execSQL("CREATE TABLE IF NOT EXISTS search_history " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "search_content TEXT " +
                ");");
    }

    /**
     * Plain rows of url, title, an integer type and a text value. Step 1 of the upgrade creates it
     * through this same method, so it has no ALTER steps.
     */
    private void createFindBannerTable(SQLiteDatabase db) {
        Log.i(LOG_TAG, "create find banner table");

        db.execSQL("CREATE TABLE IF NOT EXISTS find_banner " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "url TEXT, " +
                "title TEXT, " +
                "type INTEGER, " +
                "value TEXT " +
                ");");
    }

    /**
     * cache_task at its current shape; step 2 creates it through this same method, and no later
     * step alters it.
     */
    private void createCacheTaskTable(SQLiteDatabase db) {
        Log.i(LOG_TAG, "create cache task table");

        db.execSQL("CREATE TABLE IF NOT EXISTS cache_task " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "time TEXT, " +
                "status INTEGER, " +
                "type INTEGER, " +
                "images TEXT, " +
                "total INTEGER, " +
                "progress INTEGER, " +
                "cached_comic_ids TEXT " +
                ");");
    }

    /**
     * Builds feed and feed_image together. feed's 29 columns are the 7 from step 3, the 17 from
     * addFeedColumns in step 6 and the 5 from step 12. NVARCHAR columns get TEXT affinity in
     * SQLite and LONG columns numeric affinity, which decides how values are stored and compared.
     */
    private void createFeedTables(SQLiteDatabase db) {
        Log.i(LOG_TAG, "create feed table");

        db.execSQL("CREATE TABLE IF NOT EXISTS feed " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "user_id INTEGER, " +
                "feed_type INTEGER, " +
                "identity NVARCHAR, " +
                "image_base TEXT, " +
                "content TEXT, " +
                "create_at LONG, " +
                "feed_id LONG DEFAULT '0', " +
                "following INTEGER DEFAULT '0', " +
                "account_id NVARCHAR DEFAULT '0', " +
                "is_liked INTEGER DEFAULT '0', " +
                "likes_count LONG DEFAULT '0', " +
                "comments_count LONG DEFAULT '0', " +
                "updated_at LONG DEFAULT '0', " +
                "share_url NVARCHAR , " +
                "shared_count LONG DEFAULT '0', " +
                "user_grade NVARCHAR DEFAULT '0', " +
                "user_nickname NVARCHAR DEFAULT '', " +
                "user_avatar_url NVARCHAR , " +
                "user_pub_feed INTEGER DEFAULT '0', " +
                "user_reg_type NVARCHAR DEFAULT '', " +
                "feed_source INTEGER DEFAULT '0', " +
                "use_target INTEGER DEFAULT '-1', " +
                "rank INTEGER DEFAULT '0', " +
                "related_topic_id LONG DEFAULT '0', " +
                "related_topic_name NVARCHAR , " +
                "link_name NVARCHAR , " +
                "related_link NVARCHAR , " +
                "link_platform NVARCHAR " +
                ");");

        // feed_image is the six columns from step 3 plus the three from addFeedImageColumns in
        // step 6. Both tables carry an identity column, but no foreign key ties them, so deleting
        // a feed row leaves its feed_image rows in place unless they are deleted too.
        db.execSQL("CREATE TABLE IF NOT EXISTS feed_image " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "identity NVARCHAR, " +
                "image_path TEXT, " +
                "qiniu_key TEXT, " +
                "status INTEGER, " +
                "rank INTEGER, " +
                "account_id NVARCHAR DEFAULT '0', " +
                "feed_source INTEGER DEFAULT '0', " +
                "use_target INTEGER DEFAULT '0' " +
                ");");
    }

    private void createTopicHistoryTable(SQLiteDatabase db) {
        // Unlike the other tables, _id here is LONG NOT NULL rather than INTEGER PRIMARY KEY, so
        // it is an ordinary column. It is not an alias of the rowid, it can repeat, and an insert
        // that omits it fails on NOT NULL. Step 7 creates the table up to read_time; steps 10, 11
        // and 15 add is_readed, is_show, is_free and is_comic_free.
        db.execSQL("CREATE TABLE IF NOT EXISTS topic_history " +
                "(_id LONG NOT NULL, " +
                "topic_title NVARCHAR, " +
                "topic_image_url TEXT, " +
                "comic_id LONG, " +
                "comic_title NVARCHAR, " +
                "update_comic_id LONG, " +
                "update_comic_title TEXT, " +
                "read_position INTEGER DEFAULT '0', " +
                "read_at_y INTEGER DEFAULT '0', " +
                "account_id LONG, " +
                "read_time LONG DEFAULT '0', " +
                "is_readed INTEGER DEFAULT '0', " +
                "is_show INTEGER DEFAULT '1', " +
                "is_free INTEGER DEFAULT '1', " +
                "is_comic_free INTEGER DEFAULT '1' " +
                ");");
    }

    private void createComicReadTable(SQLiteDatabase db) {
        // Step 8 creates comic_read in this same shape. read_count is -1 when an insert omits it,
        // while comic_id, total_count and create_time are 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS comic_read " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "comic_id INTEGER DEFAULT '0', " +
                "read_count INTEGER DEFAULT '-1', " +
                "total_count INTEGER DEFAULT '0', " +
                "create_time LONG DEFAULT '0' " +
                ");");
    }

    private void createKktrackTable(SQLiteDatabase db) {
        // kktrack is also created unchanged by step 8. It has a required track_key, a status and
        // create_time, then twenty nullable NVARCHAR columns, c1 to c20; an insert without
        // track_key is rejected by NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS kktrack " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "track_key NVARCHAR NOT NULL, " +
                "status INT DEFAULT '0', " +
                "create_time LONG DEFAULT '0', " +
                "c1 NVARCHAR, " +
                "c2 NVARCHAR, " +
                "c3 NVARCHAR, " +
                "c4 NVARCHAR, " +
                "c5 NVARCHAR, " +
                "c6 NVARCHAR, " +
                "c7 NVARCHAR, " +
                "c8 NVARCHAR, " +
                "c9 NVARCHAR, " +
                "c10 NVARCHAR, " +
                "c11 NVARCHAR, " +
                "c12 NVARCHAR, " +
                "c13 NVARCHAR, " +
                "c14 NVARCHAR, " +
                "c15 NVARCHAR, " +
                "c16 NVARCHAR, " +
                "c17 NVARCHAR, " +
                "c18 NVARCHAR, " +
                "c19 NVARCHAR, " +
                "c20 NVARCHAR " +
                ");");
    }

    private void createMessageNotiTable(SQLiteDatabase db) {
        // Step 9 creates message_noti with these columns. target_id, notify_at, max_since and
        // since default to the number 0. send_user_id and noti_id default to the text '0'; with
        // TEXT affinity those two compare as strings, not numbers.
        db.execSQL("CREATE TABLE IF NOT EXISTS message_noti " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "title NVARCHAR, " +
                "message_image NVARCHAR, " +
                "description NVARCHAR, " +
                "message_type NVARCHAR, " +
                "action_type INTEGER, " +
                "target_id LONG DEFAULT '0', " +
                "target_app_url NVARCHAR, " +
                "target_web_url NVARCHAR, " +
                "target_package_name NVARCHAR, " +
                "target_guide_name NVARCHAR, " +
                "notify_at LONG DEFAULT '0', " +
                "max_since LONG DEFAULT '0', " +
                "since LONG DEFAULT '0', " +
                "send_user_id NVARCHAR DEFAULT '0', " +
                "noti_id NVARCHAR DEFAULT '0', " +
                "broadcast INTEGER, " +
                "target_title  NVARCHAR " +
                ");");
    }

    /**
     * Pairs a package name with a version that defaults to 0; step 15 creates it in this same
     * shape. The schema does not stop two rows from sharing a package_name.
     */
    private void createAppUpdateNoticeTable(SQLiteDatabase db) {
        Log.i(LOG_TAG, "create AppUpdateNotice table");

        db.execSQL("CREATE TABLE IF NOT EXISTS app_update_notice " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "package_name NVARCHAR, " +
                "version LONG DEFAULT '0' " +
                ");");
    }

    /**
     * Order does not matter here, because no table references another. Every statement is CREATE
     * TABLE IF NOT EXISTS, so on a file that already holds some tables this only adds the missing
     * ones and leaves existing ones, columns included, as they are.
     */
    private void createAllTables(SQLiteDatabase db) {
        createFeedTables(db);
        createComicBriefTable(db);
        createCacheTaskTable(db);
        createAuthorTable(db);
        createTopicTable(db);
        createComicTable(db);
        createSearchHistoryTable(db);
        createFindBannerTable(db);
        createDownloadTable(db);
        createTopicHistoryTable(db);
        createComicReadTable(db);
        createKktrackTable(db);
        createMessageNotiTable(db);
        createAppUpdateNoticeTable(db);
    }

    // Each step falls through to the next one; a failed step breaks out and rebuilds all tables.
    private void upgradeDatabase(final SQLiteDatabase db, int oldV, int newV) {
        LogUtil.d("upGradeDB oldVersion " + oldV + " newVersion " + newV);
        // Control enters at the step for the stored version and falls through every later case,
        // and each step runs only when newV lies beyond it. With oldV 12 and newV 16, steps 12,
        // 13, 14 and 15 run in order and case 15 returns. With oldV 0 or above 15 no case matches,
        // and control goes straight to the rebuild after the switch.
        switch (oldV) {
            case 1:
                if (newV > 1) {
                    // This nests inside the framework's transaction. The step's changes count only
                    // if setTransactionSuccessful is reached, and the finally block calls
                    // endTransaction on success and failure alike.
                    db.beginTransaction();
                    try {
                        // The author columns as they were at this version; steps 4 and 5 ADD the rest.
                        db.execSQL("CREATE TABLE IF NOT EXISTS author " +
                                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                "author_id INTEGER, " +
                                "avatar_url TEXT, " +
                                "nickname TEXT, " +
                                "intro TEXT, " +
                                "works TEXT, " +
                                "weibo TEXT, " +
                                "grade TEXT " +
                                ");");
                        // The topic columns as they were at this version; step 15 ADDs the rest.
                        db.execSQL("CREATE TABLE IF NOT EXISTS topic " +
                                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                "topic_id INTEGER, " +
                                "author_id INTEGER, " +
                                "comics_count INTEGER, " +
                                "cover_image_url TEXT, " +
                                "created_at TEXT, " +
                                "description TEXT, " +
                                "topic_order INTEGER, " +
                                "title TEXT, " +
                                "updated_at TEXT, " +
                                "is_fav INTEGER " +
                                ");");
                        // createComicTable builds comic at its current shape, but step 2 drops and
                        // recreates it, so the extra columns it brings here are gone before steps
                        // 7 and 15 run.
                        createComicTable(db);
                        createSearchHistoryTable(db);
                        createFindBannerTable(db);
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        LogUtil.d("upGradeDB oldVersion " + oldV + " newVersion " + e.getMessage());
                        // Leaves the switch entirely, skipping every later step. The finally block
                        // still runs endTransaction before control reaches the rebuild after the
                        // switch; each step below repeats this catch-and-break pattern.
                        break;
                    } finally {
                        db.endTransaction();
                    }
                } else {
                    // newV is not above 1, so no step applies and nothing changes; each later else
                    // branch does the same for its own version.
                    return;
                }
            case 2:
                if (newV > 2) {
                    db.beginTransaction();
                    try {
                        // The comic table is dropped along with its rows. It is then recreated,
                        // like comic_brief, with the columns as they were at this version; steps
                        // 7, 10 and 15 ADD the rest.
                        db.execSQL("DROP TABLE IF EXISTS comic;");
                        db.execSQL("CREATE TABLE IF NOT EXISTS comic " +
                                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                "comic_id INTEGER, " +
                                "topic_id INTEGER, " +
                                "images TEXT, " +
                                "is_favourite BOOLEAN, " +
                                "next_comic_id INTEGER, " +
                                "previous_comic_id INTEGER, " +
                                "comments_count TEXT, " +
                                "cover_image_url TEXT, " +
                                "created_at TEXT, " +
                                "likes_count TEXT, " +
                                "title TEXT, " +
                                "updated_at TEXT, " +
                                "url TEXT, " +
                                "is_liked BOOLEAN " +
                                ");");
                        // comic_brief is only created here, not dropped first, so a file that
                        // already has a comic_brief table keeps it as it is, and the later ALTERs
                        // apply to that table.
                        db.execSQL("CREATE TABLE IF NOT EXISTS comic_brief " +
                                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                "comic_id INTEGER, " +
                                "topic_id INTEGER, " +
                                "comments_count TEXT, " +
                                "cover_image_url TEXT, " +
                                "created_at TEXT, " +
                                "likes_count TEXT, " +
                                "title TEXT, " +
                                "updated_at TEXT, " +
                                "url TEXT, " +
                                "is_liked BOOLEAN, " +
                                "shared_count TEXT, " +
                                "label_text TEXT, " +
                                "label_text_color TEXT, " +
                                "label_color TEXT, " +
                                "cache_index INTEGER, " +
                                "since INTEGER " +
                                ");");
                        // cache_task goes in at its current shape, and no later step alters it.
                        createCacheTaskTable(db);
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        LogUtil.d("upGradeDB oldVersion " + oldV + " newVersion " + e.getMessage());
                        break;
                    } finally {
                        db.endTransaction();
                    }
                } else {
                    return;
                }
            case 3:
                if (newV > 3) {
                    db.beginTransaction();
                    try {
                        // The feed columns as they were at this version; steps 6 and 12 ADD the rest.
                        db.execSQL("CREATE TABLE IF NOT EXISTS feed " +
                                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                "user_id INTEGER, " +
                                "feed_type INTEGER, " +
                                "identity NVARCHAR, " +
                                "image_base TEXT, " +
                                "content TEXT, " +
                                "create_at LONG " +
                                ");");
                        // feed_image with its first six columns; step 6 adds account_id,
                        // feed_source and use_target through addFeedImageColumns.
                        db.execSQL("CREATE TABLE IF NOT EXISTS feed_image " +
                                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                "identity NVARCHAR, " +
                                "image_path TEXT, " +
                                "qiniu_key TEXT, " +
                                "status INTEGER, " +
                                "rank INTEGER " +
                                ");");
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        LogUtil.d("upGradeDB oldVersion " + oldV + " newVersion " + e.getMessage());
                        break;
                    } finally {
                        db.endTransaction();
                    }
                } else {
                    return;
                }
            case 4:
                if (newV > 4) {
                    db.beginTransaction();
                    try {
                        // SQLite accepts ALTER TABLE ... ADD without the COLUMN keyword. If the
                        // column already exists the statement throws, which sends the whole
                        // upgrade to the rebuild. That is why earlier steps create tables in their
                        // older shapes rather than through the current create methods.
                        db.execSQL("ALTER TABLE author ADD u_intro TEXT;");
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        LogUtil.d("upGradeDB oldVersion " + oldV + " newVersion " + e.getMessage());
                        break;
                    } finally {
                        db.endTransaction();
                    }
                } else {
                    return;
                }
            case 5:
                if (newV > 5) {
                    db.beginTransaction();
                    try {
                        // Existing author rows read 0 for both new columns. If the second ALTER
                        // throws, the first is undone with it, because both sit in this step's
                        // transaction.
                        db.execSQL("ALTER TABLE author ADD following INTEGER DEFAULT '0';");
                        db.execSQL("ALTER TABLE author ADD follower_count INTEGER DEFAULT '0';");
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        LogUtil.d("upGradeDB oldVersion " + oldV + " newVersion " + e.getMessage());
                        break;
                    } finally {
                        db.endTransaction();
                    }
                } else {
                    return;
                }
            case 6:
                if (newV > 6) {
                    db.beginTransaction();
                    try {
                        // addFeedColumns adds seventeen feed columns and addFeedImageColumns three
                        // feed_image columns. Both expect feed and feed_image to exist in the
                        // shapes step 3 gave them.
                        addFeedColumns(db);
                        addFeedImageColumns(db);
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        LogUtil.d("upGradeDB oldVersion " + oldV + " newVersion " + e.getMessage());
                        break;
                    } finally {
                        db.endTransaction();
                    }
                } else {
                    return;
                }
            case 7:
                if (newV > 7) {
                    db.beginTransaction();
                    try {
                        // topic_history in its shape at this version, ending at read_time; the
                        // four flag columns come from steps 10, 11 and 15.
                        db.execSQL("CREATE TABLE IF NOT EXISTS topic_history " +
                                "(_id LONG NOT NULL, " +
                                "topic_title NVARCHAR, " +
                                "topic_image_url TEXT, " +
                                "comic_id LONG, " +
                                "comic_title NVARCHAR, " +
                                "update_comic_id LONG, " +
                                "update_comic_title TEXT, " +
                                "read_position INTEGER DEFAULT '0', " +
                                "read_at_y INTEGER DEFAULT '0', " +
                                "account_id LONG, " +
                                "read_time LONG DEFAULT '0' " +
                                ");");
                        // After these ALTERs, existing comic and comic_brief rows read serial_no
                        // as 0, matching the default in the create methods.
                        db.execSQL("ALTER TABLE comic ADD serial_no INTEGER DEFAULT '0';");
                        db.execSQL("ALTER TABLE comic_brief ADD serial_no INTEGER DEFAULT '0';");
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        LogUtil.d("upGradeDB oldVersion " + oldV + " newVersion " + e.getMessage());
                        break;
                    } finally {
                        db.endTransaction();
                    }
                } else {
                    return;
                }
            case 8:
                if (newV > 8) {
                    db.beginTransaction();
                    try {
                        // comic_read and kktrack go in already at their current shapes, so no
                        // later step alters them.
                        db.execSQL("CREATE TABLE IF NOT EXISTS comic_read " +
                                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                "comic_id INTEGER DEFAULT '0', " +
                                "read_count INTEGER DEFAULT '-1', " +
                                "total_count INTEGER DEFAULT '0', " +
                                "create_time LONG DEFAULT '0' " +
                                ");");
                        db.execSQL("CREATE TABLE IF NOT EXISTS kktrack " +
                                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                "track_key NVARCHAR NOT NULL, " +
                                "status INT DEFAULT '0', " +
                                "create_time LONG DEFAULT '0', " +
                                "c1 NVARCHAR, " +
                                "c2 NVARCHAR, " +
                                "c3 NVARCHAR, " +
                                "c4 NVARCHAR, " +
                                "c5 NVARCHAR, " +
                                "c6 NVARCHAR, " +
                                "c7 NVARCHAR, " +
                                "c8 NVARCHAR, " +
                                "c9 NVARCHAR, " +
                                "c10 NVARCHAR, " +
                                "c11 NVARCHAR, " +
                                "c12 NVARCHAR, " +
                                "c13 NVARCHAR, " +
                                "c14 NVARCHAR, " +
                                "c15 NVARCHAR, " +
                                "c16 NVARCHAR, " +
                                "c17 NVARCHAR, " +
                                "c18 NVARCHAR, " +
                                "c19 NVARCHAR, " +
                                "c20 NVARCHAR " +
                                ");");
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        LogUtil.d("upGradeDB oldVersion " + oldV + " newVersion " + e.getMessage());
                        break;
                    } finally {
                        db.endTransaction();
                    }
                } else {
                    return;
                }
            case 9:
                if (newV > 9) {
                    db.beginTransaction();
                    try {
                        // message_noti goes in at its current shape, and no later step touches it.
                        db.execSQL("CREATE TABLE IF NOT EXISTS message_noti " +
                                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                "title NVARCHAR, " +
                                "message_image NVARCHAR, " +
                                "description NVARCHAR, " +
                                "message_type NVARCHAR, " +
                                "action_type INTEGER, " +
                                "target_id LONG DEFAULT '0', " +
                                "target_app_url NVARCHAR, " +
                                "target_web_url NVARCHAR, " +
                                "target_package_name NVARCHAR, " +
                                "target_guide_name NVARCHAR, " +
                                "notify_at LONG DEFAULT '0', " +
                                "max_since LONG DEFAULT '0', " +
                                "since LONG DEFAULT '0', " +
                                "send_user_id NVARCHAR DEFAULT '0', " +
                                "noti_id NVARCHAR DEFAULT '0', " +
                                "broadcast INTEGER, " +
                                "target_title NVARCHAR " +
                                ");");
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        LogUtil.d("upGradeDB oldVersion " + oldV + " newVersion " + e.getMessage());
                        break;
                    } finally {
                        db.endTransaction();
                    }
                } else {
                    return;
                }
            case 10:
                if (newV > 10) {
                    db.beginTransaction();
                    try {
                        // Three tables gain one column each: existing comic_brief and
                        // topic_history rows read 0, and app_download rows read -1 for
                        // download_type, the same default createDownloadTable uses.
                        db.execSQL("ALTER TABLE comic_brief ADD data_category INTEGER DEFAULT '0';");
                        db.execSQL("ALTER TABLE app_download ADD download_type INTEGER DEFAULT '-1';");
                        db.execSQL("ALTER TABLE topic_history ADD is_readed INTEGER DEFAULT '0';");
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        LogUtil.d("upGradeDB oldVersion " + oldV + " newVersion " + e.getMessage());
                        break;
                    } finally {
                        db.endTransaction();
                    }
                } else {
                    return;
                }
            case 11:
                if (newV > 11) {
                    db.beginTransaction();
                    try {
                        // Existing topic_history rows read is_show as 1 after this ALTER, matching
                        // the create default.
                        db.execSQL("ALTER TABLE topic_history ADD is_show INTEGER DEFAULT '1';");
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        LogUtil.d("upGradeDB oldVersion " + oldV + " newVersion " + e.getMessage());
                        break;
                    } finally {
                        db.endTransaction();
                    }
                } else {
                    return;
                }
            case 12:
                if (newV > 12) {
                    db.beginTransaction();
                    try {
                        // The last five feed columns; together with steps 3 and 6 they make up the
                        // 29 columns of createFeedTables. On old rows related_topic_id reads 0 and
                        // the four NVARCHAR columns read NULL.
                        db.execSQL("ALTER TABLE feed ADD related_topic_id LONG DEFAULT '0';");
                        db.execSQL("ALTER TABLE feed ADD related_topic_name NVARCHAR ;");
                        db.execSQL("ALTER TABLE feed ADD link_name NVARCHAR ;");
                        db.execSQL("ALTER TABLE feed ADD related_link NVARCHAR ;");
                        db.execSQL("ALTER TABLE feed ADD link_platform NVARCHAR ;");
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        LogUtil.d("upGradeDB oldVersion " + oldV + " newVersion " + e.getMessage());
                        break;
                    } finally {
                        db.endTransaction();
                    }
                } else {
                    return;
                }
            case 13:
                if (newV > 13) {
                    db.beginTransaction();
                    try {
                        // app_download gains title, track_data and manual_paused; existing rows
                        // read NULL, NULL and 0.
                        db.execSQL("ALTER TABLE app_download ADD title TEXT ;");
                        db.execSQL("ALTER TABLE app_download ADD track_data TEXT ;");
                        db.execSQL("ALTER TABLE app_download ADD manual_paused INTEGER DEFAULT '0' ;");
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        LogUtil.d("upGradeDB oldVersion " + oldV + " newVersion " + e.getMessage());
                        break;
                    } finally {
                        db.endTransaction();
                    }
                } else {
                    return;
                }
            case 14:
                if (newV > 14) {
                    db.beginTransaction();
                    try {
                        // The last three app_download columns; existing rows read 0 for each.
                        db.execSQL("ALTER TABLE app_download ADD game_update INTEGER DEFAULT '0' ;");
                        db.execSQL("ALTER TABLE app_download ADD game_noticed_version LONG DEFAULT '0' ;");
                        db.execSQL("ALTER TABLE app_download ADD version LONG DEFAULT '0' ;");
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        LogUtil.d("upGradeDB oldVersion " + oldV + " newVersion " + e.getMessage());
                        break;
                    } finally {
                        db.endTransaction();
                    }
                } else {
                    return;
                }
            case 15:
                if (newV > 15) {
                    db.beginTransaction();
                    // This step makes ten ALTERs across four tables and one CREATE in a single
                    // transaction; if any of them throws, none of the step is kept and the catch
                    // leaves the switch for the rebuild.
                    try {
                        // topic_history
                        db.execSQL("ALTER TABLE topic_history ADD is_comic_free INTEGER DEFAULT '1' ; ");
                        db.execSQL("ALTER TABLE topic_history ADD is_free INTEGER DEFAULT '1' ; ");
                        // topic
                        db.execSQL("ALTER TABLE topic ADD special_offer TEXT ;");
                        // topic.is_free has no default, so topic rows from before this step read
                        // NULL, unlike comic.is_free added below, which reads 1.
                        db.execSQL("ALTER TABLE topic ADD is_free INTEGER ;");
                        // comic_brief
                        db.execSQL("ALTER TABLE comic_brief ADD is_free BOOLEAN;");
                        // comic_brief rows from before this step read payment 0 and can_view 1;
                        // is_free, added just above without a default, reads NULL.
                        db.execSQL("ALTER TABLE comic_brief ADD payment INTEGER DEFAULT '0' ;");
                        db.execSQL("ALTER TABLE comic_brief ADD can_view INTEGER DEFAULT '1' ;");
                        // comic
                        db.execSQL("ALTER TABLE comic ADD is_free INTEGER DEFAULT '1' ;");
                        // comic rows from before this step read is_free 1, payment 0 and can_view
                        // 1, the same defaults the create method gives new rows.
                        db.execSQL("ALTER TABLE comic ADD payment INTEGER DEFAULT '0' ;");
                        db.execSQL("ALTER TABLE comic ADD can_view INTEGER DEFAULT '1' ;");


                        // app_update_notice
                        db.execSQL("CREATE TABLE IF NOT EXISTS app_update_notice " +
                                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                "package_name NVARCHAR, " +
                                "version LONG DEFAULT '0' " +
                                ");");

                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        LogUtil.d("upGradeDB oldVersion " + oldV + " newVersion " + e.getMessage());
                        break;
                    } finally {
                        db.endTransaction();
                    }
                    // The chain ends here once the last step succeeds, which keeps a completed
                    // upgrade away from the rebuild code below the switch.
                    return;
                } else {
                    return;
                }
        }
        // Reached only by a break from a failed step or by an oldV that no case matches; every
        // successful path returns before this point.
        LogUtil.d("upGradeDB failed, dropAndCreateAllTables");
        // onUpgrade runs inside the helper's own transaction, which the failed step's nested
        // transaction has marked for rollback. That transaction is ended here and the rebuild runs
        // in a fresh one, which the helper commits together with the new version.
        db.endTransaction();
        db.beginTransaction();
        // The earlier steps were undone with the ended transaction, so the drop runs against the
        // tables as they were before onUpgrade. Every table then comes back empty at its current
        // shape.
        dropAndCreateAllTables(db);
    }

    /**
     * Drops the fifteen tables by name with IF EXISTS, so a table a file never had is skipped
     * instead of throwing. The list has to match createAllTables: a table left out here would
     * survive a rebuild with its old columns, because the create methods use IF NOT EXISTS.
     */
    private void dropAllTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS app_download;");
        db.execSQL("DROP TABLE IF EXISTS author;");
        db.execSQL("DROP TABLE IF EXISTS topic;");
        db.execSQL("DROP TABLE IF EXISTS comic;");
        db.execSQL("DROP TABLE IF EXISTS comic_brief;");
        db.execSQL("DROP TABLE IF EXISTS search_history;");
        db.execSQL("DROP TABLE IF EXISTS find_banner;");
        db.execSQL("DROP TABLE IF EXISTS cache_task;");
        db.execSQL("DROP TABLE IF EXISTS feed;");
        db.execSQL("DROP TABLE IF EXISTS feed_image;");
        db.execSQL("DROP TABLE IF EXISTS topic_history;");
        db.execSQL("DROP TABLE IF EXISTS comic_read;");
        db.execSQL("DROP TABLE IF EXISTS kktrack;");
        db.execSQL("DROP TABLE IF EXISTS message_noti;");
        db.execSQL("DROP TABLE IF EXISTS app_update_notice;");
    }

    /**
     * Used for a failed upgrade and for every downgrade. All data is lost, and onCreate recreates
     * the tables inside whatever transaction the caller has open.
     */
    private void dropAndCreateAllTables(SQLiteDatabase db) {
        dropAllTables(db);
        onCreate(db);
    }

    /**
     * Each column has its own execSQL call, since execSQL runs one statement at a time. The
     * seventeen columns land after feed's step-3 columns in this order; existing rows read the
     * defaults, with share_url and user_avatar_url NULL.
     */
    private void addFeedColumns(SQLiteDatabase db) {
        db.execSQL(" ALTER TABLE feed ADD feed_id LONG DEFAULT '0'; ");
        db.execSQL(" ALTER TABLE feed ADD following INTEGER DEFAULT '0'; ");
        db.execSQL(" ALTER TABLE feed ADD account_id NVARCHAR DEFAULT '0'; ");
        db.execSQL(" ALTER TABLE feed ADD is_liked INTEGER DEFAULT '0'; ");
        db.execSQL(" ALTER TABLE feed ADD likes_count LONG DEFAULT '0'; ");
        db.execSQL(" ALTER TABLE feed ADD comments_count LONG DEFAULT '0'; ");
        db.execSQL(" ALTER TABLE feed ADD updated_at LONG DEFAULT '0'; ");
        db.execSQL(" ALTER TABLE feed ADD share_url NVARCHAR; ");
        db.execSQL(" ALTER TABLE feed ADD shared_count LONG DEFAULT '0'; ");
        db.execSQL(" ALTER TABLE feed ADD user_grade NVARCHAR DEFAULT '0'; ");
        db.execSQL(" ALTER TABLE feed ADD user_nickname NVARCHAR DEFAULT ''; ");
        db.execSQL(" ALTER TABLE feed ADD user_avatar_url NVARCHAR; ");
        db.execSQL(" ALTER TABLE feed ADD user_pub_feed INTEGER DEFAULT '0'; ");
        db.execSQL(" ALTER TABLE feed ADD user_reg_type INTEGER DEFAULT ''; ");
        db.execSQL(" ALTER TABLE feed ADD feed_source INTEGER DEFAULT '0'; ");
        db.execSQL(" ALTER TABLE feed ADD use_target INTEGER DEFAULT '0'; ");
        db.execSQL(" ALTER TABLE feed ADD rank INTEGER DEFAULT '0'; ");
    }

    /**
     * Three feed_image columns added in step 6; existing rows read the text '0' for account_id and
     * the number 0 for feed_source and use_target.
     */
    private void addFeedImageColumns(SQLiteDatabase db) {
        db.execSQL(" ALTER TABLE feed_image ADD account_id NVARCHAR DEFAULT '0'; ");
        db.execSQL(" ALTER TABLE feed_image ADD feed_source INTEGER DEFAULT '0'; ");
        db.execSQL(" ALTER TABLE feed_image ADD use_target INTEGER DEFAULT '0'; ");
    }

}
