/*
 * Arranges visible children left to right, wrapping to a new row when the next child no longer
 * fits the width from the measure spec, with horizontal and vertical gaps read from XML
 * attributes. All positioning is decided in onMeasure: each child's rectangle is stored as a
 * Location in the child's tag, and onLayout only reads those tags back, so a measure pass must
 * come before layout. A long TextView that nearly fits at a row's end is shortened with an
 * ellipsis and ends that row instead of wrapping whole. Row height is the tallest child plus the
 * vertical gap and margins.
 */
package com.cyvetec.comic.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.UIUtil;

/**
 * 一个方向的流式布局
 */
public class FlowLayout extends ViewGroup {

    static final String TAG = FlowLayout.class.getSimpleName();
    /**
     * Child rectangle in this layout's coordinates, padding included, carried from onMeasure to
     * onLayout through the child's tag.
     */
    public class Location {
        public int left;
        public int top;
        public int right;
        public int bottom;

        public Location(int l, int t, int r, int b) {
            left = l;
            top = t;
            right = r;
            bottom = b;
        }
    }

    private int horizontalSpacing;
    private int verticalSpacing;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.FlowLayout);
        if (a != null) {
            // Styleable index 1 is read as the horizontal gap and index 0 as the vertical gap,
            // both in pixels, defaulting to 0.
            horizontalSpacing = a.getDimensionPixelSize(1, 0);
            verticalSpacing = a.getDimensionPixelSize(0, 0);
            a.recycle();
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        int width = 0;
        int height = 0;

        int lineWidth = 0;
        int lineHeight = 0;

        int childCount = getChildCount();
        TextView textView;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // 不为View.GONE时才参与布局
            if (child.getVisibility() != View.GONE) {
                // 测量子视图
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                LayoutParams lp = child.getLayoutParams();
                // childWidth and childHeight include the gap after the child, so summing them
                // moves the row cursor and stacks rows with no separate spacing step.
                int childWidth = child.getMeasuredWidth();
                childWidth += horizontalSpacing;
                int childHeight = child.getMeasuredHeight();
                childHeight += verticalSpacing;
                if (lp != null && lp instanceof MarginLayoutParams) {
                    MarginLayoutParams params = (MarginLayoutParams) lp;
                    childWidth += params.leftMargin + params.rightMargin;
                    childHeight += params.topMargin + params.bottomMargin;
                }
                // Width this child needs on the row: measured width plus margins, without its
                // trailing gap.
                int childWidthWithoutPadding = childWidth - horizontalSpacing;
                // Space left on the current row; lineWidth sums the earlier children's widths with
                // their gaps.
                int remainedWidth = sizeWidth - getPaddingLeft() - getPaddingRight() - lineWidth;

                // 需要换行
                if (remainedWidth < childWidthWithoutPadding) {
                    // Truncation is tried only for a TextView whose width less its own padding is
                    // at least 120dp, and when more than two thirds of it already fits. Example:
                    // remainedWidth 300 and childWidthWithoutPadding 400 gives 300 > 266, so it is
                    // cut; with remainedWidth 250 it wraps instead.
                    if (child instanceof TextView
                            && childWidthWithoutPadding - child.getPaddingLeft() - child.getPaddingRight() >= UIUtil.dpToPx(120.0F)
                            && remainedWidth > childWidthWithoutPadding * 2 / 3) {
                        // 剩余空间足够时截断文字，放在本行末尾，之后换行
                        textView = (TextView)child;
                        String curValue = textView.getText().toString();
                        float remainedWidthWithoutPadding = remainedWidth - textView.getPaddingRight() - textView.getPaddingLeft();
                        // Estimates how many characters fit by assuming even character width,
                        // minus one for the ellipsis. Example: 280px free, text 560px wide, 20
                        // characters: 280 / 560 * 20 - 1 = 9, so 9 characters plus the ellipsis
                        // are kept.
                        int maxCutStringLength = (int) (remainedWidthWithoutPadding / UIUtil.measureTextWidth(textView) * curValue.length())-1;
                        if (LogUtil.DEBUG) {
                            Log.d(TAG, "UIUtil.dp2px(120) = " + UIUtil.dpToPx(120.0F));
                            Log.d(TAG, "remainWidth = " + remainedWidth);
                            Log.d(TAG, "remainSpace = " + remainedWidthWithoutPadding);
                            Log.d(TAG, "childWidth = " + childWidth);
                            Log.d(TAG, "childTextView.getMeasuredWidth() = " + textView.getMeasuredWidth());
                            Log.d(TAG, "childLeftPadding = " + textView.getPaddingLeft());
                            Log.d(TAG, "childRightPadding = " + textView.getPaddingRight());
                            Log.d(TAG, "childTextView.getMeasuredWidth() - padding = " + (textView.getMeasuredWidth() - child.getPaddingLeft() - textView.getPaddingRight()));
                            Log.d(TAG, "remainTextLength = " + maxCutStringLength);
                            Log.d(TAG, "UIUtil.calculateTextWidth(childTextView)  = " + UIUtil.measureTextWidth(textView));
                        }
                        // The shortened text stays on the view, so later measure passes start from
                        // the cut string.
                        if (maxCutStringLength > 0 && maxCutStringLength < curValue.length()) {
                            textView.setText(curValue.substring(0, maxCutStringLength) + "…");
                        }
                        // Measured again so the stored rectangle matches the shortened text; this
                        // width has no trailing gap because the row ends here.
                        measureChild(child, widthMeasureSpec, heightMeasureSpec);
                        childWidth = child.getMeasuredWidth();
                        childHeight = child.getMeasuredHeight() + verticalSpacing;
                        if (lp != null && lp instanceof MarginLayoutParams) {
                            MarginLayoutParams params = (MarginLayoutParams) lp;
                            childWidth += params.leftMargin + params.rightMargin;
                            childHeight += params.topMargin + params.bottomMargin;
                        }
                        if (LogUtil.DEBUG) {
                            Log.d(TAG, "After string cut, childWidth = " + childWidth);
                        }
                        child.setTag(new Location(getPaddingLeft() + lineWidth, getPaddingTop() + height, getPaddingLeft() + lineWidth + childWidth, child.getMeasuredHeight() + height + getPaddingTop()));
                        // The row closes with this child, so its height joins the row height
                        // before the cursor moves down and lineWidth resets.
                        width = Math.max(lineWidth + childWidth, width);
                        lineWidth = 0;
                        height += Math.max(lineHeight, childHeight);
                        lineHeight = 0;
                    } else {
                        // Closes the current row, subtracting the last child's trailing gap from
                        // the recorded row width; this child then starts the new row at the left
                        // padding.
                        width = Math.max(lineWidth - horizontalSpacing, width);
                        lineWidth = 0;
                        height += lineHeight;
                        lineHeight = 0;
                        child.setTag(new Location(getPaddingLeft() + lineWidth, getPaddingTop() + height, getPaddingLeft() + lineWidth + childWidth - horizontalSpacing, child.getMeasuredHeight() + height + getPaddingTop()));
                        lineWidth += childWidth;
                        lineHeight = Math.max(lineHeight, childHeight);
                    }
                } else {
                    // Fits on the current row: placed at the cursor with its right edge before the
                    // gap; the bottom uses the raw measured height, so the vertical gap becomes
                    // space below.
                    child.setTag(new Location(getPaddingLeft() + lineWidth, getPaddingTop() + height, getPaddingLeft() + lineWidth + childWidth - horizontalSpacing, child.getMeasuredHeight() + height + getPaddingTop()));
                    lineWidth += childWidth;
                    lineHeight = Math.max(lineHeight, childHeight);
                }
            }
        }
        // Folds in the last row, which the loop never closes.
        width = Math.max(width, lineWidth);
        width += getPaddingLeft() + getPaddingRight();
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        // An EXACTLY spec keeps the parent's size; otherwise the content size is reported.
        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? sizeWidth : width,
                heightMode == MeasureSpec.EXACTLY ? sizeHeight : height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                // Uses the Location stored in onMeasure; GONE children were skipped there as here.
                Location location = (Location) child.getTag();
                child.layout(location.left, location.top, location.right, location.bottom);
            }
        }
    }
}
