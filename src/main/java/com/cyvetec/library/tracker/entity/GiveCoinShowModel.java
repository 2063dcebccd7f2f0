/*
 * Payload for showing the tipping screen, with the topic and comic names and BaseModel's
 * validation.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 触发或打开打赏界面
 */
public class GiveCoinShowModel extends BaseModel {
    public String TopicName = "无法获取"; //话题名称
    public  String ComicName = "无法获取";

    public GiveCoinShowModel(EventType eventType) {
        super(eventType);
    }
}
