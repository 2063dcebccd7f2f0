/*
 * Measures itself to the width it is offered and forces its height to that width times a fixed
 * ratio, ignoring the parent's height constraint.
 */
package com.cyvetec.comic.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame whose height follows its width at a fixed ratio (height / width), for covers.
 */
public class FixedAspectRatioFrameLayout extends FrameLayout {

    /**
     * With the default ratio of 0.5, a width of 720 px gives a height of 360 px; nothing shown
     * here changes the ratio.
     */
    private float aspectRatio = 0.5f;

    public FixedAspectRatioFrameLayout(Context context) {
        super(context);
    }

    public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The cast truncates the fraction, so a width of 721 px gives a height of 360 px.
        int height = (int) (width * aspectRatio);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
