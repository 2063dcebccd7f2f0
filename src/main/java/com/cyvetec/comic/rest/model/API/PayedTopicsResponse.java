package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.model.BaseModel;
import com.cyvetec.comic.rest.model.Topic;

import java.util.List;

/**
 * 已购买专题业务数据
 */
public class PayedTopicsResponse extends BaseModel {

    /**
     * Left null, not empty, when the response has no topics, so callers must check before
     * iterating.
     */
    private List<Topic> topics;
    private long since;

    public List<Topic> getTopics() {
        return topics;
    }

    public long getSince() {
        return since;
    }
}
