/*
 * Measures and lays out its TextView tabs in the same left-to-right pass, wrapping to a new row
 * when the next tab would pass the right padding, with an 8 dp gap between tabs and between rows.
 * setViewPager records the pager's page, listens for page changes and builds one tab per page.
 * Taps call setCurrentTab, which moves the pager, and scrollToCurrentTab shows the selection by
 * redrawing each tab's background and text colour. populateTabs must be called again when the
 * adapter's pages change.
 */
package com.cyvetec.library.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvetec.library.ui.OnTabSelectListener;

/**
 * Tabs for the pages of a ViewPager that wrap onto as many rows as they need, so every tab stays
 * visible and the bar's height grows with the number of tabs. The selected tab is filled; tapping
 * a tab moves the pager to it.
 */
public class FlowSlidingTabLayout extends ViewGroup {

    private static final int TEXT_SELECT_COLOR = Color.parseColor("#333333");
    private static final int TEXT_UNSELECT_COLOR = Color.parseColor("#999999");
    private static final int TAB_SELECT_COLOR = Color.parseColor("#FFD600");

    private ViewPager viewPager;
    private int currentTab;
    private OnTabSelectListener listener;

    public FlowSlidingTabLayout(Context context) {
        this(context, null);
    }

    public FlowSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // The page is read before the tabs are built, so populateTabs marks the right tab.
        this.currentTab = viewPager.getCurrentItem();
        // Keeps the highlight in step with swipes as well as taps.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentTab = position;
                scrollToCurrentTab();
            }
        });
        populateTabs();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds one tab per page from the pager adapter's titles.
     */
    public void populateTabs() {
        removeAllViews();
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            // adapter cannot be null here, because count is zero when it is.
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tab.setPadding(dp(12), dp(4), dp(12), dp(4));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == currentTab) {
                        if (listener != null) {
                            listener.onTabReselect(position);
                        }
                    } else {
                        // On a tap the pager moves first and the listener hears onTabSelect
                        // afterwards; calling setCurrentTab from code does not notify the
                        // listener.
                        setCurrentTab(position);
                        if (listener != null) {
                            listener.onTabSelect(position);
                        }
                    }
                }
            });
            addView(tab);
        }
        scrollToCurrentTab();
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
        // Skips setCurrentItem when the pager already shows this page.
        if (viewPager != null && viewPager.getCurrentItem() != currentTab) {
            viewPager.setCurrentItem(currentTab);
        }
        scrollToCurrentTab();
    }

    /**
     * Every tab is laid out in view, so bringing the current tab forward means marking it as the
     * selected one.
     */
    public void scrollToCurrentTab() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == currentTab;
            // Each call makes a new rounded drawable for every tab, filled only for the selected
            // one.
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(dp(12));
            background.setColor(selected ? TAB_SELECT_COLOR : Color.TRANSPARENT);
            tab.setBackgroundDrawable(background);
            tab.setTextColor(selected ? TEXT_SELECT_COLOR : TEXT_UNSELECT_COLOR);
            tab.setSelected(selected);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the given width whatever the spec mode, and rows are packed against it.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int maxRight = width - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int gap = dp(8);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each tab may be at most the full width and as tall as it wants.
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
            // Wraps only when the row already has a tab, so a tab wider than the space still gets
            // a row of its own. For example, with width 300, no padding, tabs 120 wide and a gap
            // of 8, the first tab sits at 0 and the second at 128. The third would end at 376,
            // past 300, so it moves down.
            if (x + child.getMeasuredWidth() > maxRight && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += rowHeight + gap;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + gap;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // Adds one trailing gap under the last row when there are tabs; for example, two 40 px
        // rows with an 8 px gap give 40 + 8 + 40 + 8 = 96, plus padding.
        int height = y + rowHeight + getPaddingBottom() + (getChildCount() > 0 ? gap : 0);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Repeats onMeasure's wrapping rule so tabs land in the rows they were measured for; the
        // two passes must stay in step.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int gap = dp(8);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x + child.getMeasuredWidth() > maxRight && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += rowHeight + gap;
                rowHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + gap;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }

    private int dp(float dp) {
        // Rounds to the nearest pixel, the same way as the other tab layouts.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
