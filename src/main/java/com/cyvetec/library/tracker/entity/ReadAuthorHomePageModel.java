/*
 * Holds an author home page visit: trigger page and position, the comic's id, name and chapter
 * number, the topic's id and name, and the author's id and nickname.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 访问作者主页
 */
public class ReadAuthorHomePageModel extends BaseModel {

    public String TriggerPage = "无法获取"; //触发页面
    public int TriggerOrderNumber = 0; //触发位置
    public long ComicID = 0; //漫画ID
    public String ComicName = "无法获取"; //漫画名称
    public int ComicOrderNumber = 0; //漫画话数
    public long TopicID = 0; //话题ID
    public String TopicName = "无法获取"; //话题名称
    public long AuthorID = 0; //作者ID
    public String NickName = "无法获取"; //作者昵称

    public ReadAuthorHomePageModel(EventType eventType) {
        super(eventType);
    }
}
