/*
 * Drives KKMHProvider only through a ContentResolver, the same way the models reach it, and checks
 * the write rules each table follows. Some tables treat update() as an upsert: a row is inserted
 * when none matches its key, or its key plus slot, and that row is edited on later saves. Other
 * tables take plain inserts that return the new row's uri. Each test registers a fresh provider
 * under the authority that its applyBatch calls also name. resetHelper drops the process-wide
 * database helper around every test, and KKMHDatabaseHelperTest uses it as well.
 */
package com.cyvetec.comic.db;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The provider as the models call it: keyed upserts through update(), plain inserts, selection
 * upserts, batches and deletes, all through the ContentResolver.
 */
@RunWith(RobolectricTestRunner.class)
public class KKMHProviderTest {

    /**
     * Resolver of the Robolectric application, through which every query, write and batch below
     * goes.
     */
    private ContentResolver resolver;

    /**
     * The helper is reset before the provider is registered, so the provider opens a new database,
     * not one an earlier test left open.
     */
    @Before
    public void setUp() throws Exception {
        resetHelper();
        Robolectric.setupContentProvider(KKMHProvider.class, "com.cyvetec.comic.provider");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @After
    public void tearDown() throws Exception {
        resetHelper();
    }

    /**
     * The helper is a process-wide singleton; each test opens its own database.
     */
    static void resetHelper() throws Exception {
        // instance is a private static field, so it is reached by reflection and read with a null
        // target. The helper is closed before the field is cleared so its connection is released;
        // if no helper was made yet, only the clearing happens.
        Field field = KKMHDatabaseHelper.class.getDeclaredField("instance");
        field.setAccessible(true);
        KKMHDatabaseHelper helper = (KKMHDatabaseHelper) field.get(null);
        if (helper != null) {
            helper.close();
        }
        field.set(null, null);
    }

    /**
     * Projecting only _id is enough to count matches. assertNotNull makes a missing cursor fail as
     * an assertion rather than a NullPointerException.
     */
    private int count(Uri uri, String selection, String[] args) {
        Cursor cursor = resolver.query(uri, new String[] { "_id" }, selection, args, null);
        assertNotNull(cursor);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads the column from the first matching row only and answers null when nothing matches.
     */
    private String readString(Uri uri, String column, String selection, String[] args) {
        Cursor cursor = resolver.query(uri, new String[] { column }, selection, args, null);
        assertNotNull(cursor);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * ComicModel, TopicModel, AuthorModel, CacheTaskModel, NotiMessageModel and DownloadInfo save
     * with update(): the first save inserts, the next one with the same key edits that row, the id
     * form of delete removes it, and a key of 0 writes nothing.
     */
    @Test
    public void keyedTablesInsertThenUpdateOnTheirKey() {
        // Each entry is a table uri, the key column its upsert matches on, and a text column used
        // to tell the two saves apart. cache_task is keyed on time.
        Object[][] tables = {
                { DBConstants.Comic.comicUri, "comic_id", "title" },
                { DBConstants.Topic.topicUri, "topic_id", "title" },
                { DBConstants.Author.authorUri, "author_id", "nickname" },
                { DBConstants.AppDownload.appDownloadUri, "app_id", "title" },
                { DBConstants.CacheTask.cacheTaskUri, "time", "images" },
        };
        for (Object[] table : tables) {
            Uri uri = (Uri) table[0];
            String key = (String) table[1];
            String column = (String) table[2];
            // Selection arguments are strings. The key columns' numeric affinity lets "7" match
            // the stored 7.
            String[] args = { "7" };
            ContentValues values = new ContentValues();
            values.put(key, 7L);
            values.put(column, "first");
            // No selection is given, so the provider must find the row by the key in the values.
            // On the first save nothing matches, and the insert is reported as one row.
            assertEquals(1, resolver.update(uri, values, null, null));
            values.put(column, "second");
            resolver.update(uri, values, null, null);

            // Exactly one row after two saves shows the second save edited the first row instead
            // of adding another.
            assertEquals(uri.toString(), 1, count(uri, key + " = ? ", args));
            assertEquals(uri.toString(), "second", readString(uri, column, key + " = ? ", args));
        }

        ContentValues noKey = new ContentValues();
        noKey.put("comic_id", 0L);
        // A key of 0 is refused: the count is 0 and, as the delete checks below show, no row is
        // written.
        assertEquals(0, resolver.update(DBConstants.Comic.comicUri, noKey, null, null));

        // The appended segment 7 is the key value saved above. The comic and app_download rows are
        // each removed, so the comic table ends empty.
        assertEquals(1, resolver.delete(Uri.withAppendedPath(DBConstants.Comic.comicUri, "7"), null, null));
        assertEquals(1, resolver.delete(Uri.withAppendedPath(DBConstants.AppDownload.appDownloadUri, "7"), null, null));
        assertEquals(0, count(DBConstants.Comic.comicUri, null, null));

        // ComicModel.clearNonFree keeps the rows stored as free
        ContentValues paid = new ContentValues();
        paid.put("comic_id", 1L);
        paid.put("is_free", 0);
        // Rows 1 and 2 differ only in is_free, so the selection delete below must hit row 1 alone.
        resolver.update(DBConstants.Comic.comicUri, paid, null, null);
        ContentValues free = new ContentValues();
        free.put("comic_id", 2L);
        free.put("is_free", 1);
        resolver.update(DBConstants.Comic.comicUri, free, null, null);
        resolver.delete(DBConstants.Comic.comicUri, "is_free = 0 ", null);
        // Only comic 2, stored as free, remains, and it is the table's only row.
        assertEquals(1, count(DBConstants.Comic.comicUri, "comic_id = 2", null));
        assertEquals(1, count(DBConstants.Comic.comicUri, null, null));
    }

    /**
     * A list slot is comic_id with cache_index and data_category: the same comic in two slots
     * keeps two rows, and the slot delete of ComicBriefModel leaves the other one.
     */
    @Test
    public void comicBriefRowsAreKeptPerListSlot() {
        // The same comic_id 9 is saved in slots 1 and 2 of category 2, and each slot is saved
        // twice.
        for (int index = 1; index <= 2; index++) {
            ContentValues values = new ContentValues();
            values.put("comic_id", 9L);
            values.put("cache_index", index);
            values.put("data_category", 2);
            values.put("title", "slot" + index);
            resolver.update(DBConstants.ComicBrief.comicBriefUri, values, null, null);
            values.put("title", "again" + index);
            resolver.update(DBConstants.ComicBrief.comicBriefUri, values, null, null);
        }
        // Two rows, not four or one: the second save in a slot edits that slot's row, and a second
        // slot adds a row.
        assertEquals(2, count(DBConstants.ComicBrief.comicBriefUri, null, null));
        // Slot 2 holds the title from its second save.
        assertEquals("again2", readString(DBConstants.ComicBrief.comicBriefUri, "title",
                "cache_index = ?  and data_category = ? ", new String[] { "2", "2" }));

        // Removes slot 1 of category 2 only; the slot 2 row stays.
        resolver.delete(DBConstants.ComicBrief.comicBriefUri, "cache_index =?  and data_category =? ", new String[] { "1", "2" });
        assertEquals(1, count(DBConstants.ComicBrief.comicBriefUri, null, null));
    }

    /**
     * Messages are keyed by noti_id together with broadcast.
     */
    @Test
    public void messagesAreKeyedByIdAndBroadcast() {
        // The same noti_id 5 is saved with broadcast 0 and with broadcast 1, twice each.
        for (int broadcast = 0; broadcast <= 1; broadcast++) {
            ContentValues values = new ContentValues();
            values.put("noti_id", 5L);
            values.put("broadcast", broadcast);
            values.put("title", "first");
            resolver.update(DBConstants.MessageNoti.messageNotiUri, values, null, null);
            values.put("title", "second");
            resolver.update(DBConstants.MessageNoti.messageNotiUri, values, null, null);
        }
        // One row per broadcast value, each edited in place by its second save.
        assertEquals(2, count(DBConstants.MessageNoti.messageNotiUri, null, null));
        assertEquals("second", readString(DBConstants.MessageNoti.messageNotiUri, "title", "broadcast = 1", null));

        // A null selection removes every message.
        resolver.delete(DBConstants.MessageNoti.messageNotiUri, null, null);
        assertEquals(0, count(DBConstants.MessageNoti.messageNotiUri, null, null));
    }

    /**
     * TopicHistoryModel: save is an update keyed on _id that inserts the first time, hiding clears
     * is_show, the title batch and the delete batch go through applyBatch.
     */
    @Test
    public void topicHistorySaveHideAndBatches() throws Exception {
        Uri uri = DBConstants.TopicHistory.topicHistoryUri;
        String[] topic = { "12" };
        ContentValues values = new ContentValues();
        values.put("_id", 12L);
        values.put("comic_id", 120L);
        values.put("read_position", 3);
        // The selection names _id 12, which no row has yet, so this first update inserts. The
        // second update edits the same row.
        resolver.update(uri, values, "_id = ? ", topic);
        values.put("comic_id", 121L);
        resolver.update(uri, values, "_id = ? ", topic);
        // is_show is not in the values, yet the row counts as shown, so its stored value comes
        // from the column default.
        assertEquals(1, count(uri, "is_show = ? ", new String[] { "1" }));
        // The integer comic_id comes back as the text 121 through getString.
        assertEquals("121", readString(uri, "comic_id", "_id = ? ", topic));

        ArrayList<ContentProviderOperation> titles = new ArrayList<>();
        titles.add(ContentProviderOperation.newUpdate(uri).withSelection("_id = ? ", topic)
                .withValue("update_comic_title", "Chapter 9").build());
        // The authority must be the one registered in setUp, or the batch cannot reach this
        // provider.
        resolver.applyBatch("com.cyvetec.comic.provider", titles);
        assertEquals("Chapter 9", readString(uri, "update_comic_title", "_id = ? ", topic));

        ContentValues hide = new ContentValues();
        hide.put("is_show", 0);
        // Clears is_show on every shown row, the only row here included.
        resolver.update(uri, hide, "is_show=1", null);
        assertEquals(0, count(uri, "is_show = ? ", new String[] { "1" }));
        // Hiding keeps the row; only is_show changed.
        assertEquals(1, count(uri, null, null));

        ArrayList<ContentProviderOperation> deletes = new ArrayList<>();
        deletes.add(ContentProviderOperation.newDelete(uri).withSelection("_id = ? ", topic).build());
        resolver.applyBatch("com.cyvetec.comic.provider", deletes);
        assertEquals(0, count(uri, null, null));
    }

    /**
     * KKTrackMode: tracks are inserted, read back by key and status 0, marked sent in a batch,
     * and the sent ones are deleted; an update with a selection that matches nothing inserts.
     */
    @Test
    public void trackQueueInsertMarkAndCleanup() throws Exception {
        Uri uri = DBConstants.KKTrack.kkTrackUri;
        ContentValues values = new ContentValues();
        values.put("track_key", "show_advs");
        values.put("status", 0);
        values.put("c1", "3");
        // Plain insert: the returned uri ends in the new row's _id, which the batch below uses.
        Uri row = resolver.insert(uri, values);
        assertNotNull(row);
        values.put("c1", "4");
        resolver.insert(uri, values);
        // The second insert with the same track_key added a row instead of editing, so two unsent
        // tracks exist.
        assertEquals(2, count(uri, "track_key = ? AND status=0", new String[] { "show_advs" }));

        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // The status is given as the text 1. The count of status=0 rows falling from 2 to 1 shows
        // the batch updated that row.
        ops.add(ContentProviderOperation.newUpdate(uri).withSelection("_id = ? ", new String[] { row.getLastPathSegment() })
                .withValue("status", "1").build());
        resolver.applyBatch("com.cyvetec.comic.provider", ops);
        assertEquals(1, count(uri, "track_key = ? AND status=0", new String[] { "show_advs" }));

        // Deletes only rows with status 1, leaving the one still unsent.
        resolver.delete(uri, "status=1", null);
        assertEquals(1, count(uri, null, null));

        ContentValues click = new ContentValues();
        click.put("track_key", "click_advs");
        click.put("status", 1);
        // No row has track_key click_advs with c1 8, so this update inserts one row, without a c1
        // value.
        resolver.update(uri, click, "track_key = ? AND c1 = ? ", new String[] { "click_advs", "8" });
        assertEquals(1, count(uri, "track_key = ? ", new String[] { "click_advs" }));
    }

    /**
     * search_history, comic_read, app_update_notice, feed and feed_image take plain inserts that
     * answer the new row's uri, and deletes with the models' selections.
     */
    @Test
    public void plainInsertTablesReadBackAndDelete() {
        ContentValues search = new ContentValues();
        search.put("search_content", "cats");
        assertNotNull(resolver.insert(DBConstants.SearchHistory.searchHistoryUri, search));
        search.put("search_content", "dogs");
        resolver.insert(DBConstants.SearchHistory.searchHistoryUri, search);
        // Deletes by content, leaving dogs as the only search row.
        resolver.delete(DBConstants.SearchHistory.searchHistoryUri, "search_content = ? ", new String[] { "cats" });
        assertEquals("dogs", readString(DBConstants.SearchHistory.searchHistoryUri, "search_content", null, null));

        ContentValues read = new ContentValues();
        read.put("comic_id", 30L);
        read.put("read_count", 4);
        Uri readRow = resolver.insert(DBConstants.ComicRead.comicReadUri, read);
        assertNotNull(readRow);
        // The IN list holds the single _id taken from the uri that the insert returned.
        resolver.delete(DBConstants.ComicRead.comicReadUri, "_id IN(" + readRow.getLastPathSegment() + ")", null);
        assertEquals(0, count(DBConstants.ComicRead.comicReadUri, null, null));

        ContentValues notice = new ContentValues();
        notice.put("package_name", "com.example.game");
        notice.put("version", 3L);
        resolver.insert(DBConstants.AppUpdateNotice.appUpdateNoticeUri, notice);
        // The version is matched as the string 3 against the stored long 3.
        assertEquals(1, count(DBConstants.AppUpdateNotice.appUpdateNoticeUri, "package_name = ? AND version = ? ",
                new String[] { "com.example.game", "3" }));

        ContentValues feed = new ContentValues();
        feed.put("identity", "draft-1");
        feed.put("content", "hello");
        assertNotNull(resolver.insert(DBConstants.Feed.feedUri, feed));
        feed.put("content", "edited");
        // Update with no selection: the count of 1 after it shows the feed row, matched by its
        // identity value, was edited rather than a second row added.
        resolver.update(DBConstants.Feed.feedUri, feed, null, null);
        assertEquals("edited", readString(DBConstants.Feed.feedUri, "content", "identity = ? ", new String[] { "draft-1" }));
        assertEquals(1, count(DBConstants.Feed.feedUri, null, null));

        ContentValues image = new ContentValues();
        image.put("identity", "draft-1");
        image.put("status", 0);
        Uri imageRow = resolver.insert(DBConstants.FeedImage.feedImageUri, image);
        image.put("status", 1);
        image.put("qiniu_key", "k1");
        // The image row is edited by its _id, so identity plus status 1 then finds it with its new
        // key.
        resolver.update(DBConstants.FeedImage.feedImageUri, image, "_id = ? ", new String[] { imageRow.getLastPathSegment() });
        assertEquals("k1", readString(DBConstants.FeedImage.feedImageUri, "qiniu_key", "identity = ? AND status = 1", new String[] { "draft-1" }));
        // Deletes every image row of the draft.
        resolver.delete(DBConstants.FeedImage.feedImageUri, "identity = ? ", new String[] { "draft-1" });
        assertEquals(0, count(DBConstants.FeedImage.feedImageUri, null, null));
    }
}
