/*
 * Followed-topic page visit with no fields beyond BaseModel.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 访问我关注的话题
 */
public class ReadMyFavTopicModel extends BaseModel {

    public ReadMyFavTopicModel(EventType eventType) {
        super(eventType);
    }
}
