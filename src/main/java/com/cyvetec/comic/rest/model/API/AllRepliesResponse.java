package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.model.BaseModel;
import com.cyvetec.comic.rest.model.Comment;

import java.util.List;

/**
 * 回复列表业务数据
 */
public class AllRepliesResponse extends BaseModel {

    /**
     * Left null, not empty, when there are no replies.
     */
    private List<Comment> comments;
    /**
     * Cursor of the next page; 0 or less when there is none.
     */
    private long since;

    public List<Comment> getComments() {
        return comments;
    }

    public long getSince() {
        return since;
    }
}
