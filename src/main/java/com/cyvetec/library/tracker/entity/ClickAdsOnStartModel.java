/*
 * Ad-click event; it adds nothing and takes all its fields from AdsOnStartModel.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 点击广告
 */
public class ClickAdsOnStartModel extends AdsOnStartModel {

    public ClickAdsOnStartModel(EventType eventType) {
        super(eventType);
    }
}
