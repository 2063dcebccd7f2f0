/*
 * Event model adding no fields; its constructor only hands the event type to BaseModel.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 访问单个分类
 */
public class ReadOneCategoryModel extends BaseModel {

    public ReadOneCategoryModel(EventType eventType) {
        super(eventType);
    }
}
