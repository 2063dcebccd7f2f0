/*
 * Holds a like on a post comment: trigger page, post and comment ids, the commenter's id and
 * nickname, and the like count.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 点赞帖子评论
 */
public class LikeFeedCommentModel extends BaseModel {

    public String TriggerPage = "无法获取"; //触发页面
    public long FeedID = 0; //帖子ID
    public long CommentID = 0; //评论ID
    public long CommentUserID = 0; //评论者ID
    public String CommentUserNickName = "无法获取"; //评论者昵称
    public long LikeNumber = 0; //点赞数

    public LikeFeedCommentModel(EventType eventType) {
        super(eventType);
    }
}
