package com.cyvetec.comic.ui;

import com.cyvetec.comic.cache.KKCacheManager;
import com.cyvetec.comic.db.model.CacheTaskModel;

/**
 * Mirrors the cache status into isCached and the adapter, from a status report or from the
 * day's saved cache task.
 */
class ComicDetailCacheListener implements KKCacheManager.UIListener {
    final ComicDetailActivity activity;

    ComicDetailCacheListener(ComicDetailActivity comicDetailActivity) {
        this.activity = comicDetailActivity;
    }

    @Override
    public void onStatusChanged(int status, int arg1, int arg2) {
        // Only STATUS_DONE counts as cached. Any other status clears the flag.
        this.activity.isCached = status == KKCacheManager.STATUS_DONE;
        // The adapter may not exist yet, so only the flag is kept.
        if (this.activity.adapter != null) {
            this.activity.adapter.setCached(this.activity.isCached);
        }
    }

    @Override
    public void onCacheStateChanged() {
        this.activity.isCached = CacheTaskModel.hasTask(System.currentTimeMillis());
        if (this.activity.adapter != null) {
            this.activity.adapter.setCached(this.activity.isCached);
        }
    }

    @Override
    public void onCacheUpdated(long comicId) {
    }
}
