/*
 * Carries the properties of an event that removes a comic from favourites: chapter, topic, author,
 * like and comment counts, paid flag and current price. Callers fill the fields, and validity
 * comes from BaseModel.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 取消收藏漫画
 *
 */
public class RemoveFavComicModel extends BaseModel {
    public String TriggerPage = "无法获取";//触发页面
    public long ComicID = 0;
    public String ComicName = "无法获取";
    public int ComicOrderNumber = 0;//漫画章节序号
    public long TopicID = 0;
    public String TopicName = "无法获取";
    public String Category = "无法获取";//分类
    public long AuthorID = 0;
    public String NickName = "无法获取";//作者昵称
    public long LikeNumber = 0;//点赞数
    public long CommentNumber = 0;//评论数
    public boolean IsPaidComic = false;
    public int CurrentPrice = 0;//现价

    public RemoveFavComicModel(EventType eventType) {
        super(eventType);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
