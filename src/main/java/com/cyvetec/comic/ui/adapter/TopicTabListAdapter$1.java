package com.cyvetec.comic.ui.adapter;

import com.cyvetec.comic.business.tracker.FindPageTracker;
import com.cyvetec.comic.rest.model.Banner;
import com.cyvetec.library.tracker.EventType;
import com.squareup.picasso.Callback;

/**
 * Picasso callback that reports a banner impression only after its image loads successfully; a
 * failed load reports nothing. The position sent is always 0.
 */
class TopicTabListAdapter$1 implements Callback {
    final TopicTabListAdapter adapter;
    final Banner banner;
    final TopicTabListAdapter.ImageViewHolder holder;

    TopicTabListAdapter$1(TopicTabListAdapter adapter, Banner banner, TopicTabListAdapter.ImageViewHolder imageViewHolder) {
        this.adapter = adapter;
        this.banner = banner;
        this.holder = imageViewHolder;
    }

    @Override
    public void onSuccess() {
        if (this.adapter.trackListener != null) {
            this.adapter.trackListener.track(EventType.ReadAdsOnStart, new FindPageTracker.FindPageTrack(this.banner, this.holder.triggerItem, 0, this.holder.triggerItemName));
        }
    }

    @Override
    public void onError() {
    }
}
