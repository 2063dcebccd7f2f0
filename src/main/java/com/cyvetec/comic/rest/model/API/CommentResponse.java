/*
 * Carries a list of comments and a since value; Gson fills both by the field names, and there are
 * no setters.
 */
package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.model.BaseModel;
import com.cyvetec.comic.rest.model.Comment;

import java.util.List;

/**
 * 留言业务数据
 */
public class CommentResponse extends BaseModel {

    private List<Comment> comments;
    private long since;

    public List<Comment> getComments() {
        return comments;
    }

    public long getSince() {
        return since;
    }
}
