package com.cyvetec.comic.business.tracker.listener;

import com.cyvetec.library.tracker.EventType;

import java.util.HashSet;
import java.util.Set;

/**
 * A track listener that remembers which keys it has tracked, so that an item shown again is
 * reported once until reset.
 */
public class OnDistinctTrackListener implements OnTrackListener {

    private final Set<String> trackedKeys = new HashSet<>();

    @Override
    public void onTrack(EventType eventType, Object... params) {
    }

    /**
     * Called when the item at this position comes into view.
     */
    public void onItemShown(int position) {
    }

    public synchronized boolean isDistinct(String key) {
        return !trackedKeys.contains(key);
    }

    public synchronized void markTracked(String key) {
        trackedKeys.add(key);
    }

    /**
     * Subclasses return false while their page should not report.
     */
    public boolean canTrack() {
        return true;
    }

    public synchronized void reset() {
        trackedKeys.clear();
    }
}
