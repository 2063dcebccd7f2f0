/*
 * Payload for favoriting a comic. It combines the triggering page with the comic's episode number,
 * topic, author, like and comment counts, and paid status and price. Defaults of 0 and placeholder
 * text are sent for any field left unset, and validation defers to BaseModel.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 收藏漫画
 */
public class FavComicModel extends BaseModel {

    public String TriggerPage    = "无法获取"; //收藏触发页
    public long ComicID = 0; //漫画ID
    public String ComicName   = "无法获取"; //漫画名称
    public int ComicOrderNumber    = 0;//漫画话数
    public long TopicID    = 0; //话题ID
    public String TopicName    = "无法获取"; //话题名称
    public String Category   = "无法获取"; //话题分类
    public long AuthorID   = 0; //作者ID
    public String NickName   = "无法获取"; //作者昵称
    public long LikeNumber = 0; //点赞数目
    public long CommentNumber    = 0; //评论数
    public boolean IsPaidComic       = false; //是否为付费漫画
    public int CurrentPrice       = 0; //现价


    public FavComicModel(EventType eventType) {
        super(eventType);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
