package com.cyvetec.comic.cache;

/**
 * A KKCacheManager.UIListener for callers that only want some of the events; the others do
 * nothing.
 */
public class DefaultCacheListener implements KKCacheManager.UIListener {

    @Override
    public void onStatusChanged(int status, int progress, int total) {
    }

    @Override
    public void onCacheStateChanged() {
    }

    @Override
    public void onCacheUpdated(long comicId) {
    }
}
