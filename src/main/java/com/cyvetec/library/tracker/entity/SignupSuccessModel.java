/*
 * Event model with no fields of its own; its constructor only forwards the event type to
 * BaseModel.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 注册成功
 */
public class SignupSuccessModel extends BaseModel {

    public SignupSuccessModel(EventType eventType) {
        super(eventType);
    }
}
