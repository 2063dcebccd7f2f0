/*
 * My-page visit event with no fields beyond BaseModel.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 访问我的页面
 */
public class ReadMyHomePageModel extends BaseModel {

    public ReadMyHomePageModel(EventType eventType) {
        super(eventType);
    }
}
