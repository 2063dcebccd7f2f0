/*
 * Wraps the animation that switches the comment box into or out of comment mode. At the start it
 * disables the send, share and more controls and either shows the dimmed background or hides the
 * keyboard. At the end it re-enables them and makes send clickable only in comment mode, share and
 * more only outside it. It also sets the edit box width to targetWidth and shows the keyboard or
 * hides the background.
 */
package com.cyvetec.comic.ui;

import android.animation.Animator;
import android.widget.RelativeLayout;

class ComicDetailCommentModeAnimatorListener implements Animator.AnimatorListener {
    final ComicDetailActivity activity;
    final boolean show;
    final int targetWidth;

    ComicDetailCommentModeAnimatorListener(ComicDetailActivity comicDetailActivity, boolean show, int targetWidth) {
        this.activity = comicDetailActivity;
        this.show = show;
        this.targetWidth = targetWidth;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        // Disabling all three controls for the length of the animation keeps taps from landing on
        // them while the layout is changing.
        this.activity.mSendLayout.setEnabled(false);
        this.activity.mShareButton.setEnabled(false);
        this.activity.mCommentMoreLayout.setEnabled(false);
        if (!this.show) {
            this.activity.inputMethodManager.hideSoftInputFromWindow(this.activity.mCommentEdit.getWindowToken(), 0);
        } else {
            this.activity.mCommentBG.setVisibility(0);
        }
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        this.activity.mSendLayout.setVisibility(this.show ? 0 : 8);
        this.activity.mSendLayout.setEnabled(true);
        this.activity.mShareButton.setEnabled(true);
        this.activity.mCommentMoreLayout.setEnabled(true);
        this.activity.mSendLayout.setClickable(this.show);
        this.activity.mShareButton.setClickable(!this.show);
        this.activity.mCommentMoreLayout.setClickable(!this.show);
        ((RelativeLayout.LayoutParams) this.activity.mCommentEditLayout.getLayoutParams()).width = this.targetWidth;
        if (this.show) {
            this.activity.inputMethodManager.showSoftInput(this.activity.mCommentEdit, 0);
        } else {
            this.activity.mCommentBG.setVisibility(8);
        }
    }

    /**
     * Nothing happens here because Animator still calls onAnimationEnd after a cancel, and that
     * restores the controls.
     */
    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
