package com.cyvetec.comic.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.Scrollable;
import com.cyvetec.comic.R;

/**
 * A list page whose header (the toolbar and the tab bar) slides out of view while the list is
 * scrolled up and comes back when it is scrolled down, with a pull-to-refresh around the list and
 * a divider line that fades in once the list leaves its top.
 */
public abstract class AbstractHeaderScrollFragment extends Fragment implements ObservableScrollViewCallbacks {

    public enum HeaderScrollState {
        UP, DOWN
    }

    /**
     * An adapter that shows an empty-state row instead of data gives it this view type.
     */
    public static final int VIEW_TYPE_EMPTY = -1;

    private static final long HEADER_ANIMATION_DURATION = 200L;

    ViewGroup mInterceptionLayout;

    private Unbinder unbinder;
    private boolean viewDestroyed = true;
    private boolean headerShown = true;

    public abstract int getLayoutId();

    public abstract View getToolbar();

    public abstract Scrollable getScrollable();

    public View getLineView() {
        return null;
    }

    public View getRefreshView() {
        return null;
    }

    public View getTabLayout() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        viewDestroyed = false;
        headerShown = true;
        return view;
    }

    @Override
    public void onDestroyView() {
        viewDestroyed = true;
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !viewDestroyed) {
            applyCurrentTab();
        }
    }

    public boolean isFragmentDestroyed() {
        return viewDestroyed || getActivity() == null;
    }

    /**
     * Brings the page's current list in line with the header; pages that hold several lists
     * override it.
     */
    public void applyCurrentTab() {
    }

    /**
     * Scrolls the list back to where a fresh page starts; pages with a list override it.
     */
    public void resetScrollPosition() {
    }

    /**
     * Called when checkEmptyState finds nothing to show.
     */
    public void onTabEmpty() {
    }

    public void onLoadStart() {
        showLoading();
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        View refreshView = getRefreshView();
        if (refreshView instanceof SwipeRefreshLayout) {
            ((SwipeRefreshLayout) refreshView).setColorSchemeColors(getResources().getColor(R.color.theme_primary));
            ((SwipeRefreshLayout) refreshView).setOnRefreshListener(listener);
        }
    }

    public void showLoading() {
        final View refreshView = getRefreshView();
        if (refreshView instanceof SwipeRefreshLayout) {
            refreshView.post(new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed) {
                        ((SwipeRefreshLayout) refreshView).setRefreshing(true);
                    }
                }
            });
        }
    }

    public void stopRefreshing() {
        View refreshView = getRefreshView();
        if (refreshView instanceof SwipeRefreshLayout) {
            ((SwipeRefreshLayout) refreshView).setRefreshing(false);
        }
    }

    /**
     * True when the list has no rows, or its only row is an empty-state row.
     */
    public boolean isEmptyState() {
        Scrollable scrollable = getScrollable();
        RecyclerView.Adapter adapter = scrollable instanceof RecyclerView ? ((RecyclerView) scrollable).getAdapter() : null;
        return adapter == null || adapter.getItemCount() == 0
                || (adapter.getItemCount() == 1 && adapter.getItemViewType(0) == VIEW_TYPE_EMPTY);
    }

    /**
     * An empty page keeps its header in view and is reported through onTabEmpty.
     */
    public boolean checkEmptyState() {
        boolean empty = isEmptyState();
        if (empty) {
            showHeader();
            onTabEmpty();
        }
        return empty;
    }

    public boolean isHeaderShown() {
        return headerShown;
    }

    /**
     * Shows the header when the list is back at its top, and sets the divider for the current
     * scroll position.
     */
    public void refreshHeader() {
        Scrollable scrollable = getScrollable();
        int scrollY = scrollable == null ? 0 : scrollable.getCurrentScrollY();
        if (scrollY <= 0) {
            showHeader();
        }
        updateLineAlpha(scrollY);
    }

    /**
     * Brings the header back once the list of the page shown is at its top.
     */
    public void setHeaderAnimationShowIfNeed() {
        Scrollable scrollable = getScrollable();
        if (!headerShown && (scrollable == null || scrollable.getCurrentScrollY() <= 0)) {
            showHeader();
        }
    }

    public void showHeader() {
        if (viewDestroyed) {
            return;
        }
        moveHeader(0);
        if (!headerShown) {
            headerShown = true;
            onHeaderScrollStateChanged(HeaderScrollState.DOWN);
        }
    }

    private void hideHeader() {
        if (viewDestroyed || getHeaderHeight() == 0) {
            return;
        }
        moveHeader(-getHeaderHeight());
        if (headerShown) {
            headerShown = false;
            onHeaderScrollStateChanged(HeaderScrollState.UP);
        }
    }

    public void onHeaderScrollStateChanged(HeaderScrollState scrollState) {
    }

    private int getHeaderHeight() {
        View toolbar = getToolbar();
        View tabLayout = getTabLayout();
        return (toolbar == null ? 0 : toolbar.getHeight()) + (tabLayout == null ? 0 : tabLayout.getHeight());
    }

    private void moveHeader(float translationY) {
        View toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.animate().cancel();
            toolbar.animate().translationY(translationY).setDuration(HEADER_ANIMATION_DURATION).start();
        }
        View tabLayout = getTabLayout();
        if (tabLayout != null) {
            tabLayout.animate().cancel();
            tabLayout.animate().translationY(translationY).setDuration(HEADER_ANIMATION_DURATION).start();
        }
    }

    private void updateLineAlpha(int scrollY) {
        View line = getLineView();
        if (line != null) {
            float threshold = getResources().getDimension(R.dimen.toolbar_height);
            line.setAlpha(Math.min(1f, Math.max(0f, scrollY / threshold)));
        }
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        updateLineAlpha(scrollY);
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        Scrollable scrollable = getScrollable();
        int scrollY = scrollable == null ? 0 : scrollable.getCurrentScrollY();
        if (scrollState == ScrollState.UP && scrollY > getHeaderHeight()) {
            hideHeader();
        } else if (scrollState == ScrollState.DOWN || scrollY <= getHeaderHeight()) {
            showHeader();
        }
    }
}
