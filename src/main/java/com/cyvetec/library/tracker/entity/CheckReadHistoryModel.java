/*
 * Read-history visit event with nothing beyond the event type held by BaseModel.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 查看阅读历史
 */
public class CheckReadHistoryModel extends BaseModel {

    public CheckReadHistoryModel(EventType eventType) {
        super(eventType);
    }
}
