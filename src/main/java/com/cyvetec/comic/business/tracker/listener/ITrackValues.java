package com.cyvetec.comic.business.tracker.listener;

import android.content.ContentValues;

/**
 * A page that hands extra tracking values (such as CommentTracker.buildPriceValues) to a tracker.
 */
public interface ITrackValues {

    ContentValues toContentValues();
}
