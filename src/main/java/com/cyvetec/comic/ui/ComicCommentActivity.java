package com.cyvetec.comic.ui;

import android.content.Intent;
import android.os.Bundle;

import com.cyvetec.comic.rest.model.Comment;

/**
 * Reply to a comment on a feed post, opened from the feed page's comment menu. It is the reply
 * screen, fed with the comment's id and author name and the feed page as trigger page (3).
 */
public class ComicCommentActivity extends ReplyActivity {

    public static final String INTENT_EXTRA_FEED_COMMENT = "INTENT_EXTRA_FEED_COMMENT";
    public static final String INTENT_EXTRA_FEED_ID = "INTENT_EXTRA_FEED_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Comment comment = intent.getParcelableExtra(INTENT_EXTRA_FEED_COMMENT);
        if (comment != null) {
            intent.putExtra("comment_id", comment.getId());
            intent.putExtra("comment_user_name", comment.getUser() == null ? "" : comment.getUser().getNickname());
            intent.putExtra("trigger_page", 3);
        }
        super.onCreate(savedInstanceState);
    }
}
