/*
 * Event model with the public fields reported when a topic is read: the page and position that
 * triggered it, the comic, topic and author, and the channel, list and hot-search context. Text
 * fields start as the placeholder string and numeric fields start at zero until a caller sets
 * them.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 访问话题
 */
public class ReadTopicModel extends BaseModel {

    public String TriggerPage = "无法获取"; //触发页面
    public int TriggerOrderNumber = 0; //触发位置
    public long ComicID = 0; //漫画ID
    public String ComicName = "无法获取"; //漫画名称
    public long TopicID = 0; //话题ID
    public String TopicName = "无法获取"; //话题名称
    public long AuthorID = 0; //作者ID
    public String NickName = "无法获取"; //作者昵称
    public int ComicPageTriggerItem = 0; //漫画页入口位置
    public String ComicPageItemName = "无法获取"; //漫画页入口名称
    public String GenderType = "无法获取"; //频道性别分类
    public String ListType = "无法获取"; //列表样式
    public String HotSearchType = "无法获取"; //热搜来源

    public ReadTopicModel(EventType eventType) {
        super(eventType);
    }
}
