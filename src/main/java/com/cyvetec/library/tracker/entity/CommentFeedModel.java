/*
 * Holds a post comment's trigger page, post and author ids, author nickname and comment length,
 * with 0 or placeholder defaults.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 评论帖子
 */
public class CommentFeedModel extends BaseModel {

    public String TriggerPage = "无法获取"; //触发页面
    public long FeedID = 0; //帖子ID
    public long AuthorID = 0; //作者ID
    public String NickName = "无法获取"; //作者昵称
    public int CommentLength = 0; //评论字数

    public CommentFeedModel(EventType eventType) {
        super(eventType);
    }
}
