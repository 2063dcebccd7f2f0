package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.model.BaseModel;
import com.cyvetec.comic.rest.model.Comment;

/**
 * 发表评论业务数据: the comment or reply as the server stored it
 */
public class PostCommentResponse extends BaseModel {

    private Comment comment;

    public Comment getComment() {
        return comment;
    }
}
