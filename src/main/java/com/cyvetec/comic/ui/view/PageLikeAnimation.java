package com.cyvetec.comic.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.widget.ImageView;

/**
 * The "like" pop of a heart icon: it grows to maxScale, shrinks to minScale and settles at
 * endScale. With switchImage set, the icon changes from the normal to the liked drawable at the
 * top of the pop.
 */
public class PageLikeAnimation {

    private static final long STEP_DURATION = 120L;

    private final boolean switchImage;
    private final float maxScale;
    private final float minScale;
    private final float endScale;

    public PageLikeAnimation(boolean switchImage, float maxScale, float minScale, float endScale) {
        this.switchImage = switchImage;
        this.maxScale = maxScale;
        this.minScale = minScale;
        this.endScale = endScale;
    }

    public void doLikeAnimation(final ImageView imageView, final int likedRes, int normalRes) {
        if (imageView == null) {
            return;
        }
        if (switchImage && normalRes != 0) {
            imageView.setImageResource(normalRes);
        }
        AnimatorSet grow = scaleTo(imageView, maxScale);
        grow.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (switchImage && likedRes != 0) {
                    imageView.setImageResource(likedRes);
                }
            }
        });
        AnimatorSet all = new AnimatorSet();
        all.playSequentially(grow, scaleTo(imageView, minScale), scaleTo(imageView, endScale));
        all.start();
    }

    private AnimatorSet scaleTo(ImageView view, float scale) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", scale), ObjectAnimator.ofFloat(view, "scaleY", scale));
        set.setDuration(STEP_DURATION);
        return set;
    }
}
