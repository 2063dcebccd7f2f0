/*
 * Find-page visit-state event with no fields beyond the event type in BaseModel.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 发现页访问状态
 */
public class FindPageVisitStateModel extends BaseModel {

    public FindPageVisitStateModel(EventType eventType) {
        super(eventType);
    }
}
