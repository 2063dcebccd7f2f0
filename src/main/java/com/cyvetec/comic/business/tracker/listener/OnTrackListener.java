package com.cyvetec.comic.business.tracker.listener;

import com.cyvetec.library.tracker.EventType;

/**
 * Receives the events that a list or page reports for its items.
 */
public interface OnTrackListener {

    void onTrack(EventType eventType, Object... params);
}
