/*
 * Draws a 270-degree arc. start rotates it by posting a runnable on the view's handler, advancing
 * 12 degrees about every 16 ms until stop clears the running flag and removes the callback.
 * Detaching drops pending frames, and reattaching reposts them if the view is still running.
 */
package com.cyvetec.library.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinning arc that shows while something loads. It is visible only between start and stop.
 */
public class CircleProgressView extends View {

    private static final long FRAME_DELAY = 16L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean running;
    private float startAngle;

    private final Runnable spin = new Runnable() {
        @Override
        public void run() {
            if (running) {
                // The modulo keeps the angle between 0 and 360; for example, 354 + 12 = 366
                // becomes 6.
                startAngle = (startAngle + 12f) % 360f;
                invalidate();
                postDelayed(this, FRAME_DELAY);
            }
        }
    };

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.GRAY);
        setVisibility(GONE);
    }

    public void setProgressColorRes(int colorRes) {
        paint.setColor(getResources().getColor(colorRes));
        invalidate();
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        setVisibility(VISIBLE);
        // The running guard stops a second start from posting a second runnable, which would
        // double the spin speed.
        if (!running) {
            running = true;
            post(spin);
        }
    }

    public void stop() {
        running = false;
        removeCallbacks(spin);
        setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            // Removing first keeps the runnable from being queued twice if a frame was still
            // pending.
            removeCallbacks(spin);
            post(spin);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(spin);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by the stroke width keeps the round-capped stroke inside the view; at density
        // 2 the stroke is 6 px and the arc's box starts at 6,6.
        float inset = paint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, startAngle, 270f, false, paint);
    }
}
