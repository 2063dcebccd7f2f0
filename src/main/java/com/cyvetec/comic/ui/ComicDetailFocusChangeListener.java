/*
 * Ties comment mode to the comment box's focus: gaining focus animates comment mode in, and losing
 * it animates it out.
 */
package com.cyvetec.comic.ui;

import android.view.View;

class ComicDetailFocusChangeListener implements View.OnFocusChangeListener {
    final ComicDetailActivity activity;

    ComicDetailFocusChangeListener(ComicDetailActivity comicDetailActivity) {
        this.activity = comicDetailActivity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        this.activity.animateCommentMode(hasFocus);
    }
}
