package com.cyvetec.comic.rest.model.API;

import com.google.gson.annotations.SerializedName;
import com.cyvetec.comic.rest.model.BaseModel;

/**
 * Unread counts of the polling call: new comics of followed topics, and unread replies.
 */
public class TimelinePollingResponse extends BaseModel {

    @SerializedName("following_unread")
    public int favourite_unread;
    public Reply reply;

    public class Reply {
        public String message;
        public int unread;
    }
}
