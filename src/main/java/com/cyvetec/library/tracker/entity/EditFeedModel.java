/*
 * Post-edit event with no fields beyond the event type in BaseModel.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 编辑帖子
 */
public class EditFeedModel extends BaseModel {

    public EditFeedModel(EventType eventType) {
        super(eventType);
    }
}
