/*
 * Payload for opening a paid topic. It records only the triggering page and defers validation to
 * BaseModel.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

public class ReadPayedTopicModel extends BaseModel {
    public String TriggerPage = "无法获取"; //触发页面

    public ReadPayedTopicModel(EventType eventType) {
        super(eventType);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
