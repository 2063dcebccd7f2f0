/*
 * Event model with no fields of its own; it only passes its event type to BaseModel.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 注册
 */
public class SignUpModel extends BaseModel {

    public SignUpModel(EventType eventType) {
        super(eventType);
    }
}
