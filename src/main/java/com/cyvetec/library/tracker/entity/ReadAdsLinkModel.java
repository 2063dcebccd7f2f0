/*
 * Ad-link read event with no fields beyond BaseModel.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 阅读广告链接
 */
public class ReadAdsLinkModel extends BaseModel {

    public ReadAdsLinkModel(EventType eventType) {
        super(eventType);
    }
}
