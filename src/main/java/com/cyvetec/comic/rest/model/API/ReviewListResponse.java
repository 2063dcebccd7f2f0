package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.model.BaseModel;
import com.cyvetec.comic.rest.model.Review;

import java.util.List;

/**
 * 专题评论列表业务数据
 */
public class ReviewListResponse extends BaseModel {

    private List<Review> reviews;
    /**
     * Cursor of the next page; 0 or less when there is none.
     */
    private long since;

    public List<Review> getReviews() {
        return reviews;
    }

    public long getSince() {
        return since;
    }
}
