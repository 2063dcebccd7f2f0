package com.cyvetec.comic.rest.model;

import com.cyvetec.comic.rest.model.API.TopicListResponse;

/**
 * A page of a topic list, with the cover image of the list.
 */
public class TopicListResult extends TopicListResponse {

    private String cover_image;

    public int getCode() {
        return internalCode;
    }

    public String getCover_image() {
        return cover_image;
    }
}
