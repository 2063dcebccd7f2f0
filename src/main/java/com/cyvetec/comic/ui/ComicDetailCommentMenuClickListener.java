/*
 * Once a comment's menu item is chosen, fetches the comment at that position from the activity's
 * adapter. If it exists, it shows the delete-comment dialog for it, with the comic ID and the
 * "ComicPage" source; a null comment does nothing.
 */
package com.cyvetec.comic.ui;

import com.cyvetec.comic.business.comic.ComicDetailManager;
import com.cyvetec.comic.rest.model.Comment;
import com.cyvetec.comic.ui.listener.OnClickListener;

class ComicDetailCommentMenuClickListener implements OnClickListener {
    final ComicDetailActivity activity;

    ComicDetailCommentMenuClickListener(ComicDetailActivity comicDetailActivity) {
        this.activity = comicDetailActivity;
    }

    @Override
    public void onClick(int i) {
        Comment comment = this.activity.adapter.getComment(i);
        if (comment != null) {
            ComicDetailManager.showDeleteCommentDialog(this.activity, this.activity.comicId, comment, this.activity.getSupportFragmentManager(), "ComicPage");
        }
    }
}
