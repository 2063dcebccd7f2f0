package com.cyvetec.comic.business.tracker;

import android.content.ContentValues;

import com.cyvetec.comic.business.tracker.listener.ITrackValues;

/**
 * ClassName : TrackerUtils
 */
public final class TrackerUtils {

    private static final int ACTION_TYPE_NONE = 0;          // 无动作
    private static final int ACTION_TYPE_NO_JUMP = 13;      // 只展示，点击无跳转
    private static final int ACTION_TYPE_YOUZAN = 18;       // 有赞商城
    private static final int ACTION_TYPE_ZHIXING = 20;      // 直行广告

    /**
     * 点击后会打开页面的动作
     */
    public static boolean isPageType(int actionType) {
        return actionType > ACTION_TYPE_NONE && actionType != ACTION_TYPE_NO_JUMP;
    }

    /**
     * 需要上报展示的动作：所有有效动作，包括只展示的
     */
    public static boolean isReportType(int actionType) {
        return actionType > ACTION_TYPE_NONE;
    }

    public static boolean isYouzanType(int actionType) {
        return actionType == ACTION_TYPE_YOUZAN;
    }

    public static boolean isZhixingType(int actionType) {
        return actionType == ACTION_TYPE_ZHIXING;
    }

    /**
     * The extra values a page hands to a tracker: ContentValues as given, or those of an
     * ITrackValues; null for anything else.
     */
    public static ContentValues getTrackValues(Object extra) {
        if (extra instanceof ContentValues) {
            return (ContentValues) extra;
        }
        if (extra instanceof ITrackValues) {
            return ((ITrackValues) extra).toContentValues();
        }
        return null;
    }
}
