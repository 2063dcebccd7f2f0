package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.model.BaseModel;

/**
 * 订阅动态未读数业务数据
 */
public class FeedCountResponse extends BaseModel {

    /**
     * New feeds of followed authors since the last poll.
     */
    private int count;

    public int getCount() {
        return count;
    }
}
