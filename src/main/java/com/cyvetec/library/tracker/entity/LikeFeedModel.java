/*
 * Holds a post like: post id, author id and nickname, like count, and a numeric source code that
 * defaults to 0.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 点赞帖子
 */
public class LikeFeedModel extends BaseModel {

    public long FeedID = 0; //帖子ID
    public long AuthorID = 0; //作者ID
    public String NickName = "无法获取"; //作者昵称
    public long LikeNumber = 0; //点赞数
    public int FeedSource = 0; //帖子来源

    public LikeFeedModel(EventType eventType) {
        super(eventType);
    }
}
