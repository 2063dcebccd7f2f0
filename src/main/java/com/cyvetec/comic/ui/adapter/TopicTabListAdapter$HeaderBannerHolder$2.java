package com.cyvetec.comic.ui.adapter;

import android.support.v4.view.ViewPager;

import com.cyvetec.comic.rest.model.Banner;

/**
 * Makes the banner pager loop. It holds extra pages at index 0 and banners.size() + 1, and jumps
 * without animation to the matching real page. With 3 banners, reaching page 4 jumps to 1 and
 * reaching page 0 jumps to 3.
 */
class TopicTabListAdapter$HeaderBannerHolder$2 implements ViewPager.OnPageChangeListener {
    final TopicTabListAdapter.HeaderBannerHolder holder;

    TopicTabListAdapter$HeaderBannerHolder$2(TopicTabListAdapter.HeaderBannerHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Jumps early once a scroll at either edge is within a hundredth of a page.
        if (position == this.holder.banners.size() && positionOffset > 0.99) {
            this.holder.mViewPager.setCurrentItem(1, false);
        } else if (position == 0 && positionOffset < 0.01) {
            this.holder.mViewPager.setCurrentItem(this.holder.banners.size(), false);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (this.holder.banners != null && position >= 1 && position <= this.holder.banners.size() && this.holder.adapter.visibleToUser) {
            this.holder.trackBannerShown((Banner) this.holder.banners.get(position - 1), position - 1);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // States 0, 1 and 2 are idle, dragging and settling. Dragging cancels the pending
        // auto-scroll of the adapter runnable, and settling posts it again after 4000 ms.
        switch (state) {
            case 0:
                if (this.holder.mViewPager.getCurrentItem() == this.holder.banners.size() + 1) {
                    this.holder.mViewPager.setCurrentItem(1, false);
                } else if (this.holder.mViewPager.getCurrentItem() == 0) {
                    this.holder.mViewPager.setCurrentItem(this.holder.banners.size(), false);
                }
                this.holder.adapter.autoScroll = true;
                return;
            case 1:
                this.holder.mViewPager.removeCallbacks(this.holder.adapter);
                this.holder.adapter.autoScroll = false;
                return;
            case 2:
                this.holder.adapter.autoScroll = true;
                this.holder.mViewPager.postDelayed(this.holder.adapter, 4000);
                return;
            default:
                return;
        }
    }
}
