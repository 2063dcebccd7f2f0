/*
 * Checks how the database helper handles a kkmh.db file already on disk with a different schema
 * version, ending each time at version 16. Each test builds the old file by hand through
 * SQLiteDatabase, stamps a version and closes it. Only then does it ask the helper singleton for a
 * writable database, so opening runs the helper's upgrade or downgrade against that file. The
 * assertions read row counts and column names from the result. The shared helper is reset before
 * and after each test, so no open connection carries over to the next file.
 */
package com.cyvetec.comic.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The upgrade and wipe rules of kkmh.db, from files an older or newer app left behind.
 */
@RunWith(RobolectricTestRunner.class)
public class KKMHDatabaseHelperTest {

    private Context context;
    private File file;

    /**
     * The helper is reset before the file is deleted so that no open connection still holds it.
     * mkdirs is needed because opening a database by File does not create its folder.
     */
    @Before
    public void setUp() throws Exception {
        KKMHProviderTest.resetHelper();
        context = RuntimeEnvironment.getApplication();
        file = context.getDatabasePath("kkmh.db");
        file.getParentFile().mkdirs();
        context.deleteDatabase("kkmh.db");
    }

    @After
    public void tearDown() throws Exception {
        KKMHProviderTest.resetHelper();
    }

    /**
     * Writes the statements into a bare file, sets its user version and closes it before the
     * helper opens the same path. The helper then sees, for example, 15 against its own 16 and
     * runs its upgrade on open.
     */
    private SQLiteDatabase openOld(int version, String... statements) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String statement : statements) {
            db.execSQL(statement);
        }
        db.setVersion(version);
        db.close();
        return KKMHDatabaseHelper.getInstance(context).getWritableDatabase();
    }

    /**
     * Counts rows by reading the whole table through a cursor, which is closed even if the read
     * throws.
     */
    private static int count(SQLiteDatabase db, String table) {
        Cursor cursor = db.rawQuery("SELECT * FROM " + table, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * LIMIT 0 returns no rows, but the cursor still carries the table's column names, so a missing
     * column gives index -1.
     */
    private static boolean hasColumn(SQLiteDatabase db, String table, String column) {
        Cursor cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
        try {
            return cursor.getColumnIndex(column) >= 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * A version 15 file keeps its reading history; the last step adds the free flags (default 1)
     * and the game notice table.
     */
    @Test
    public void lastStepKeepsRowsAndAddsColumns() {
        // Only topic_history gets a row. The other tables are created bare, so the columns
        // asserted below must have been added by the upgrade.
        SQLiteDatabase db = openOld(15,
                "CREATE TABLE topic_history (_id LONG NOT NULL, topic_title NVARCHAR, topic_image_url TEXT, "
                        + "comic_id LONG, comic_title NVARCHAR, update_comic_id LONG, update_comic_title TEXT, "
                        + "read_position INTEGER DEFAULT '0', read_at_y INTEGER DEFAULT '0', account_id LONG, "
                        + "read_time LONG DEFAULT '0', is_readed INTEGER DEFAULT '0', is_show INTEGER DEFAULT '1')",
                "CREATE TABLE topic (_id INTEGER PRIMARY KEY AUTOINCREMENT, topic_id INTEGER, title TEXT)",
                "CREATE TABLE comic_brief (_id INTEGER PRIMARY KEY AUTOINCREMENT, comic_id INTEGER)",
                "CREATE TABLE comic (_id INTEGER PRIMARY KEY AUTOINCREMENT, comic_id INTEGER)",
                "INSERT INTO topic_history (_id, topic_title) VALUES (4, 'Kept')");

        assertEquals(16, db.getVersion());
        // The insert set neither free flag, so the 1 read back for each comes from the default the
        // upgrade gives the new columns.
        Cursor cursor = db.rawQuery("SELECT topic_title, is_free, is_comic_free FROM topic_history", null);
        try {
            assertTrue(cursor.moveToFirst());
            assertEquals("Kept", cursor.getString(0));
            assertEquals(1, cursor.getInt(1));
            assertEquals(1, cursor.getInt(2));
        } finally {
            cursor.close();
        }
        assertTrue(hasColumn(db, "comic", "can_view"));
        assertTrue(hasColumn(db, "topic", "special_offer"));
        // app_update_notice is not in the old file, so an empty count shows the upgrade created
        // it.
        assertEquals(0, count(db, "app_update_notice"));
    }

    /**
     * A version 1 file, with only its downloads, goes through every step and keeps its rows.
     */
    @Test
    public void firstStepOnKeepsRows() {
        SQLiteDatabase db = openOld(1,
                "CREATE TABLE app_download (_id INTEGER PRIMARY KEY AUTOINCREMENT, app_id INTEGER, package_name TEXT, "
                        + "url TEXT, path TEXT, hash TEXT, download_id INTEGER, status INTEGER)",
                "INSERT INTO app_download (app_id) VALUES (1)");

        assertEquals(16, db.getVersion());
        // The single row survives every step from 1 to 16, and feed, never created here, now
        // exists with a later column.
        assertEquals(1, count(db, "app_download"));
        assertTrue(hasColumn(db, "app_download", "version"));
        assertTrue(hasColumn(db, "feed", "link_platform"));
    }

    /**
     * A step that fails ends the upgrade in a rebuild of every table in today's shape, without
     * the old rows.
     */
    @Test
    public void failedStepRebuildsAllTables() {
        SQLiteDatabase db = openOld(4,
                "CREATE TABLE author (_id INTEGER PRIMARY KEY AUTOINCREMENT, author_id INTEGER, u_intro TEXT)",
                "CREATE TABLE app_download (_id INTEGER PRIMARY KEY AUTOINCREMENT, app_id INTEGER)",
                "INSERT INTO app_download (app_id) VALUES (1)");

        assertEquals(16, db.getVersion());
        // Zero rows where one was inserted shows app_download was dropped and recreated rather
        // than altered; kktrack, never created here, exists as well.
        assertEquals(0, count(db, "app_download"));
        assertTrue(hasColumn(db, "app_download", "version"));
        assertTrue(hasColumn(db, "author", "follower_count"));
        assertEquals(0, count(db, "kktrack"));
    }

    /**
     * A file from a newer app is wiped whole, the game update notices included.
     */
    @Test
    public void downgradeWipesEveryTable() {
        // Version 17 is above the helper's 16, so opening takes the downgrade path.
        SQLiteDatabase db = openOld(17,
                "CREATE TABLE app_update_notice (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name NVARCHAR, "
                        + "version LONG DEFAULT '0')",
                "INSERT INTO app_update_notice (package_name, version) VALUES ('com.example.game', 3)",
                "CREATE TABLE search_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, search_content TEXT)",
                "INSERT INTO search_history (search_content) VALUES ('cats')");

        assertEquals(16, db.getVersion());
        // Both tables had a row and both come back empty, while topic_history is rebuilt with its
        // newest column.
        assertEquals(0, count(db, "app_update_notice"));
        assertEquals(0, count(db, "search_history"));
        assertTrue(hasColumn(db, "topic_history", "is_comic_free"));
    }
}
