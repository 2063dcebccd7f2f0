/*
 * Login event with no fields beyond BaseModel.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 登录
 */
public class LoginModel extends BaseModel {

    public LoginModel(EventType eventType) {
        super(eventType);
    }
}
