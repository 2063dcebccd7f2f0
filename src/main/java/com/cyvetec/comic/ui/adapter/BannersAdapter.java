/*
 * Feeds a looping banner carousel to a ViewPager by reporting two more pages than there are
 * banners, then mapping each page position back to a real banner index. Each page's view is built
 * once, with its image loaded through Picasso and a click handler attached, then cached by page
 * position and reused on later instantiations. The BannerListener is told about finished image
 * loads and clicks using the real index. The upload tracker decides, per real index, whether an
 * exposure event is sent.
 */
package com.cyvetec.comic.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.data.DataUploadTracker;
import com.cyvetec.comic.manager.ImageQualityManager;
import com.cyvetec.comic.rest.model.Banner;
import com.cyvetec.comic.ui.view.BannerImageView;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.UmengAnalyticsHelper;
import com.cyvetec.comic.util.Utility;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BannersAdapter extends PagerAdapter {

    private final static String TAG = BannersAdapter.class.getSimpleName();

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * This tracker is consulted with the real banner index, and upload is called right after each
     * exposure is tracked.
     */
    private DataUploadTracker<Integer> uploadTracker;
    private final int triggerItem;
    List<Banner> banners;

    /**
     * Holders are cached by page position, not real index, so the duplicate pages at both ends get
     * their own views.
     */
    private SparseArray<ViewHolder> holders = new SparseArray<>();

    BannerListener listener;

    interface BannerListener {
        void onBannerLoaded(Banner banner, int pos);

        void onBannerClick(BannerImageView image, int pos);
    }

    public BannersAdapter(final Context context, List<Banner> banners, DataUploadTracker<Integer> uploadTracker, int triggerItem) {
        this.context = context;
        this.banners = banners;
        this.uploadTracker = uploadTracker;
        this.triggerItem = triggerItem;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // For example, 3 banners give 5 pages: page 0 shows banner 2, pages 1–3 show banners 0–2,
        // and page 4 shows banner 0.
        return Utility.sizeOf(banners) + 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page's container view itself, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ViewHolder holder;

        // For example, with 3 banners page 1 maps to 0 and page 3 maps to 2; adding the size
        // before the modulo keeps page 0 from giving -1.
        final int p = (position - 1 + banners.size()) % banners.size();// p代表真实位置
        // A cached holder is re-added without reloading its image or repeating exposure tracking.
        if (holders.get(position) != null) {
            holder = holders.get(position);
        } else {
            holder = new ViewHolder(inflater.inflate(R.layout.view_pager_item_banner, container, false));
            final Banner banner = banners.get(p);
            // 加载单张banner
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.image.setAction(banner);
            holder.image.setTriggerItem(triggerItem);

            LogUtil.log(TAG, " pos = " + p);
            String url = banner.getPic();
            // ImageQualityManager turns the raw URL into the URL to load for the banner slot.
            final String imageUrl = ImageQualityManager.getInstance().getImageUrl(ImageQualityManager.FROM.BANNER, url);
            Picasso.with(context)
                    .load(imageUrl)
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.ic_common_placeholder_l)
                    .into(holder.image, new Callback() {
                        @Override
                        public void onSuccess() {
                            if (listener != null) {
                                // The real index is recomputed with the same formula as p.
                                listener.onBannerLoaded(banner, (position - 1 + banners.size()) % banners.size());
                            }
                        }

                        @Override
                        public void onError() {

                        }
                    });

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        final int clickPos = (position - 1 + banners.size()) % banners.size();// 真实位置
                        listener.onBannerClick(holder.image, clickPos);
                    }
                }
            });

            // Exposure is reported only for inner-web banners, and only when a tracker exists and
            // approves this real index; the tracker is updated right after.
            if (banner.isInnerWeb() && uploadTracker != null && uploadTracker.shouldUpload(p)) {
                UmengAnalyticsHelper.trackBannerExposure("distribution_exposure_banner", banner);
                uploadTracker.upload(p);
            }
            // The holder is cached after setup, so the next instantiate for this page skips all of
            // the work above.
            holders.put(position, holder);
        }

        container.addView(holder.container);
        return holder.container;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is detached here, but its holder stays cached in holders for reuse.
        container.removeView((View) object);
    }

    void setListener(BannerListener listener) {
        this.listener = listener;
    }

    static class ViewHolder {
        ViewGroup container;
        BannerImageView image;

        ViewHolder(View container) {
            // The inflated root must be a ViewGroup that contains a BannerImageView with the id
            // banner_img.
            this.container = (ViewGroup) container;
            this.image = (BannerImageView) this.container.findViewById(R.id.banner_img);
        }
    }
}
