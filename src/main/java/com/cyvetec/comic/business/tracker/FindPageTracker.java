package com.cyvetec.comic.business.tracker;

import android.content.Context;

import com.cyvetec.comic.listener.IActionType;
import com.cyvetec.library.tracker.EventType;

/**
 * 发现页广告统计: the track listener of the find page's banners and events.
 */
public class FindPageTracker {

    public static class FindPageTrack {
        public final IActionType action;
        public final int triggerItem;
        public final int triggerOrderNumber;
        public final int triggerItemType;

        public FindPageTrack(IActionType action, int triggerItem, int triggerOrderNumber, int triggerItemType) {
            this.action = action;
            this.triggerItem = triggerItem;
            this.triggerOrderNumber = triggerOrderNumber;
            this.triggerItemType = triggerItemType;
        }
    }

    private final Context context;

    public FindPageTracker(Context context) {
        this.context = context;
    }

    /**
     * ReadAdsOnStart reports a banner shown and ClickAdsOnStart a banner tapped, on the find page.
     */
    public void track(EventType eventType, FindPageTrack track) {
        if (track == null) {
            return;
        }
        if (EventType.ReadAdsOnStart.equals(eventType)) {
            StartupPageTracker.trackReadAds(context, "FindPage", track.action, track.triggerItem,
                    track.triggerOrderNumber, track.triggerItemType, null);
        } else if (EventType.ClickAdsOnStart.equals(eventType)) {
            StartupPageTracker.trackClickAds(context, "FindPage", track.action, track.triggerItem,
                    track.triggerOrderNumber, track.triggerItemType, null);
        }
    }
}
