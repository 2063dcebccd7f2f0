/*
 * Once comic detail is loaded, each scroll updates the furthest image read. Near the end it shows
 * the subscribe guide and starts loading the next comic.
 */
package com.cyvetec.comic.ui;

import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.cyvetec.comic.util.LogUtil;

class ComicDetailScrollListener extends RecyclerView.OnScrollListener {
    final ComicDetailActivity activity;

    ComicDetailScrollListener(ComicDetailActivity comicDetailActivity) {
        this.activity = comicDetailActivity;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (this.activity.comicDetail != null) {
            this.activity.updateMaxReadCount();
            // This is an integer form of "more than 90% read". With 40 images, 37 read gives 370 >
            // 360 and shows the guide, while 36 gives 360 and does not.
            if (!this.activity.tipShown && this.activity.maxReadCount * 10 > this.activity.comicDetail.getImageSize() * 9) {
                this.activity.showSubscribeGuide();
            }
            // With 40 images, loading starts once 35 have been read.
            if (!this.activity.loadingNextComic && this.activity.maxReadCount >= this.activity.comicDetail.getImageSize() - 5) {
                this.activity.loadNextComic();
            }
            if (LogUtil.DEBUG) {
                Log.d(ComicDetailActivity.logTag, "onScrolled....");
            }
        }
    }
}
