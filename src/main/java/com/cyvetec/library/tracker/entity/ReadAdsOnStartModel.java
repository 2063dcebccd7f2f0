/*
 * Ad read event; it adds nothing and takes all its fields from AdsOnStartModel.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 阅读广告
 */
public class ReadAdsOnStartModel extends AdsOnStartModel {

    public ReadAdsOnStartModel(EventType eventType) {
        super(eventType);
    }
}
