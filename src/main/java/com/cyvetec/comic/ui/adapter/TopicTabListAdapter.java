/*
 * Flattens three lists into one row sequence: at most one banner row, then the events, then a
 * title row and the topics whenever any topic exists. getItemViewType and onBindViewHolder both
 * offset positions by headerCount and events.size, so those counts must stay in step. The carousel
 * holder bound last is kept in headerHolder, and the adapter posts itself as a Runnable on that
 * holder's pager. setVisibleToUser, run and the pager's scroll-state listener together start,
 * repeat and cancel that post. Holders report impressions through Picasso callbacks and clicks
 * through clickBanner, both to trackListener.
 */
package com.cyvetec.comic.ui.adapter;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.business.tracker.FindPageTracker;
import com.cyvetec.comic.data.DataUploadTracker;
import com.cyvetec.comic.listener.IActionType;
import com.cyvetec.comic.rest.model.Banner;
import com.cyvetec.comic.rest.model.Topic;
import com.cyvetec.comic.ui.TopicStylesActivity;
import com.cyvetec.comic.ui.view.BannerImageView;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.library.tracker.EventType;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The discover page: a looping banner carousel on top (a still banner when there is only one),
 * the official events (the first one large), then the recommended topics. The adapter itself is
 * the carousel's auto-scroll step, run every 4 s while the page is in view.
 */
public class TopicTabListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Runnable {

    /**
     * These values are also passed to tracking as triggerItemType, so changing a number changes
     * what gets reported.
     */
    private static final int TYPE_HEADER_BANNER = 1;
    private static final int TYPE_ONE_BANNER = 2;
    private static final int TYPE_IMAGE = 3;
    private static final int TYPE_EVENT = 4;
    private static final int TYPE_TOPIC = 5;
    private static final int TYPE_TOPIC_HEADER = 6;

    /**
     * Milliseconds between automatic carousel steps, used by run, setVisibleToUser and the pager's
     * settling state.
     */
    static final long AUTO_SCROLL_DELAY = 4000L;

    private final Activity activity;
    private final LayoutInflater inflater;
    /**
     * Handed to every BannersAdapter the carousel creates, so one tracker lives as long as this
     * adapter rather than each pager adapter.
     */
    private final DataUploadTracker<Integer> uploadTracker = new DataUploadTracker<>();
    private final List<Banner> banners = new ArrayList<>();
    private final List<Banner> events = new ArrayList<>();
    private final List<Topic> topics = new ArrayList<>();
    /**
     * The multi-banner holder bound last; null until that row is bound and again after setData,
     * and the timer code skips its work while it is null.
     */
    private HeaderBannerHolder headerHolder;

    /**
     * Null turns off all tracking; each report checks for it first.
     */
    FindPageTracker trackListener;
    /**
     * Cleared while the user drags the pager, which halts run until the drag settles.
     */
    boolean autoScroll = true;
    /**
     * Starts false, so nothing turns until setVisibleToUser(true) is called.
     */
    boolean visibleToUser;

