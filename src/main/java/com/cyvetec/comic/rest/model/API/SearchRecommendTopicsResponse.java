package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.model.BaseModel;
import com.cyvetec.comic.rest.model.Topic;

import java.util.List;

/**
 * 搜索推荐专题业务数据
 */
public class SearchRecommendTopicsResponse extends BaseModel {

    private List<Topic> topics;
    /**
     * -1 when the server has no further topics for the keyword.
     */
    private long since;

    public List<Topic> getTopics() {
        return topics;
    }

    public long getSince() {
        return since;
    }
}
