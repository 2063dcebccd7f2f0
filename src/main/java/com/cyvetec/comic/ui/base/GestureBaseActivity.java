package com.cyvetec.comic.ui.base;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Screen that closes on a swipe to the right (swipe back). Subclasses turn the gesture off by
 * overriding handleGestureEvent, or decide per touch whether it may start with isTouchAllowed.
 */
public class GestureBaseActivity extends StatBaseActivtiy {

    private GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int minDistance = ViewConfiguration.get(this).getScaledTouchSlop() * 8;
        final int minVelocity = ViewConfiguration.get(this).getScaledMinimumFlingVelocity() * 4;
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // A mostly horizontal, fast fling to the right closes the screen.
                if (dx > minDistance && Math.abs(dy) * 2 < dx && velocityX > minVelocity) {
                    onBackPressed();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (handleGestureEvent(ev)) {
            // The swipe closed the screen: the views get a cancel instead of the rest of the touch.
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true when the event completed the swipe-back gesture.
     */
    protected boolean handleGestureEvent(MotionEvent event) {
        return gestureDetector != null && isTouchAllowed(event) && gestureDetector.onTouchEvent(event);
    }

    protected boolean isTouchAllowed(MotionEvent event) {
        return true;
    }
}
