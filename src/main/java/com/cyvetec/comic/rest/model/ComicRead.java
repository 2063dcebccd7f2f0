/*
 * Records how far one chapter was read. The SerializedName keys let Gson use snake_case names in
 * JSON while the fields keep camel case. Unlike the other models, it does not extend BaseModel, so
 * it carries no internalCode.
 */
package com.cyvetec.comic.rest.model;

import com.google.gson.annotations.SerializedName;

/**
 * How far one chapter was read: images seen out of its total, and when.
 */
public class ComicRead {

    @SerializedName("comic_id")
    private long comicId;
    @SerializedName("read_count")
    private int readCount;
    @SerializedName("total_count")
    private int totalCount;
    @SerializedName("read_time")
    private long readTime;

    public long getComicId() {
        return comicId;
    }

    public void setComicId(long comicId) {
        this.comicId = comicId;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }
}
