package com.cyvetec.library.ui.view.toast;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A toast drawn inside the activity's window, so that, unlike a system toast, its buttons can be
 * tapped. It is laid over the content with the given size, gravity and margins, hides itself
 * after its duration, and is known by its tag so that a newer one or cancel can replace it.
 */
public class SmartToast {

    /**
     * Mode 0 lets touches pass through the toast; mode 1 makes it take taps on its own views.
     */
    public static final int MODE_PASS_THROUGH = 0;
    public static final int MODE_CLICKABLE = 1;

    private final Activity activity;
    private final View view;
    private final String tag;
    private int mode = MODE_PASS_THROUGH;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int sideMargin;
    private int verticalMargin;
    private int duration = 2000;
    private int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public SmartToast(Activity activity, int layoutId, String tag) {
        this.activity = activity;
        this.tag = tag;
        this.view = LayoutInflater.from(activity).inflate(layoutId, null);
        this.view.setTag(tag);
    }

    /**
     * Removes the toast with this tag from the activity, if one is showing.
     */
    public static void cancel(Activity activity, String tag) {
        ViewGroup content = getContent(activity);
        if (content == null) {
            return;
        }
        View shown = content.findViewWithTag(tag);
        if (shown != null) {
            content.removeView(shown);
        }
    }

    public View findView(int id) {
        return view.findViewById(id);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setSideMargin(int sideMargin) {
        this.sideMargin = sideMargin;
    }

    public void setVerticalMargin(int verticalMargin) {
        this.verticalMargin = verticalMargin;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void show() {
        ViewGroup content = getContent(activity);
        if (content == null || activity.isFinishing()) {
            return;
        }
        cancel(activity, tag);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, gravity);
        params.leftMargin = sideMargin;
        params.rightMargin = sideMargin;
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) {
            params.topMargin = verticalMargin;
        } else {
            params.bottomMargin = verticalMargin;
        }
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A clickable toast swallows touches that miss its buttons.
                return mode == MODE_CLICKABLE;
            }
        });
        content.addView(view, params);
        view.removeCallbacks(hideRunnable);
        view.postDelayed(hideRunnable, duration);
    }

    public void hide() {
        view.removeCallbacks(hideRunnable);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private static ViewGroup getContent(Activity activity) {
        return activity == null ? null : (ViewGroup) activity.findViewById(android.R.id.content);
    }
}
