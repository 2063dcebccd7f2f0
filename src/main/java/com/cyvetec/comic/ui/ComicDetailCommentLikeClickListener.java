/*
 * Each like or unlike tap on a comment in the detail adapter is forwarded to the activity's
 * updateCommentLike. The comment and the new liked state are passed on unchanged, and the listener
 * keeps no state of its own.
 */
package com.cyvetec.comic.ui;

import com.cyvetec.comic.rest.model.Comment;
import com.cyvetec.comic.ui.adapter.ComicDetailAdapter;

/**
 * Passes comment like toggles from the adapter on to the activity.
 */
class ComicDetailCommentLikeClickListener implements ComicDetailAdapter.OnCommentLikeClickListener {
    final ComicDetailActivity activity;

    ComicDetailCommentLikeClickListener(ComicDetailActivity comicDetailActivity) {
        this.activity = comicDetailActivity;
    }

    @Override
    public void onCommentLikeClick(Comment comment, boolean liked) {
        this.activity.updateCommentLike(comment, liked);
    }
}
