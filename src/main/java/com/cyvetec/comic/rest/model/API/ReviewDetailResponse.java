package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.model.BaseModel;
import com.cyvetec.comic.rest.model.Review;

/**
 * 评论详情业务数据: the review as the server stored it.
 */
public class ReviewDetailResponse extends BaseModel {

    private Review review;

    public Review getReview() {
        return review;
    }
}
