package com.cyvetec.comic.ui;

import com.cyvetec.comic.rest.model.Comment;
import com.cyvetec.comic.ui.adapter.ComicDetailAdapter;

/**
 * Passes comment like toggles from the adapter on to the activity.
 */
class ComicDetailActivity$12 implements ComicDetailAdapter.OnCommentLikeClickListener {
    final ComicDetailActivity activity;

    ComicDetailActivity$12(ComicDetailActivity comicDetailActivity) {
        this.activity = comicDetailActivity;
    }

    @Override
    public void onCommentLikeClick(Comment comment, boolean liked) {
        this.activity.updateCommentLike(comment, liked);
    }
}
