package com.cyvetec.comic.ui.adapter;

import com.cyvetec.comic.business.tracker.FindPageTracker;
import com.cyvetec.comic.rest.model.Banner;
import com.cyvetec.library.tracker.EventType;
import com.squareup.picasso.Callback;

/**
 * Picasso callback for OfficaicalEventViewHolder that reports the banner impression at pos once
 * its image has loaded. Load errors are ignored.
 */
class TopicTabListAdapter$OfficaicalEventViewHolder$1 implements Callback {
    final TopicTabListAdapter.OfficaicalEventViewHolder holder;
    final Banner banner;
    final int pos;

    TopicTabListAdapter$OfficaicalEventViewHolder$1(TopicTabListAdapter.OfficaicalEventViewHolder holder, Banner banner, int i) {
        this.holder = holder;
        this.banner = banner;
        this.pos = i;
    }

    @Override
    public void onSuccess() {
        if (this.holder.adapter.trackListener != null) {
            this.holder.adapter.trackListener.track(EventType.ReadAdsOnStart, new FindPageTracker.FindPageTrack(this.banner, this.holder.triggerItem, this.pos, this.holder.triggerItemName));
        }
    }

    @Override
    public void onError() {
    }
}
