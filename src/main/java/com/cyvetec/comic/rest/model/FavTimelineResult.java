package com.cyvetec.comic.rest.model;

import java.util.List;

/**
 * New chapters of the followed topics, newest first. last_id is the cursor of the next page, 0 or
 * less at the end.
 */
public class FavTimelineResult extends BaseModel {

    private List<Comic> comics;
    private long last_id;

    /**
     * BaseRestClient has already unwrapped the envelope, so the result holds its data itself.
     */
    public FavTimelineResult getData() {
        return this;
    }

    public List<Comic> getComics() {
        return comics;
    }

    public long getLastId() {
        return last_id;
    }
}
