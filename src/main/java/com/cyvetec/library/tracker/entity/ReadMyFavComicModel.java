/*
 * Favorite-comic page visit with no fields beyond BaseModel.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 访问我喜欢的漫画
 */
public class ReadMyFavComicModel extends BaseModel {

    public ReadMyFavComicModel(EventType eventType) {
        super(eventType);
    }
}
