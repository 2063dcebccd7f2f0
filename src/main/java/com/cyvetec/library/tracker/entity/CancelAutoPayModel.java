/*
 * Payload for turning off automatic purchase. It records only the triggering page and the topic
 * name, and leaves validation to BaseModel.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 取消自动购买
 */
public class CancelAutoPayModel extends BaseModel {

    public String TriggerPage  = "无法获取"; //触发操作页面
    public String TopicName  = "无法获取"; //话题名称


    public CancelAutoPayModel(EventType eventType) {
        super(eventType);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
