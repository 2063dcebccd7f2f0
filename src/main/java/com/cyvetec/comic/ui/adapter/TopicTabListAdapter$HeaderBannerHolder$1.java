package com.cyvetec.comic.ui.adapter;

import com.cyvetec.comic.business.tracker.FindPageTracker;
import com.cyvetec.comic.rest.model.Banner;
import com.cyvetec.comic.ui.view.BannerImageView;
import com.cyvetec.library.tracker.EventType;

/**
 * Listener for the header banner pager. A loaded banner reports an impression, and a click fills
 * in the image view's source fields before handling it.
 */
class TopicTabListAdapter$HeaderBannerHolder$1 implements BannersAdapter.BannerListener {
    final TopicTabListAdapter.HeaderBannerHolder holder;

    TopicTabListAdapter$HeaderBannerHolder$1(TopicTabListAdapter.HeaderBannerHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onBannerLoaded(Banner banner, int sourceId) {
        if (this.holder.adapter.trackListener != null) {
            this.holder.adapter.trackListener.track(EventType.ReadAdsOnStart, new FindPageTracker.FindPageTrack(banner, this.holder.triggerItem, sourceId, this.holder.triggerItemName));
        }
    }

    @Override
    public void onBannerClick(BannerImageView imageView, int sourceId) {
        // The pager's current item serves as the order number, so item 2 produces the label
        // "Find_top_banner_2".
        int triggerOrderNumber = this.holder.mViewPager.getCurrentItem();
        imageView.setFrom("FindPage");
        imageView.setTypeInFind(1);
        imageView.setTriggerOrderNumber(triggerOrderNumber);
        imageView.setTriggerItem(this.holder.triggerItem);
        imageView.handleClick("Find_top_banner_" + triggerOrderNumber);
        if (this.holder.adapter.trackListener != null) {
            this.holder.adapter.trackListener.track(EventType.ClickAdsOnStart, new FindPageTracker.FindPageTrack(imageView.getAction(), this.holder.triggerItem, triggerOrderNumber, this.holder.triggerItemName));
        }
    }
}
