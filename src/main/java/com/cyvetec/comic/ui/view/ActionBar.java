/*
 * Builds three TextView stubs in code and places them left, center and right by layout gravity.
 * Every stub sends its taps to one onClick, which maps the view to its stub index, calls the
 * optional listener and, for the back stub, finishes the host activity. The setters change the
 * text, enabled state or visibility of the title and right stubs after construction.
 */
package com.cyvetec.comic.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvetec.comic.R;

/**
 * Title bar with three stubs: 0 the back button on the left, 1 the title, 2 the action on the
 * right. A tap on a stub is reported with its index; the back stub also closes the activity.
 */
public class ActionBar extends FrameLayout implements View.OnClickListener {

    public static final int STUB_HOME = 0;
    public static final int STUB_TITLE = 1;
    public static final int STUB_RIGHT = 2;

    private final TextView homeView;
    private final TextView titleView;
    private final TextView rightView;
    /**
     * Optional; when null, a tap on the back stub still finishes the activity.
     */
    private OnStubClickListener stubClickListener;

    public ActionBar(Context context) {
        this(context, null);
    }

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 12 dp to pixels; at a density of 2.0 this gives 24 px on each side.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        homeView = createStub(R.string.actionbar_back, Gravity.LEFT | Gravity.CENTER_VERTICAL, padding);
        // A resource id of 0 makes createStub skip setText, so the title starts empty.
        titleView = createStub(0, Gravity.CENTER, padding);
        // The title is raised to 17 sp, above the 15 sp that createStub sets on every stub.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        rightView = createStub(R.string.actionbar_more, Gravity.RIGHT | Gravity.CENTER_VERTICAL, padding);
    }

    /**
     * Each stub is added as a child in turn (back, title, right), so a later stub draws above an
     * earlier one where they overlap.
     */
    private TextView createStub(int textRes, int gravity, int padding) {
        TextView stub = new TextView(getContext());
        if (textRes != 0) {
            stub.setText(textRes);
        }
        stub.setTextColor(getResources().getColor(R.color.color_333333));
        stub.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // This gravity centers the text inside the stub; the layout gravity passed to addView
        // places the stub in the bar.
        stub.setGravity(Gravity.CENTER);
        stub.setPadding(padding, 0, padding, 0);
        stub.setSingleLine(true);
        stub.setOnClickListener(this);
        // Each stub is as wide as its text and as tall as the bar.
        addView(stub, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity));
        return stub;
    }

    @Override
    public void onClick(View v) {
        // Any view that is neither the back stub nor the title counts as the right stub; only the
        // three stubs register this listener.
        int stubIndex = v == homeView ? STUB_HOME : (v == titleView ? STUB_TITLE : STUB_RIGHT);
        if (stubClickListener != null) {
            stubClickListener.onStubClick(stubIndex);
        }
        // The listener runs before finish. A context that only wraps an activity fails this
        // instanceof check, so the activity is not closed.
        if (stubIndex == STUB_HOME && getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }

    public void setOnStubViewClickListener(OnStubClickListener listener) {
        this.stubClickListener = listener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int titleRes) {
        titleView.setText(titleRes);
    }

    public void setTitleEnable(boolean enable) {
        titleView.setEnabled(enable);
    }

    public void setRightText(int textRes) {
        rightView.setText(textRes);
    }

    public void setRightEnable(boolean enable) {
        rightView.setEnabled(enable);
    }

    /**
     * Shows or hides the right-hand stub, for pages whose action only applies when there is
     * content to act on.
     */
    public void setLoadingVisible(boolean visible) {
        // GONE hides the stub and stops it from receiving taps.
        rightView.setVisibility(visible ? VISIBLE : GONE);
    }

    public interface OnStubClickListener {
        void onStubClick(int stubIndex);
    }
}
