/*
 * Builds each tab as a FrameLayout that holds a vertical icon-and-title column and a hidden red
 * dot, and adds the tabs with equal weight. setTabData copies the entity list, rebuilds the views
 * and the dot list, and restyles from currentTab, but it does not change currentTab, so a caller
 * picks a tab afterwards with setCurrentTab. Selecting a tab swaps the fragment at the same index
 * into the container and then notifies the listener. A tap on the current tab only reports a
 * reselect.
 */
package com.cyvetec.library.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvetec.library.ui.CustomTabEntity;
import com.cyvetec.library.ui.OnTabSelectListener;

import java.util.ArrayList;

/**
 * Bottom tab bar: one icon and title per tab, the selected tab drawn with its selected icon and
 * colour, and a dot per tab for unread badges. Fragments handed to setTabData are shown in the
 * container as their tab is selected; an empty list leaves the switching to the listener.
 */
public class CommonTabLayout extends LinearLayout {

    private static final int TEXT_SELECT_COLOR = Color.parseColor("#333333");
    private static final int TEXT_UNSELECT_COLOR = Color.parseColor("#999999");

    private final ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    private final ArrayList<View> dots = new ArrayList<>();
    private ArrayList<Fragment> fragments;
    private FragmentActivity activity;
    private int containerViewId;
    /**
     * -1 means no tab is selected, so the first setCurrentTab(0) is not ignored as a repeat of the
     * current tab.
     */
    private int currentTab = -1;
    private OnTabSelectListener listener;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabData(ArrayList<CustomTabEntity> tabEntities, FragmentActivity activity, int containerViewId, ArrayList<Fragment> fragments) {
        this.tabEntities.clear();
        this.tabEntities.addAll(tabEntities);
        this.activity = activity;
        this.containerViewId = containerViewId;
        this.fragments = fragments;
        removeAllViews();
        dots.clear();
        for (int i = 0; i < tabEntities.size(); i++) {
            // Zero width with weight 1 splits the bar evenly; for example, four tabs on a 360 px
            // bar get 90 px each.
            addView(createTab(tabEntities.get(i), i), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        updateTabSelection();
    }

    private View createTab(CustomTabEntity entity, final int position) {
        FrameLayout tab = new FrameLayout(getContext());
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(VERTICAL);
        content.setGravity(Gravity.CENTER);
        // The icon must be added before the title because updateTabSelection casts child 0 to
        // ImageView and child 1 to TextView.
        ImageView icon = new ImageView(getContext());
        content.addView(icon, new LayoutParams(dp(24), dp(24)));
        TextView title = new TextView(getContext());
        title.setText(entity.getTabTitle());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        title.setGravity(Gravity.CENTER);
        content.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The column must be the tab's first child, ahead of the dot, since updateTabSelection
        // reads child 0 of each tab.
        tab.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        View dot = new View(getContext());
        GradientDrawable dotShape = new GradientDrawable();
        dotShape.setShape(GradientDrawable.OVAL);
        dotShape.setColor(Color.RED);
        dot.setBackgroundDrawable(dotShape);
        dot.setVisibility(GONE);
        // The dot is centred at the top and then shifted 14 dp right, so its left edge sits 10 dp
        // right of centre, over the upper right of the 24 dp icon.
        FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(dp(8), dp(8), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        dotParams.topMargin = dp(4);
        dotParams.leftMargin = dp(14);
        tab.addView(dot, dotParams);
        // The index in dots matches the tab position, because dots is cleared and the tabs are
        // then created in order.
        dots.add(dot);

        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == currentTab) {
                    if (listener != null) {
                        listener.onTabReselect(position);
                    }
                } else {
                    setCurrentTab(position);
                }
            }
        });
        return tab;
    }

    /**
     * Selects a tab and reports it through onTabSelect. Selecting the current tab again does
     * nothing; a tap on it is reported as a reselect instead.
     */
    public void setCurrentTab(int currentTab) {
        // Out-of-range indexes are ignored, and so is every index while no tab data is set.
        if (currentTab < 0 || currentTab >= tabEntities.size() || currentTab == this.currentTab) {
            return;
        }
        this.currentTab = currentTab;
        updateTabSelection();
        // A null or empty fragment list, or a missing activity, skips the swap; otherwise there
        // must be one fragment per tab. commitAllowingStateLoss lets the switch run even after the
        // activity's state was saved.
        if (fragments != null && !fragments.isEmpty() && activity != null) {
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(containerViewId, fragments.get(currentTab)).commitAllowingStateLoss();
        }
        if (listener != null) {
            listener.onTabSelect(currentTab);
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Indexes outside the built tabs are ignored, here and in hideDot.
     */
    public void showDot(int position) {
        if (position >= 0 && position < dots.size()) {
            dots.get(position).setVisibility(VISIBLE);
        }
    }

    public void hideDot(int position) {
        if (position >= 0 && position < dots.size()) {
            dots.get(position).setVisibility(GONE);
        }
    }

    private void updateTabSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            boolean selected = i == currentTab;
            // Depends on the view structure built by createTab, so only tabs from createTab may be
            // children of this layout.
            LinearLayout content = (LinearLayout) ((FrameLayout) getChildAt(i)).getChildAt(0);
            CustomTabEntity entity = tabEntities.get(i);
            ((ImageView) content.getChildAt(0)).setImageDrawable(selected ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon());
            ((TextView) content.getChildAt(1)).setTextColor(selected ? TEXT_SELECT_COLOR : TEXT_UNSELECT_COLOR);
            getChildAt(i).setSelected(selected);
        }
    }

    private int dp(float dp) {
        // Rounds to the nearest pixel; for example, 3 dp at density 1.5 is 4.5, plus 0.5 gives
        // 5.0, which truncates to 5.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
