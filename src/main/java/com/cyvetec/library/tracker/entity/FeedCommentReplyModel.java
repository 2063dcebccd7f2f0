/*
 * Holds the trigger page and the reply length for a reply to a post comment.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 回复帖子评论
 */
public class FeedCommentReplyModel extends BaseModel {

    public String TriggerPage = "无法获取"; //触发页面
    public int ReplyLength = 0; //回复字数

    public FeedCommentReplyModel(EventType eventType) {
        super(eventType);
    }
}
