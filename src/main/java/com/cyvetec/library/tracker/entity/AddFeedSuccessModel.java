/*
 * Has no properties of its own; it carries only the event type given to BaseModel.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 发帖成功
 */
public class AddFeedSuccessModel extends BaseModel {

    public AddFeedSuccessModel(EventType eventType) {
        super(eventType);
    }
}
