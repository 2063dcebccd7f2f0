/*
 * Carries the properties of a comic-share event: comic, chapter, topic, author, counts, price and
 * the platform shared to. Callers fill the fields, and BaseModel decides validity.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 漫画分享
 *
 */
public class ShareComicModel extends BaseModel {
    public String TriggerPage = "无法获取";//触发页面
    /**
     * The module is recorded as a number, not as a name.
     */
    public int TriggerItem = 0;//触发模块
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
    public String SharePlatform = "无法获取";//触发分享的平台
    public boolean IsPaidComic = false;
    public int CurrentPrice = 0;

    public ShareComicModel(EventType eventType) {
        super(eventType);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
