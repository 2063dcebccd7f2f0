package com.cyvetec.comic.ui.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A vertical list that is as tall as its rows. The item count is known up front, so the height
 * is the first row's height times that count.
 */
public class AutoHeightLayoutManager extends LinearLayoutManager {

    private final int itemCount;

    public AutoHeightLayoutManager(Context context, int itemCount) {
        super(context, VERTICAL, false);
        this.itemCount = itemCount;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        if (itemCount == 0 || state.getItemCount() == 0) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }
        View child = recycler.getViewForPosition(0);
        measureChildWithMargins(child, 0, 0);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        int rowHeight = child.getMeasuredHeight() + params.topMargin + params.bottomMargin;
        recycler.recycleView(child);
        int width = View.MeasureSpec.getSize(widthSpec);
        setMeasuredDimension(width, rowHeight * itemCount + getPaddingTop() + getPaddingBottom());
    }
}
