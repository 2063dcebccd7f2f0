/*
 * Holds the trigger page, post id and comment count when all comments of a post are opened.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 查看帖子全部评论
 */
public class ReadAllFeedCommentsModel extends BaseModel {

    public String TriggerPage = "无法获取"; //触发页面
    public long FeedID = 0; //帖子ID
    public long CommentNumber = 0; //评论数

    public ReadAllFeedCommentsModel(EventType eventType) {
        super(eventType);
    }
}
