/*
 * Carries hot search words from the key "hot_word", plus since and guide_text, which Gson reads
 * under their own field names. The getters expose these fields under camel-case names.
 */
package com.cyvetec.comic.rest.model.API;

import com.google.gson.annotations.SerializedName;
import com.cyvetec.comic.rest.model.BaseModel;
import com.cyvetec.comic.rest.model.HotWord;

import java.util.List;

/**
 * 热词业务数据
 */
public class HotWordsResponse extends BaseModel {
    @SerializedName("hot_word")
    private List<HotWord> hot_words;
    private long since;
    private String guide_text;


    public List<HotWord> getHotWords() {
        return hot_words;
    }

    public long getSince() {
        return since;
    }

    /**
     * 搜索框默认提示文案
     */
    public String getGuideText() {
        return guide_text;
    }
}
