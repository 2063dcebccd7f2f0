/*
 * Next-step action in password recovery; it adds no fields beyond BaseModel.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 忘记密码：下一步
 */
public class ForgetPwdNextStepModel extends BaseModel {

    public ForgetPwdNextStepModel(EventType eventType) {
        super(eventType);
    }
}
