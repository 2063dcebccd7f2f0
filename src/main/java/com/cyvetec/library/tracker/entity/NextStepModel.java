/*
 * Registration next-step event with no fields beyond BaseModel.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 注册：下一步
 */
public class NextStepModel extends BaseModel {

    public NextStepModel(EventType eventType) {
        super(eventType);
    }
}
