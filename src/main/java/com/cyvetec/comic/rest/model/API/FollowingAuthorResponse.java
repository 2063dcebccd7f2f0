package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.model.BaseModel;

/**
 * 关注作者业务数据: the follow state after the request
 */
public class FollowingAuthorResponse extends BaseModel {

    /**
     * 1 when the user now follows the author, 0 when not.
     */
    private int following;

    public int getFollowing() {
        return following;
    }
}
