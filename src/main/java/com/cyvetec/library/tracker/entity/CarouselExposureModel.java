/*
 * Carousel exposure event with nothing beyond the event type held by BaseModel.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 轮播图曝光
 */
public class CarouselExposureModel extends BaseModel {

    public CarouselExposureModel(EventType eventType) {
        super(eventType);
    }
}
