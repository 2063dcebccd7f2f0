package com.cyvetec.comic.ui.adapter;

import com.cyvetec.comic.business.tracker.FindPageTracker;
import com.cyvetec.comic.listener.IActionType;
import com.cyvetec.library.tracker.EventType;
import com.squareup.picasso.Callback;

/**
 * Reports an impression for the action type at this position after the image loads. Nothing is
 * reported on error or when trackListener is null.
 */
class TopicTabListAdapter$OneBannerViewHolder$1 implements Callback {
    final TopicTabListAdapter.OneBannerViewHolder holder;
    final IActionType type;

    TopicTabListAdapter$OneBannerViewHolder$1(TopicTabListAdapter.OneBannerViewHolder holder, IActionType iActionType, int i) {
        this.holder = holder;
        this.type = iActionType;
        this.position = i;
    }

    /**
     * This field is assigned in the constructor above; the order of the declarations does not
     * matter.
     */
    final int position;

    @Override
    public void onSuccess() {
        if (this.holder.adapter.trackListener != null) {
            this.holder.adapter.trackListener.track(EventType.ReadAdsOnStart, new FindPageTracker.FindPageTrack(this.type, this.holder.triggerItem, this.position, this.holder.triggerItemName));
        }
    }

    @Override
    public void onError() {
    }
}
