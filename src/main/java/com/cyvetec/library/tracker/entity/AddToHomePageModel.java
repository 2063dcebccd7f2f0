/*
 * Holds the topic and author, by id and name, when a topic is added to the home screen. Each
 * unknown value keeps 0 or the placeholder text.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 添加到主屏幕
 */
public class AddToHomePageModel extends BaseModel {

    public long TopicID = 0; //话题ID
    public String TopicName = "无法获取"; //话题名称
    public long AuthorID = 0; //作者ID
    public String NickName = "无法获取"; //作者昵称

    public AddToHomePageModel(EventType eventType) {
        super(eventType);
    }
}
