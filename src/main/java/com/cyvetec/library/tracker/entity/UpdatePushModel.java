/*
 * Event model for a push settings change, holding the trigger page and an operation string. Both
 * stay placeholders until set.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 推送设置
 */
public class UpdatePushModel extends BaseModel {

    public String TriggerPage = "无法获取"; //触发页面
    public String Operation = "无法获取"; //操作

    public UpdatePushModel(EventType eventType) {
        super(eventType);
    }
}
