/*
 * Event model with no fields of its own; its constructor only forwards the event type to
 * BaseModel.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 开始注册
 */
public class StartSignupModel extends BaseModel {

    public StartSignupModel(EventType eventType) {
        super(eventType);
    }
}
