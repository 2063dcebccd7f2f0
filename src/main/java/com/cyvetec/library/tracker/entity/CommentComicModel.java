/*
 * Payload for posting a comment on a comic. It carries the trigger position, the comic, topic and
 * author identity, engagement counts, the comment length and the price context.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 发表对（页面上的）漫画的评论
 */
public class CommentComicModel extends BaseModel {

    public String TriggerPage  = "无法获取"; //触发事件页面
    public int TriggerItem       = 0; //   触发的位置
    public long ComicID  = 0; // 漫画唯一标识
    public String ComicName = "无法获取"; // 漫画名称
    public int ComicOrderNumber = 0; //漫画话数
    public long TopicID = 0; //漫画话题ID
    public String TopicName   = "无法获取"; //话题名称
    public String Category = "无法获取"; //话题分类
    public long AuthorID    = 0; //作者ID
    public String NickName = "无法获取"; //作者昵称
    public long LikeNumber = 0; //点赞数
    public long CommentNumber    = 0; //页面评论数
    public long CommentLength = 0; //评论长度
    public boolean IsPaidComic    =  false;//付费漫画
    public int CurrentPrice = 0; //当前售价;


    public CommentComicModel(EventType eventType) {
        super(eventType);
    }

    /**
     * Adds no field checks, so unset identifiers such as a ComicID of 0 pass this override.
     */
    @Override
    public boolean isValid() {
        return super.isValid();
    }

}
