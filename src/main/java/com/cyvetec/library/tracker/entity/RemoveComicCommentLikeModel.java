/*
 * Carries the properties of an event in which a comic comment loses a like: the comic, chapter,
 * topic and author it belongs to, plus the comment's page, length, id and writer. Callers set the
 * public fields, and validity is left entirely to BaseModel.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 取消某条评论点赞
 *
 */
public class RemoveComicCommentLikeModel extends BaseModel {
    public String TriggerPage = "无法获取";//触发页面
    public long ComicID = 0;
    public String ComicName = "无法获取";
    public int ComicOrderNumber = 0;//漫画章节序号
    public long TopicID = 0;
    public String TopicName = "无法获取";
    public String Category = "无法获取";//分类
    public long AuthorID = 0;//authorID
    public String NickName = "无法获取";//作者昵称
    public long LikeNumber = 0;//点赞数
    public long CommentLength = 0;//评论长度
    public int CommentPageNumber = 0;//评论所在页码
    public long CommentID = 0;//评论Id
    public long CommentUserID = 0;//评论用户ID
    public String CommentUserNickName = "无法获取";//评论用户昵称
    public boolean IsPaidComic = false;

    public RemoveComicCommentLikeModel(EventType eventKey) {
        super(eventKey);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
