/*
 * Marks the start of a post and adds no fields beyond BaseModel.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 开始发帖
 */
public class BeginAddFeedModel extends BaseModel {

    public BeginAddFeedModel(EventType eventType) {
        super(eventType);
    }
}
