/*
 * Payload for liking a comment under a comic. It joins the comic, topic and author context with
 * the liked comment's identity, floor position, length and writer. Every number starts at 0 and
 * every string at the placeholder text, and validation is left to BaseModel.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 喜欢漫画评论
 */
public class LikeComicCommentModel extends BaseModel {

    public String TriggerPage = "无法获取"; //喜欢漫画评论的页面
    public long ComicID     = 0; //漫画ID
    public String ComicName   = "无法获取"; //漫画名称
    public int ComicOrderNumber = 0; //漫画话数
    public long TopicID = 0; //话题ID
    public String TopicName     = "无法获取"; //话题名称
    public String Category = "无法获取"; //话题分类
    public long AuthorID = 0; //作者ID
    public String NickName   = "无法获取"; //作者昵称
    public long LikeNumber   = 0; //点赞数
    public long CommentLength    = 0; //评论长度
    public int CommentPageNumber   = 0; //评论楼层位置
    public long CommentID   = 0; //评论ID
    /**
     * The comment's writer, distinct from AuthorID, which belongs to the comic's author.
     */
    public long CommentUserID     = 0; //评论者ID
    public String CommentUserNickName     = "无法获取"; //评论者昵称
    public boolean IsPaidComic = false; //付费漫画


    public LikeComicCommentModel(EventType eventType) {
        super(eventType);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }

}
