/*
 * Payload for tapping the tip button, carrying just the topic and comic names and keeping
 * BaseModel's isValid.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 点击打赏
 */
public class GiveCoinClickModel extends BaseModel {
    public String TopicName = "无法获取"; //话题名称
    public  String ComicName = "无法获取";

    public GiveCoinClickModel(EventType eventType) {
        super(eventType);
    }
}
