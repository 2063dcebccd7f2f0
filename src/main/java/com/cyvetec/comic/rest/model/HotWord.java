package com.cyvetec.comic.rest.model;

/**
 * A search suggestion. action_type tells what a tap does (2 opens target_id as a topic, 19
 * searches for target_title).
 */
public class HotWord extends BaseModel {

    private int action_type;
    private long target_id;
    private String target_title;
    private String hot_word_source;

    public int getAction_type() {
        return action_type;
    }

    public long getTarget_id() {
        return target_id;
    }

    public String getTarget_title() {
        return target_title;
    }

    public String getHot_word_source() {
        return hot_word_source;
    }
}
