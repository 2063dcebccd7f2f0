package com.cyvetec.comic.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal list that comes to rest on whole items: once a scroll ends, it slides so that the
 * nearest item lines up with its left edge.
 */
public class PageRecyclerView extends RecyclerView {

    public PageRecyclerView(Context context) {
        super(context);
    }

    public PageRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || getChildCount() == 0) {
            return;
        }
        View first = getChildAt(0);
        int left = first.getLeft() - getPaddingLeft();
        if (left == 0) {
            return;
        }
        // Past half of the first item, the next one is brought in instead.
        int dx = -left > first.getWidth() / 2 ? first.getWidth() + left : left;
        if (dx != 0) {
            smoothScrollBy(dx, 0);
        }
    }
}
