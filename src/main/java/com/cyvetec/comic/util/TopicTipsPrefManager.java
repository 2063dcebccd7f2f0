/*
 * Stores the follow-tip state in one SharedPreferences file reached through the app instance.
 * saveReadState writes the last topic, the last comic and the successive count together in one
 * edit. Tip levels use a separate key per topic. clearAll removes all of these values, and any
 * value not yet stored reads as 0.
 */
package com.cyvetec.comic.util;

import android.content.SharedPreferences;

import com.cyvetec.comic.KKMHApp;

/**
 * The reader's follow-tip state: the last topic and comic read, how many comics of that topic
 * were read in a row, and how many tips each topic has had.
 */
public final class TopicTipsPrefManager {
    private static final String PREFS_NAME = "com_cyvetec_comic_topic_tips";
    private static final String KEY_LAST_TOPIC_ID = "last_topic_id";
    private static final String KEY_LAST_COMIC_ID = "last_comic_id";
    private static final String KEY_SUCCESSIVE_COUNT = "successive_count";
    /**
     * Prefix for the per-topic keys: topic 42 is stored under "tip_level_42".
     */
    private static final String KEY_TIP_LEVEL = "tip_level_";

    private static SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE. The app instance must already exist when this runs.
        return KKMHApp.getInstance().getSharedPreferences(PREFS_NAME, 0);
    }

    public static long getLastTopicId() {
        return prefs().getLong(KEY_LAST_TOPIC_ID, 0L);
    }

    public static long getLastComicId() {
        return prefs().getLong(KEY_LAST_COMIC_ID, 0L);
    }

    public static int getSuccessiveCount() {
        return prefs().getInt(KEY_SUCCESSIVE_COUNT, 0);
    }

    public static void saveReadState(long topicId, long comicId, int successiveCount) {
        // All three values go through one editor, so a reader sees either all the old values or
        // all the new ones. apply writes to disk in the background.
        prefs().edit()
                .putLong(KEY_LAST_TOPIC_ID, topicId)
                .putLong(KEY_LAST_COMIC_ID, comicId)
                .putInt(KEY_SUCCESSIVE_COUNT, successiveCount)
                .apply();
    }

    public static int getTipLevel(long topicId) {
        return prefs().getInt(KEY_TIP_LEVEL + topicId, 0);
    }

    public static void increaseTipLevel(long topicId) {
        // Reads the current level and stores one more, so a topic with no entry goes from 0 to 1.
        prefs().edit().putInt(KEY_TIP_LEVEL + topicId, getTipLevel(topicId) + 1).apply();
    }

    public static void clearAll() {
        // Removes the tip levels of every topic as well as the read state.
        prefs().edit().clear().apply();
    }
}
