/*
 * New-password step in password recovery; it adds no fields beyond BaseModel.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 忘记密码：设置新密码
 */
public class ForgetPwdNewPwdModel extends BaseModel {

    public ForgetPwdNewPwdModel(EventType eventType) {
        super(eventType);
    }
}
