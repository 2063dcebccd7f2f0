package com.cyvetec.comic.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The latest chapter title of each asked topic.
 */
public class TopicComicTitleResult extends BaseModel {

    @SerializedName("titles")
    private List<TopicComicTitle> data;

    public int getCode() {
        return internalCode;
    }

    public List<TopicComicTitle> getData() {
        return data;
    }

    public static class TopicComicTitle {

        private long topic_id;
        private String comic_title;

        public long getTopicId() {
            return topic_id;
        }

        public String getComicTitle() {
            return comic_title;
        }
    }
}
