/*
 * Verify-code request in password recovery; it adds no fields beyond BaseModel.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 忘记密码：获取验证码
 */
public class ForgetPwdGetVerifyCodeModel extends BaseModel {

    public ForgetPwdGetVerifyCodeModel(EventType eventType) {
        super(eventType);
    }
}
