/*
 * Hosts a horizontal LinearLayout of TextView tabs inside the scroll view and draws the underline
 * itself in onDraw. setViewPager listens for page changes, then takes the pager's page and builds
 * the tabs. Page changes restyle and centre the tab, while taps go through setCurrentTab, which
 * moves the pager and restyles. fillViewport with tab weight 1 stretches the tabs to fill the bar
 * when together they are narrower than it.
 */
package com.cyvetec.library.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvetec.library.ui.OnTabSelectListener;

/**
 * A scrolling row of tabs, one per page of a ViewPager, titled by the adapter's page titles. The
 * selected tab is underlined and follows the pager; tapping a tab moves the pager to it.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private static final int TEXT_SELECT_COLOR = Color.parseColor("#333333");
    private static final int TEXT_UNSELECT_COLOR = Color.parseColor("#999999");
    private static final int INDICATOR_COLOR = Color.parseColor("#FFD600");

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private int currentTab;
    private OnTabSelectListener listener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        // Without this the scroll view skips onDraw, and the underline would never be drawn.
        setWillNotDraw(false);
        indicatorPaint.setColor(INDICATOR_COLOR);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentTab = position;
                updateTabStyles();
                scrollToCurrentTab();
            }
        });
        // The page is read before the tabs are built, so the first build marks the pager's current
        // page.
        currentTab = viewPager.getCurrentItem();
        populateTabs();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public void populateTabs() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        int padding = dp(12);
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == currentTab) {
                        if (listener != null) {
                            listener.onTabReselect(position);
                        }
                    } else {
                        setCurrentTab(position);
                        if (listener != null) {
                            listener.onTabSelect(position);
                        }
                    }
                }
            });
            // WRAP_CONTENT with weight 1 lets a short set of tabs share the leftover space, while
            // a long set keeps its natural widths and scrolls.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        updateTabStyles();
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
        if (viewPager != null && viewPager.getCurrentItem() != currentTab) {
            viewPager.setCurrentItem(currentTab);
        }
        // Restyles without scrolling; the scroll comes from the page listener when the pager
        // actually changes page.
        updateTabStyles();
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * Scrolls so that the current tab sits in the middle of the bar.
     */
    public void scrollToCurrentTab() {
        View tab = tabsContainer.getChildAt(currentTab);
        if (tab != null) {
            // For example, a tab with left 400 and width 100 on a 360 px bar gives a scroll x of
            // 400 - 130 = 270, so the tab shows at 130 to 230, centred; targets below 0 are
            // clamped by the scroll view.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextColor(i == currentTab ? TEXT_SELECT_COLOR : TEXT_UNSELECT_COLOR);
            tab.setSelected(i == currentTab);
        }
        // Redraws this view so onDraw moves the underline to the new tab.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getChildAt returns null for an index with no tab, so no underline is drawn before the
        // tabs exist.
        View tab = tabsContainer.getChildAt(currentTab);
        if (tab != null) {
            int inset = dp(12);
            // The 3 dp bar runs along the bottom edge, spanning the tab minus 12 dp on each side,
            // which matches the tab's text padding.
            canvas.drawRect(tab.getLeft() + inset, getHeight() - dp(3), tab.getRight() - inset, getHeight(), indicatorPaint);
        }
    }

    private int dp(float dp) {
        // Rounds to the nearest pixel; for example, 12 dp at density 1.5 gives 18.5, which
        // truncates to 18.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
