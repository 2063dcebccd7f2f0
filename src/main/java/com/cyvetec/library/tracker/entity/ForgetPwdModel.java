/*
 * Password recovery event; it adds no fields beyond BaseModel.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 忘记密码
 */
public class ForgetPwdModel extends BaseModel {

    public ForgetPwdModel(EventType eventType) {
        super(eventType);
    }
}
