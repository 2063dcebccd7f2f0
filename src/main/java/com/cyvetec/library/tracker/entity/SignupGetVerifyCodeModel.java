/*
 * Event model with no extra fields; its constructor only forwards the event type to BaseModel.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 注册：获取验证码
 */
public class SignupGetVerifyCodeModel extends BaseModel {

    public SignupGetVerifyCodeModel(EventType eventType) {
        super(eventType);
    }
}
