package com.cyvetec.comic.rest.model;

/**
 * A topic entry of a mixed list, which names its topic by target_id.
 */
public class MixTopic extends BaseModel {

    private long target_id;
    private String title;
    private String description;
    private long comments_count;
    private long likes_count;
    private User user;
    private String[] category;

    public long getTarget_id() {
        return target_id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public long getComments_count() {
        return comments_count;
    }

    public long getLikes_count() {
        return likes_count;
    }

    public User getUser() {
        return user;
    }

    public String[] getCategory() {
        return category;
    }
}
