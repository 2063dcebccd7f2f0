/*
 * Full-size overlay with a semi-transparent background and an image that spins one turn per
 * second. Each constructor runs init, which inflates the layout into this FrameLayout, makes the
 * view clickable so it consumes touches instead of passing them to views beneath, and starts the
 * spin. The animation is cancelled when the view leaves a window and started again when it is
 * attached. attachTo and detachFrom add or remove the overlay and do nothing when it is already in
 * the requested state.
 */
package com.cyvetec.comic.pay.ui.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cyvetec.comic.R;

public class RechargeLoadingView extends FrameLayout {
    private ImageView loadingImage;
    private LayoutParams layoutParams;
    private ObjectAnimator mAnimator;

    public RechargeLoadingView(Context context) {
        super(context);
        init();
    }

    public RechargeLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RechargeLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.recharge_loading, this);
        setClickable(true);
        setBackgroundColor(getResources().getColor(R.color.color_66000000));
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);
        loadingImage = (ImageView) findViewById(R.id.wait_recharge_succeed);
        startRotation();
    }

    private void startRotation() {
        // Rotates the image from 0 to 360 degrees over 1000 ms with infinite repeats, so it runs
        // until cancelled; it is started here before the view is attached anywhere.
        mAnimator = ObjectAnimator.ofFloat(loadingImage, "rotation", 0, 360);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setDuration(1000);
        mAnimator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // cancel in onDetachedFromWindow leaves isStarted false, so reattaching restarts the spin,
        // while the animator started in init is not started twice.
        if (mAnimator != null && !mAnimator.isStarted()) {
            mAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    public void attachTo(ViewGroup parent) {
        // Skips a null parent and a view that already has any parent, since addView throws for a
        // child that is already attached.
        if (parent == null || getParent() != null) {
            return;
        }
        parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void detachFrom(ViewGroup parent) {
        // Returns when the parent is null or the view is not attached anywhere, so calling it
        // twice does nothing the second time.
        if (parent == null || getParent() == null) {
            return;
        }
        parent.removeView(this);
    }
}
