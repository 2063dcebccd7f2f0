/*
 * Shows a paged list of topics under a cover image. As the list scrolls, the cover slides up and
 * an overlay darkens it, and the title appears once the cover has moved past the back bar.
 * newInstance sets the arguments through setters before the view exists. onActivityCreated loads
 * page 0, and the adapter's endless-scroll listener loads later pages of 20; page 0 replaces the
 * list and later pages append to it. A global-layout listener measures the cover and the back bar
 * into coverHeight and titleThreshold. onScrollChanged and updateHeaderOffset use these, and
 * scrolling is ignored while coverHeight is still 0.
 */
package com.cyvetec.comic.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.cyvetec.comic.R;
import com.cyvetec.comic.business.tracker.TopicPageTracker;
import com.cyvetec.comic.manager.ImageQualityManager;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.KKCallback;
import com.cyvetec.comic.rest.model.TopicListResult;
import com.cyvetec.comic.ui.adapter.TopicStylesAdapter;
import com.cyvetec.comic.ui.listener.OnEndlessScrollListener;
import com.cyvetec.comic.ui.view.FixedAspectRatioFrameLayout;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.Utility;
import com.nineoldandroids.view.ViewHelper;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

public class TopicStylesFragment extends ButterKnifeFragment implements ObservableScrollViewCallbacks {

    @BindView(R.id.topic_back_button)
    View mBackButton;
    @BindView(R.id.content_main)
    View mLayout;
    @BindView(R.id.activity_title)
    TextView mTitleView;
    @BindView(R.id.overlay)
    View mOverlayView;
    @BindView(R.id.topic_cover)
    ImageView mTopicCover;
    @BindView(R.id.cover_layout)
    FixedAspectRatioFrameLayout mFixedAspectRatioFrameLayout;
    @BindView(R.id.recyclerView)
    ObservableRecyclerView mRecyclerView;
    TopicStylesAdapter adapter;

    /**
     * Both are set on every global layout pass and stay 0 until the first one.
     */
    int coverHeight;
    int titleThreshold;

    private String topicId;
    /**
     * Stays -1 unless newInstance supplies a value; it is only passed on to the tracking data.
     */
    private int index = -1;
    private String source;
    private String title;

    public static TopicStylesFragment newInstance(String topicId, String title, int index, String source) {
        TopicStylesFragment fragment = new TopicStylesFragment();
        fragment.setTopicId(topicId);
        fragment.setIndex(index);
        fragment.setSource(source);
        fragment.setTitle(title);
        return fragment;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new TopicStylesAdapter(getActivity());
        adapter.setOnEndlessScrollListener(new OnEndlessScrollListener() {
            @Override
            public void onLoadMore(int page) {
                loadPage(page);
            }
        });
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setScrollViewCallbacks(this);

        final View backLayout = view.findViewById(R.id.topic_back_layout);
        // Runs on each layout pass, so the values follow size changes. It returns early once the
        // activity is gone or the view is destroyed.
        mLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Utility.isActivityGone(getActivity()) || isViewDestroyed()) {
                    return;
                }
                if (mFixedAspectRatioFrameLayout == null) {
                    return;
                }
                coverHeight = mFixedAspectRatioFrameLayout.getHeight();
                int backHeight = backLayout.getHeight();
                // The cover can slide this far before the title shows. For example, a 600 px cover
                // and a 150 px back bar give 450.
                titleThreshold = coverHeight - backHeight;
                // The adapter's offset is 200dp in pixels minus the back bar height; it does not
                // depend on the measured cover.
                adapter.setHeaderOffset(UIUtil.getDimensionPixelSize(R.dimen.dimens_200dp) - backHeight);
            }
        });
        mTitleView.setText(title);
        return view;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.topic_styles_fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("专题列表");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("专题列表");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadPage(0);
    }

    private void loadPage(final int page) {
        // Tracking data is rebuilt for every page request from the title, index and source.
        String trackData = TopicPageTracker.buildTopicListTrackData(getActivity(), title, index, source, true);
        final APIRestClient client = APIRestClient.getInstance();
        // Requests the given page index with a page size of 20.
        client.getMixTopicsTypeOne(topicId, page, 20, trackData, new KKCallback<TopicListResult>() {
            @Override
            public void onSuccess(TopicListResult result, Header[] headers) {
                // Responses that arrive after the view is destroyed are dropped, because the
                // adapter and cover views belong to that view.
                if (isViewDestroyed()) {
                    return;
                }
                if (result != null && result.getCode() == 200) {
                    // The cover is reloaded on every successful page, not only on page 0.
                    loadCover(result.getCover_image());
                    if (page == 0) {
                        adapter.setTopics(result.getTopics());
                    } else {
                        adapter.appendTopics(result.getTopics());
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    final void loadCover(String cover) {
        // A null or empty cover loads the placeholder drawable. Both branches resize to the screen
        // width with height 0, which keeps the aspect ratio, and only ever scale down.
        if (TextUtils.isEmpty(cover)) {
            Picasso.with(getActivity()).load(R.drawable.ic_common_placeholder_s_115)
                    .resize(Utility.getScreenWidth(getActivity()), 0)
                    .onlyScaleDown()
                    .into(mTopicCover);
        } else {
            // The raw cover URL is passed through ImageQualityManager before it is loaded.
            cover = ImageQualityManager.getInstance().getImageUrl(ImageQualityManager.FROM.COMIC_ITEM, cover);
            Picasso.with(getActivity()).load(cover)
                    .resize(Utility.getScreenWidth(getActivity()), 0)
                    .onlyScaleDown()
                    .placeholder(R.drawable.ic_common_placeholder_s_115)
                    .into(mTopicCover);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        if (coverHeight == 0) {
            return;
        }
        // Move the cover with the scroll, at most by the title threshold
        int flexibleRange = titleThreshold;
        // The offset is clamped to the threshold. With a threshold of 450, scrollY 200 gives -200
        // and scrollY 700 gives -450.
        updateHeaderOffset(scrollY > flexibleRange ? -flexibleRange : -scrollY);
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }

    private void updateHeaderOffset(float headerOffset) {
        // Overlay alpha is the offset over coverHeight, clamped to 0..1. For example, -450 over
        // 600 gives 0.75, so the overlay never reaches full alpha while titleThreshold is below
        // coverHeight.
        ViewHelper.setTranslationY(mFixedAspectRatioFrameLayout, headerOffset);
        int flexibleRange = coverHeight;
        float scale = ScrollUtils.getFloat(-headerOffset / flexibleRange, 0f, 1f);
        ViewHelper.setAlpha(mOverlayView, scale);
        int offset = (int) Math.abs(headerOffset);
        // Visibility is read first so that setVisibility runs only on a change. The title shows
        // only when the offset reaches titleThreshold, which is the clamped maximum from
        // onScrollChanged.
        int visibility = mTitleView.getVisibility();
        if (offset < titleThreshold) {
            if (visibility != View.INVISIBLE) {
                mTitleView.setVisibility(View.INVISIBLE);
            }
        } else {
            if (visibility != View.VISIBLE) {
                mTitleView.setVisibility(View.VISIBLE);
            }
        }
    }
}
