/*
 * Shows a full-screen guide of three pages in a ViewPager, hiding the splash image and showing the
 * guide container. All three pages are inflated up front from one item layout, each with its own
 * background and icon drawable, and kept in a list. The adapter adds and removes those same views
 * as the pager needs them. Only the last page's background listens for taps. A tap opens
 * MainActivity with this activity's extras copied over, fades across and finishes the guide. The
 * back key is disabled, so that tap is the only way forward.
 */
package com.cyvetec.comic.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvetec.comic.R;
import com.cyvetec.comic.ui.base.StatBaseActivtiy;
import com.cyvetec.comic.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends StatBaseActivtiy implements View.OnClickListener {
    private GuideViewPageAdapter pagerAdapter;
    private List<View> guideViews;
    @BindView(R.id.splash) ImageView mSplashView;
    @BindView(R.id.guide) RelativeLayout mGuideView;
    @BindView(R.id.viewpager) ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ButterKnife.bind(this);
        setFullScreen();
        initGuidePages();
    }

    private RelativeLayout.LayoutParams createItemLayoutParams() {
        int width = Utility.getScreenWidth(this);
        // Keeps a width-to-height ratio of 1424 to 690 at full screen width. For example, width
        // 1080 gives 1080 / 1424 × 690 = 523.3, which truncates to 523.
        return new RelativeLayout.LayoutParams(width, (int) (width / 1424F * 690));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initGuidePages() {
        mSplashView.setVisibility(View.GONE);
        mGuideView.setVisibility(View.VISIBLE);
        guideViews = new ArrayList<View>();
        LayoutInflater inflater = LayoutInflater.from(this);
        // Must match the cases in getBackgroundRes and getIconRes (0 to 2); any higher index gets
        // resource id 0 from both.
        final int guidePages = 3;
        for (int i = 0; i < guidePages; i++) {
            // With a null parent the item root's own layout params are not applied, and the pager
            // supplies its own.
            View view = inflater.inflate(R.layout.view_guide_item, null);
            ImageView bgView = (ImageView) view.findViewById(R.id.guide_item_bg);
            bgView.setBackgroundDrawable(getResources().getDrawable(getBackgroundRes(i)));
            ImageView iconView = (ImageView) view.findViewById(R.id.guide_item_icon);
            // A new params object is made for each icon, so the pages share no mutable layout
            // state.
            iconView.setLayoutParams(createItemLayoutParams());
            iconView.setBackgroundDrawable(getResources().getDrawable(getIconRes(i)));

            // Only the last page gets a listener, so tapping earlier pages does nothing.
            if (i == (guidePages - 1)) {
                bgView.setOnClickListener(this);
            }
            guideViews.add(view);
        }
        pagerAdapter = new GuideViewPageAdapter(guideViews);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCurrentItem(0);
    }

    private int getBackgroundRes(int index) {
        // The result stays 0 for any index outside 0 to 2.
        int result = 0;

        switch (index) {
            case 0:
                result = R.drawable.bg_guide1_background;
                break;
            case 1:
                result = R.drawable.bg_guide2_background;
                break;
            case 2:
                result = R.drawable.bg_guide3_background;
                break;
            default:
                break;
        }

        return result;
    }

    private int getIconRes(int index) {
        // The result stays 0 for any index outside 0 to 2, matching getBackgroundRes.
        int result = 0;

        switch (index) {
            case 0:
                result = R.drawable.bg_guide1_icon;
                break;
            case 1:
                result = R.drawable.bg_guide2_icon;
                break;
            case 2:
                result = R.drawable.bg_guide3_icon;
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Back is swallowed, so the guide cannot be left with the back key.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // All three pages share the guide_item_bg id, but only the last one has this listener
        // attached.
        switch (view.getId()) {
            case R.id.guide_item_bg:
                Intent intent = new Intent(GuideActivity.this, MainActivity.class);
                // The shortcut and link extras that the splash handed on.
                intent.putExtras(getIntent());
                startActivity(intent);
                // Replaces the default transition with a fade, and must directly follow
                // startActivity to apply.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                // Finishing removes the guide from the back stack, so back in MainActivity does
                // not return here.
                finish();
                break;
        }

    }

    private class GuideViewPageAdapter extends PagerAdapter {
        private List<View> views;

        GuideViewPageAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the view itself as the page key, so isViewFromObject can match by identity.
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is removed from the container but kept in the list, so when the page comes
            // back the same view is re-added with its state.
            container.removeView(views.get(position));
        }

    }

    private void setFullScreen() {
        // Hides the status bar. NO_LIMITS lets the window extend past the screen decorations.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
