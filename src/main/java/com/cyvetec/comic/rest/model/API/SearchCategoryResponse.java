package com.cyvetec.comic.rest.model.API;

import com.google.gson.annotations.SerializedName;
import com.cyvetec.comic.rest.model.BaseModel;
import com.cyvetec.comic.rest.model.SearchCategory;
import com.cyvetec.comic.rest.model.Topic;

import java.util.List;

/**
 * 发现页分类业务数据: the category tabs, and a page of the asked category's topics.
 */
public class SearchCategoryResponse extends BaseModel {

    @SerializedName("categories")
    private List<SearchCategory> searchCategory;
    private List<Topic> topics;
    /**
     * Cursor of the next page; 0 or less when there is none.
     */
    private long since;

    public List<SearchCategory> getSearchCategory() {
        return searchCategory;
    }

    public List<Topic> getTopics() {
        return topics;
    }

    public long getSince() {
        return since;
    }
}
