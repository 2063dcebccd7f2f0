package com.cyvetec.comic.cache;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.business.comic.ComicDetailManager;
import com.cyvetec.comic.db.model.CacheTaskModel;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.KKAPIError;
import com.cyvetec.comic.rest.KKCallback;
import com.cyvetec.comic.rest.model.API.ComicDetailResponse;
import com.cyvetec.comic.rest.model.Comic;
import com.cyvetec.comic.rest.model.FavTimelineResult;
import com.cyvetec.comic.util.DateUtil;
import com.cyvetec.comic.util.GsonUtil;
import com.cyvetec.comic.util.NetWorkUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Smart cache: the free chapters that followed topics published today are fetched ahead (detail
 * and images), so they open without waiting. Progress is kept in the day's CacheTaskModel; on
 * mobile data the cache waits until the user allows it. Listeners are called on the main thread.
 */
public class KKCacheManager {

    public static final int STATUS_CACHING = 1;
    public static final int STATUS_WAIT_WIFI = 2;
    public static final int STATUS_DONE = 4;

    public interface UIListener {
        void onStatusChanged(int status, int progress, int total);

        /**
         * The day's task was saved with a new state; read it back through CacheTaskModel.
         */
        void onCacheStateChanged();

        void onCacheUpdated(long comicId);
    }

    private static KKCacheManager instance;

    private final List<UIListener> listeners = new ArrayList<UIListener>();
    private boolean caching;
    private boolean mobileAllowed;
    private int cacheCount;

    public static synchronized KKCacheManager getInstance() {
        if (instance == null) {
            instance = new KKCacheManager();
        }
        return instance;
    }

    public void addUIListener(UIListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeUIListener(UIListener listener) {
        listeners.remove(listener);
    }

    /**
     * Caches up to count of today's free chapters from the first page of the followed timeline
     * that the day's task does not hold yet. Does nothing while a cache runs, nor when the timeline
     * can't be had (signed out, offline).
     */
    public void startCache(final int type, final int count) {
        if (caching) {
            return;
        }
        cacheCount = count;
        APIRestClient.getInstance().getFavTimeline(0, "", new KKCallback<FavTimelineResult>() {
            @Override
            public void onComplete(FavTimelineResult result, KKAPIError error) {
                if (error == null && result != null && result.getData() != null && !caching) {
                    cache(type, count, result.getData().getComics());
                }
            }
        });
    }

    private void cache(int type, int count, List<Comic> comics) {
        long now = System.currentTimeMillis();
        CacheTaskModel task = CacheTaskModel.findByTime(now);
        final List<String> cachedIds = new ArrayList<String>();
        if (task != null && task.getCachedComicIds() != null) {
            String[] ids = GsonUtil.fromJson(task.getCachedComicIds(), String[].class);
            if (ids != null) {
                cachedIds.addAll(Arrays.asList(ids));
            }
        }
        final List<Long> pending = new ArrayList<Long>();
        for (Comic comic : comics == null ? new ArrayList<Comic>() : comics) {
            if (pending.size() < count && comic.is_free() && DateUtil.isSameDay(comic.getCreated_at() * 1000L, now)
                    && !cachedIds.contains(String.valueOf(comic.getId()))) {
                pending.add(comic.getId());
            }
        }

        final CacheTaskModel current = new CacheTaskModel();
        current.setTime(now);
        current.setType(type);
        current.setCachedComicIds(GsonUtil.toJson(cachedIds));
        if (pending.isEmpty()) {
            saveAndNotify(current, STATUS_DONE);
            return;
        }
        if (!NetWorkUtil.isWifiConnected() && !mobileAllowed) {
            saveAndNotify(current, STATUS_WAIT_WIFI);
            return;
        }
        caching = true;
        current.setTotal(pending.size());
        saveAndNotify(current, STATUS_CACHING);
        for (final Long comicId : pending) {
            ComicDetailManager.preloadComic(KKMHApp.getInstance(), comicId, Integer.MAX_VALUE, new ComicDetailManager.ComicPreLoadCallBack() {
                @Override
                public void onPreLoadSuccess(ComicDetailResponse responseData) {
                    cachedIds.add(String.valueOf(comicId));
                    current.setCachedComicIds(GsonUtil.toJson(cachedIds));
                    for (UIListener listener : new ArrayList<UIListener>(listeners)) {
                        listener.onCacheUpdated(comicId);
                    }
                    onComicDone(current);
                }

                @Override
                public void onPreLoadFailed() {
                    onComicDone(current);
                }
            });
        }
    }

    /**
     * The user allowed the cache on mobile data: a waiting cache of that type starts now.
     */
    public void allowMobileCache(int type) {
        mobileAllowed = true;
        startCache(type, cacheCount);
    }

    final void onComicDone(CacheTaskModel task) {
        task.setProgress(task.getProgress() + 1);
        if (task.getProgress() < task.getTotal()) {
            saveAndNotify(task, STATUS_CACHING);
        } else {
            caching = false;
            saveAndNotify(task, STATUS_DONE);
        }
    }

    private void saveAndNotify(CacheTaskModel task, int status) {
        task.setStatus(status);
        CacheTaskModel.save(task);
        for (UIListener listener : new ArrayList<UIListener>(listeners)) {
            listener.onStatusChanged(status, task.getProgress(), task.getTotal());
            listener.onCacheStateChanged();
        }
    }
}