    public TopicTabListAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.trackListener = new FindPageTracker(activity);
    }

    public void setData(List<Banner> banners, List<Banner> events, List<Topic> topics) {
        this.banners.clear();
        this.events.clear();
        this.topics.clear();
        if (banners != null) {
            this.banners.addAll(banners);
        }
        if (events != null) {
            this.events.addAll(events);
        }
        if (topics != null) {
            this.topics.addAll(topics);
        }
        // Dropped so the timer does not move the pager of the old data; the next bind of the
        // banner row sets it again.
        headerHolder = null;
        notifyDataSetChanged();
    }

    /**
     * The carousel turns only while the page is in view.
     */
    public void setVisibleToUser(boolean visibleToUser) {
        this.visibleToUser = visibleToUser;
        if (headerHolder != null) {
            // Removing first keeps at most one step pending, so repeated calls don't speed up the
            // carousel.
            headerHolder.mViewPager.removeCallbacks(this);
            if (visibleToUser) {
                headerHolder.mViewPager.postDelayed(this, AUTO_SCROLL_DELAY);
            }
        }
    }

    @Override
    public void run() {
        // Each step reposts itself, so the loop runs until a condition fails; it then stops
        // without reposting and needs setVisibleToUser or a settle to restart.
        if (headerHolder != null && autoScroll && visibleToUser) {
            // Going past the last real banner lands on the wrap-around copy, and
            // LoopingPageListener then jumps back to page 1.
            headerHolder.mViewPager.setCurrentItem(headerHolder.mViewPager.getCurrentItem() + 1, true);
            headerHolder.mViewPager.postDelayed(this, AUTO_SCROLL_DELAY);
        }
    }

    /**
     * The title row of the topics, which opens the whole list of new topics.
     */
    private int topicHeaderCount() {
        return topics.isEmpty() ? 0 : 1;
    }

    private int headerCount() {
        return banners.isEmpty() ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // E.g. 3 banners, 2 events and 4 topics give 1 + 2 + 1 + 4 = 8 rows; without topics the
        // title row is dropped as well.
        return headerCount() + events.size() + topicHeaderCount() + topics.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) {
            // Exactly one banner gets the still image layout instead of the looping pager.
            return banners.size() == 1 ? TYPE_ONE_BANNER : TYPE_HEADER_BANNER;
        }
        position -= headerCount();
        if (position < events.size()) {
            // The first event uses the large image layout.
            return position == 0 ? TYPE_IMAGE : TYPE_EVENT;
        }
        // After the header is subtracted, index events.size() is the title row; with the 8 rows
        // above, row 3 is the title and rows 4 to 7 are topics.
        return position == events.size() ? TYPE_TOPIC_HEADER : TYPE_TOPIC;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER_BANNER:
                return new HeaderBannerHolder(this, inflater.inflate(R.layout.listitem_find_header_banner, parent, false));
            case TYPE_ONE_BANNER:
                return new OneBannerViewHolder(this, inflater.inflate(R.layout.listitem_find_image, parent, false));
            case TYPE_IMAGE:
                return new ImageViewHolder(inflater.inflate(R.layout.listitem_find_image, parent, false));
            case TYPE_EVENT:
                return new OfficaicalEventViewHolder(this, inflater.inflate(R.layout.listitem_find_event, parent, false));
            case TYPE_TOPIC_HEADER:
                return new TopicHeaderViewHolder(inflater.inflate(R.layout.listitem_find_topic_header, parent, false));
            default:
                // Topic rows reuse the event layout.
                return new TopicViewHolder(inflater.inflate(R.layout.listitem_find_event, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Index into events, or past its end for topics; for the banner row it is -1 and unused.
        int index = position - headerCount();
        if (holder instanceof HeaderBannerHolder) {
            headerHolder = (HeaderBannerHolder) holder;
            headerHolder.bind(banners, position);
            // Re-applies the current visibility so the new holder starts or stops the timer at
            // once.
            setVisibleToUser(visibleToUser);
        } else if (holder instanceof OneBannerViewHolder) {
            ((OneBannerViewHolder) holder).bind(banners.get(0), position);
        } else if (holder instanceof ImageViewHolder) {
            // index is 0 here, since only the first event uses this holder.
            bindImage((ImageViewHolder) holder, events.get(index), position);
        } else if (holder instanceof OfficaicalEventViewHolder) {
            ((OfficaicalEventViewHolder) holder).bind(events.get(index), index, position);
        } else if (holder instanceof TopicViewHolder) {
            ((TopicViewHolder) holder).bind(topics.get(index - events.size() - topicHeaderCount()));
        }
    }

    private void bindImage(final ImageViewHolder holder, final Banner banner, int position) {
        // Stored on the holder so the click listener and the load callback read the row of the
        // latest bind.
        holder.triggerItem = position;
        holder.triggerItemType = TYPE_IMAGE;
        holder.image.setAction(banner);
        // The impression is reported by ImageBannerLoaded only after a successful load.
        loadImage(banner.getPic(), holder.image, new ImageBannerLoaded(this, banner, holder));
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The large event image always reports order 0.
                clickBanner(holder.image, holder.triggerItem, 0, holder.triggerItemType);
            }
        });
    }

    final void loadImage(String url, ImageView imageView, com.squareup.picasso.Callback callback) {
        if (TextUtils.isEmpty(url)) {
            // Cancelling keeps a pending load for this recycled view from overwriting the
            // placeholder; the callback is not called in this branch, so an image without a URL
            // reports no impression.
            Picasso.with(activity).cancelRequest(imageView);
            imageView.setImageResource(R.drawable.ic_common_placeholder_l);
        } else {
            Picasso.with(activity).load(url).placeholder(R.drawable.ic_common_placeholder_l).into(imageView, callback);
        }
    }

    final void clickBanner(BannerImageView image, int triggerItem, int orderNumber, int triggerItemType) {
        image.setFrom("FindPage");
        image.setTypeInFind(triggerItemType);
        image.setTriggerItem(triggerItem);
        image.setTriggerOrderNumber(orderNumber);
        // The label joins row and order, e.g. row 1, order 0 gives "Find_banner_1_0".
        image.handleClick("Find_banner_" + triggerItem + "_" + orderNumber);
        if (trackListener != null) {
            trackListener.track(EventType.ClickAdsOnStart, new FindPageTracker.FindPageTrack(image.getAction(), triggerItem, orderNumber, triggerItemType));
        }
    }

    static class HeaderBannerHolder extends RecyclerView.ViewHolder {
        final TopicTabListAdapter adapter;
        final ViewPager mViewPager;
        List<Banner> banners;
        int triggerItem;
        int triggerItemType = TYPE_HEADER_BANNER;

        HeaderBannerHolder(TopicTabListAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            this.mViewPager = (ViewPager) itemView.findViewById(R.id.banner_viewpager);
            // The looping listener is attached once per holder, before any banners are bound.
            this.mViewPager.addOnPageChangeListener(new LoopingPageListener(this));
        }

        void bind(List<Banner> banners, int position) {
            // Skips rebuilding when equal banners are bound again and the pager still has an
            // adapter, so scrolling the row back into view keeps the current page; list equality
            // uses Banner.equals element by element.
            if (banners.equals(this.banners) && mViewPager.getAdapter() != null) {
                return;
            }
            // Copied so later changes to the adapter's list do not alter the list the pager and
            // the looping listener use.
            this.banners = new ArrayList<>(banners);
            // Set only on a rebuild; the early return above keeps the previous row.
            this.triggerItem = position;
            BannersAdapter bannersAdapter = new BannersAdapter(adapter.activity, this.banners, adapter.uploadTracker, position);
            bannersAdapter.setListener(new BannerEvents(this));
            mViewPager.setAdapter(bannersAdapter);
            // Page 1 is the first real banner; page 0 and the last page are the wrap-around copies.
            mViewPager.setCurrentItem(1, false);
        }

        /**
         * Reports a banner that has come into view.
         */
        void trackBannerShown(Banner banner, int position) {
            if (adapter.trackListener != null) {
                // position is the banner's 0-based index in the list, as LoopingPageListener
                // passes it.
                adapter.trackListener.track(EventType.ReadAdsOnStart, new FindPageTracker.FindPageTrack(banner, triggerItem, position, triggerItemType));
            }
        }

        /**
         * Listener for the header banner pager. A loaded banner reports an impression, and a click fills
         * in the image view's source fields before handling it.
         */
        static class BannerEvents implements BannersAdapter.BannerListener {
            final TopicTabListAdapter.HeaderBannerHolder holder;

            BannerEvents(TopicTabListAdapter.HeaderBannerHolder holder) {
                this.holder = holder;
            }

            @Override
            public void onBannerLoaded(Banner banner, int sourceId) {
                // sourceId comes from BannersAdapter and is reported as the order number.
                if (this.holder.adapter.trackListener != null) {
                    this.holder.adapter.trackListener.track(EventType.ReadAdsOnStart, new FindPageTracker.FindPageTrack(banner, this.holder.triggerItem, sourceId, this.holder.triggerItemType));
                }
            }

            @Override
            public void onBannerClick(BannerImageView imageView, int sourceId) {
                // The pager's current item serves as the order number, so item 2 produces the label
                // "Find_top_banner_2".
                int triggerOrderNumber = this.holder.mViewPager.getCurrentItem();
                imageView.setFrom("FindPage");
                // 1 is the value of TYPE_HEADER_BANNER, the same as this holder's triggerItemType.
                imageView.setTypeInFind(1);
                imageView.setTriggerOrderNumber(triggerOrderNumber);
                imageView.setTriggerItem(this.holder.triggerItem);
                imageView.handleClick("Find_top_banner_" + triggerOrderNumber);
                if (this.holder.adapter.trackListener != null) {
                    this.holder.adapter.trackListener.track(EventType.ClickAdsOnStart, new FindPageTracker.FindPageTrack(imageView.getAction(), this.holder.triggerItem, triggerOrderNumber, this.holder.triggerItemType));
                }
            }
        }

        /**
         * Makes the banner pager loop. It holds extra pages at index 0 and banners.size() + 1, and jumps
         * without animation to the matching real page. With 3 banners, reaching page 4 jumps to 1 and
         * reaching page 0 jumps to 3.
         */
        static class LoopingPageListener implements ViewPager.OnPageChangeListener {
            final TopicTabListAdapter.HeaderBannerHolder holder;

            LoopingPageListener(TopicTabListAdapter.HeaderBannerHolder holder) {
                this.holder = holder;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Jumps early once a scroll at either edge is within a hundredth of a page.
                if (position == this.holder.banners.size() && positionOffset > 0.99) {
                    // Page banners.size() holds the last real banner; a scroll from it that is
                    // nearly done jumps to page 1 without animation.
                    this.holder.mViewPager.setCurrentItem(1, false);
                } else if (position == 0 && positionOffset < 0.01) {
                    // At the very start of page 0, the copy, the pager jumps to the real last
                    // banner at page banners.size().
                    this.holder.mViewPager.setCurrentItem(this.holder.banners.size(), false);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // banners is null until the first bind, because this listener is added in the
                // constructor. Only real pages report, and only while the page is in view; e.g.
                // with 3 banners, page 2 reports banner index 1.
                if (this.holder.banners != null && position >= 1 && position <= this.holder.banners.size() && this.holder.adapter.visibleToUser) {
                    this.holder.trackBannerShown(this.holder.banners.get(position - 1), position - 1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // States 0, 1 and 2 are idle, dragging and settling. Dragging cancels the pending
                // auto-scroll of the adapter runnable, and settling posts it again after 4000 ms.
                switch (state) {
                    case 0:
                        // Settled edge pages are corrected here as well, covering scrolls that
                        // stop short of the thresholds in onPageScrolled.
                        if (this.holder.mViewPager.getCurrentItem() == this.holder.banners.size() + 1) {
                            this.holder.mViewPager.setCurrentItem(1, false);
                        } else if (this.holder.mViewPager.getCurrentItem() == 0) {
                            this.holder.mViewPager.setCurrentItem(this.holder.banners.size(), false);
                        }
                        // Idle restores autoScroll but posts no step; the post from settling or
                        // setVisibleToUser drives the next one.
                        this.holder.adapter.autoScroll = true;
                        return;
                    case 1:
                        // Removing the pending step keeps the carousel from turning under the
                        // user's finger.
                        this.holder.mViewPager.removeCallbacks(this.holder.adapter);
                        this.holder.adapter.autoScroll = false;
                        return;
                    case 2:
                        this.holder.adapter.autoScroll = true;
                        // This post restarts the timer that dragging removed.
                        this.holder.mViewPager.postDelayed(this.holder.adapter, AUTO_SCROLL_DELAY);
                        return;
                    default:
                        return;
                }
            }
        }
    }

    static class OneBannerViewHolder extends RecyclerView.ViewHolder {
        final TopicTabListAdapter adapter;
        final BannerImageView image;
        int triggerItem;
        /**
         * Reported as type 2, separate from the first event's TYPE_IMAGE.
         */
        int triggerItemType = TYPE_ONE_BANNER;

        OneBannerViewHolder(TopicTabListAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            this.image = (BannerImageView) itemView.findViewById(R.id.banner_img);
        }

        void bind(Banner banner, int position) {
            triggerItem = position;
            image.setAction(banner);
            // The banner is passed as the IActionType argument, so Banner must implement it; the
            // single banner reports order 0.
            adapter.loadImage(banner.getPic(), image, new ImageLoaded(this, banner, 0));
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // triggerItem is read at click time, so it is the row of the latest bind.
                    adapter.clickBanner(image, triggerItem, 0, triggerItemType);
                }
            });
        }

        /**
         * Reports an impression for the action type at this position after the image loads. Nothing is
         * reported on error or when trackListener is null.
         */
        static class ImageLoaded implements Callback {
            final TopicTabListAdapter.OneBannerViewHolder holder;
            final IActionType type;

            ImageLoaded(TopicTabListAdapter.OneBannerViewHolder holder, IActionType iActionType, int i) {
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
                    // triggerItem is read when the load finishes, so a holder rebound meanwhile
                    // reports its new row.
                    this.holder.adapter.trackListener.track(EventType.ReadAdsOnStart, new FindPageTracker.FindPageTrack(this.type, this.holder.triggerItem, this.position, this.holder.triggerItemType));
                }
            }

            @Override
            public void onError() {
            }
        }
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        final BannerImageView image;
        int triggerItem;
        /**
         * Has no default; bindImage sets it to TYPE_IMAGE on each bind.
         */
        int triggerItemType;

        ImageViewHolder(View itemView) {
            super(itemView);
            this.image = (BannerImageView) itemView.findViewById(R.id.banner_img);
        }
    }

    /**
     * Picasso callback that reports a banner impression only after its image loads successfully; a
     * failed load reports nothing. The position sent is always 0.
     */
    static class ImageBannerLoaded implements Callback {
        final TopicTabListAdapter adapter;
        final Banner banner;
        final TopicTabListAdapter.ImageViewHolder holder;

        ImageBannerLoaded(TopicTabListAdapter adapter, Banner banner, TopicTabListAdapter.ImageViewHolder imageViewHolder) {
            this.adapter = adapter;
            this.banner = banner;
            this.holder = imageViewHolder;
        }

        @Override
        public void onSuccess() {
            if (this.adapter.trackListener != null) {
                this.adapter.trackListener.track(EventType.ReadAdsOnStart, new FindPageTracker.FindPageTrack(this.banner, this.holder.triggerItem, 0, this.holder.triggerItemType));
            }
        }

        @Override
        public void onError() {
        }
    }

    static class OfficaicalEventViewHolder extends RecyclerView.ViewHolder {
        final TopicTabListAdapter adapter;
        final BannerImageView image;
        final TextView title;
        int triggerItem;
        int triggerItemType = TYPE_EVENT;

        OfficaicalEventViewHolder(TopicTabListAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            this.image = (BannerImageView) itemView.findViewById(R.id.banner_img);
            this.title = (TextView) itemView.findViewById(R.id.event_title);
        }

        void bind(Banner banner, final int order, int position) {
            triggerItem = position;
            image.setAction(banner);
            title.setText(banner.getTargetTitle());
            // order is the event's index in events; the first event uses the large image row, so
            // rows of this holder report orders from 1.
            adapter.loadImage(banner.getPic(), image, new ImageLoaded(this, banner, order));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label becomes "Find_banner_<row>_<order>", e.g. row 2, order 1 gives
                    // "Find_banner_2_1".
                    adapter.clickBanner(image, triggerItem, order, triggerItemType);
                }
            });
        }

        /**
         * Picasso callback for OfficaicalEventViewHolder that reports the banner impression at pos once
         * its image has loaded. Load errors are ignored.
         */
        static class ImageLoaded implements Callback {
            final TopicTabListAdapter.OfficaicalEventViewHolder holder;
            final Banner banner;
            final int pos;

            ImageLoaded(TopicTabListAdapter.OfficaicalEventViewHolder holder, Banner banner, int i) {
                this.holder = holder;
                this.banner = banner;
                this.pos = i;
            }

            @Override
            public void onSuccess() {
                if (this.holder.adapter.trackListener != null) {
                    this.holder.adapter.trackListener.track(EventType.ReadAdsOnStart, new FindPageTracker.FindPageTrack(this.banner, this.holder.triggerItem, this.pos, this.holder.triggerItemType));
                }
            }

            @Override
            public void onError() {
            }
        }
    }

    static class TopicHeaderViewHolder extends RecyclerView.ViewHolder {

        TopicHeaderViewHolder(final View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's own text is passed as the title and an empty string as the first
                    // argument, so itemView must be a TextView or the cast fails;
                    // getAdapterPosition gives the title row's current position, e.g. 3 with one
                    // banner and two events.
                    TopicStylesActivity.start(v.getContext(), "", ((TextView) itemView).getText().toString(), getAdapterPosition(), "FindPage");
                }
            });
        }
    }

    static class TopicViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        TopicViewHolder(View itemView) {
            super(itemView);
            this.image = (ImageView) itemView.findViewById(R.id.banner_img);
            this.title = (TextView) itemView.findViewById(R.id.event_title);
        }

        void bind(final Topic topic) {
            title.setText(topic.getTitle());
            if (TextUtils.isEmpty(topic.getCover_image_url())) {
                // Same cancel-then-placeholder handling as loadImage, but with no tracking
                // callback.
                Picasso.with(itemView.getContext()).cancelRequest(image);
                image.setImageResource(R.drawable.ic_common_placeholder_l);
            } else {
                Picasso.with(itemView.getContext()).load(topic.getCover_image_url()).placeholder(R.drawable.ic_common_placeholder_l).into(image);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the view's context because this static holder keeps no reference to the
                    // adapter or activity.
                    CommonUtil.openTopicDetail(v.getContext(), topic.getId());
                }
            });
        }
    }
}
