/*
 * Open-duration event with no fields beyond BaseModel.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 打开时长
 */
public class OpenDurationModel extends BaseModel {

    public OpenDurationModel(EventType eventType) {
        super(eventType);
    }
}
