/*
 * Rebuilds its children from a BaseAdapter. setAdapter moves the data observer to the new adapter
 * and populates, and any later change or invalidation reported by that adapter populates again.
 * Each populate drops every row and asks the adapter for a fresh view per position, with no view
 * reuse. It also wires a click that reports the row's position to whichever listener is set at tap
 * time.
 */
package com.cyvetec.library.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * A LinearLayout that lays out every row of an adapter, for short lists inside a scrolling
 * parent, and reports taps on a row.
 */
public class AdapterLinearLayout extends LinearLayout {

    private BaseAdapter adapter;
    private OnItemClickListener onItemClickListener;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public AdapterLinearLayout(Context context) {
        super(context);
    }

    public AdapterLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(BaseAdapter adapter) {
        // Unregistering first stops a replaced adapter from rebuilding this layout after the swap.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        populate();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private void populate() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        // getView receives null as the convertView, so the adapter must build a new view for every
        // row on every rebuild.
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View child = adapter.getView(i, null, this);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so setting it after populate still takes
                    // effect.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(AdapterLinearLayout.this, child, position);
                    }
                }
            });
            addView(child);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(AdapterLinearLayout parent, View view, int position);
    }
}
