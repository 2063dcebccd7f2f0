/*
 * Payload for a reply under a comic's comment. It joins comic, topic and author details with the
 * counts and identity of the comment being answered. Numbers default to 0 and strings to the
 * placeholder text, so a field the caller never sets is sent with that default rather than null.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 漫画底下评论回复后
 */
public class ComicCommentReplyModel extends BaseModel {

    public String TriggerPage    = "无法获取"; //触发事件页面
    public long ComicID  = 0; // 漫画唯一标识
    public String ComicName = "无法获取"; //漫画名称
    public int ComicOrderNumber = 0; //漫画话数
    public long TopicID = 0; //话题ID
    public String TopicName   = "无法获取"; //话题名称
    public String Category = "无法获取"; //话题分类
    public long AuthorID    = 0; //作者ID
    public String NickName = "无法获取"; //作者昵称
    public long LikeNumber = 0; //点赞数
    public long CommentNumber    = 0; //页面评论数
    public int CommentPageNumber   = 0; //评论楼层位置
    public long CommentID = 0; //评论ID
    public long CommentLength    = 0; //评论长度
    /**
     * The user who wrote the comment, as distinct from AuthorID, which names the comic's author.
     */
    public long CommentUserID   = 0; //评论的用户ID
    public String CommentUserNickName = "无法获取";
    public  boolean  IsPaidComic = false; //	是否付费漫画


    public ComicCommentReplyModel(EventType eventType) {
        super(eventType);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
