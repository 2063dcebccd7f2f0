/*
 * Reacts to ad tracking events on the comic page. A ReadAdsOnStart event is tracked once per key
 * as a page enter plus a "show_advs" banner action. A ClickAdsOnStart event is tracked every time
 * as a page exit plus a "click_advs" action. Events with no parameters, or whose first parameter
 * is not an IActionType, are ignored.
 */
package com.cyvetec.comic.ui;

import android.text.TextUtils;
import android.util.Log;

import com.cyvetec.comic.business.tracker.ComicPageTracker;
import com.cyvetec.comic.business.tracker.KKBannerTracker;
import com.cyvetec.comic.business.tracker.listener.OnDistinctTrackListener;
import com.cyvetec.comic.listener.IActionType;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.library.tracker.EventType;

class ComicDetailTrackListener extends OnDistinctTrackListener {
    final ComicDetailActivity activity;

    ComicDetailTrackListener(ComicDetailActivity comicDetailActivity) {
        this.activity = comicDetailActivity;
    }

    @Override
    public void onTrack(EventType eventType, Object... params) {
        if (params != null && params.length != 0) {
            Object param = params[0];
            if (param instanceof IActionType) {
                IActionType actionType = (IActionType) param;
                if (EventType.ReadAdsOnStart.equals(eventType)) {
                    String requestId = actionType.getRequestId();
                    // An empty or null request ID skips show tracking entirely, since no
                    // de-duplication key can be built.
                    if (!TextUtils.isEmpty(requestId)) {
                        // For example, request ID "r1" and action ID 5 give the key "r1_5".
                        // isDistinct and canTrack must both pass before markTracked records it.
                        String key = requestId + "_" + actionType.getId();
                        if (isDistinct(key) && canTrack()) {
                            markTracked(key);
                            if (LogUtil.DEBUG) {
                                Log.d(KKBannerTracker.TAG, ComicDetailActivity.logTag + ", ReadAdsOnStart");
                            }
                            ComicPageTracker.trackPageEnter(this.activity, actionType, this.activity.comicDetail);
                            KKBannerTracker.trackBannerAction("show_advs", actionType);
                        }
                    }
                } else if (EventType.ClickAdsOnStart.equals(eventType)) {
                    if (LogUtil.DEBUG) {
                        Log.d(KKBannerTracker.TAG, ComicDetailActivity.logTag + ", ClickAdsOnStart");
                    }
                    ComicPageTracker.trackPageExit(this.activity, actionType, this.activity.comicDetail);
                    KKBannerTracker.trackBannerAction("click_advs", actionType);
                }
            }
        }
    }
}
