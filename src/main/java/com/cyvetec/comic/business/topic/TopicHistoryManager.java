package com.cyvetec.comic.business.topic;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvetec.comic.KKMHApp;

/**
 * Remembers, per topic, the last chapter opened in the reader, so reopening that chapter can jump
 * back to where reading stopped.
 */
public class TopicHistoryManager {

    private static SharedPreferences getPrefs() {
        return KKMHApp.getInstance().getSharedPreferences("com_cyvetec_comic_topic_read", Context.MODE_PRIVATE);
    }

    /**
     * True when comicId is the chapter last opened in topicId.
     */
    public static boolean hasReadHistory(long topicId, long comicId) {
        return getPrefs().getLong(String.valueOf(topicId), -1L) == comicId;
    }

    public static void saveReadHistory(long topicId, long comicId) {
        getPrefs().edit().putLong(String.valueOf(topicId), comicId).apply();
    }
}
