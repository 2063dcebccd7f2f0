/*
 * Holds only the trigger page for a visit to my messages.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 访问我的消息
 */
public class ReadMyMessageModel extends BaseModel {

    public String TriggerPage = "无法获取"; //触发页面

    public ReadMyMessageModel(EventType eventType) {
        super(eventType);
    }
}
