/*
 * Smart-cache event carrying only the event type held by BaseModel.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 智能缓存
 */
public class IntelegentDownloadModel extends BaseModel {

    public IntelegentDownloadModel(EventType eventType) {
        super(eventType);
    }
}
