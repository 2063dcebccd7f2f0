/*
 * Event model with no fields of its own; it only passes its event type to BaseModel.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 搜索
 */
public class SearchModel extends BaseModel {

    public SearchModel(EventType eventType) {
        super(eventType);
    }
}
