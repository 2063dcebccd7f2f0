/*
 * Sets the activity's fromPush flag once the scrolled item index comes within three of the image
 * count.
 */
package com.cyvetec.comic.ui;

import com.cyvetec.comic.ui.adapter.ComicDetailAdapter;

class ComicDetailItemScrollChange implements ComicDetailAdapter.OnItemScrollChange {
    final ComicDetailActivity activity;

    ComicDetailItemScrollChange(ComicDetailActivity comicDetailActivity) {
        this.activity = comicDetailActivity;
    }

    @Override
    public void onItemScroll(int i) {
        if (!this.activity.fromPush && this.activity.comicDetail != null) {
            int length = this.activity.comicDetail.getImages() == null ? 0 : this.activity.comicDetail.getImages().length;
            // With 20 images, index 17 gives 3 and sets the flag. A missing image array counts as
            // 0.
            if (length - i <= 3) {
                this.activity.fromPush = true;
            }
        }
    }
}
