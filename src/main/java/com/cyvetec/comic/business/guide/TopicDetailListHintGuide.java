/*
 * Reads and writes the flag that records whether the topic detail list hint has been shown,
 * delegating both calls to PreferencesStorageUtil with the caller's context.
 */
package com.cyvetec.comic.business.guide;

import android.content.Context;

import com.cyvetec.comic.storage.PreferencesStorageUtil;

/**
 * TopicDetailFragment 目录排序和提示气泡 Guide 逻辑管理器。
 */
public class TopicDetailListHintGuide {

    public static boolean isHintShown(Context context) {
        return PreferencesStorageUtil.isTopicDetailListHintShown(context);
    }

    public static void setHintShown(Context context, boolean isShow) {
        PreferencesStorageUtil.setTopicDetailListHintShown(context, isShow);
    }
}
