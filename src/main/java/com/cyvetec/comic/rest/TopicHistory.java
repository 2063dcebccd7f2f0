package com.cyvetec.comic.rest;

/**
 * Where the reader stands in one topic: the chapter last read, the position in it, and the latest
 * chapter the server knows of. The fields follow the topic_history columns.
 */
public class TopicHistory {

    public long topicId;
    public String topicTitle;
    public String coverImageUrl;
    public long comicId;
    public String comicTitle;
    public long updateComicId;
    public String latestComicTitle;
    public int readPosition;
    public int readAtY;
    public long userId;
    public long readTime;
    public boolean readComic;
    public boolean visible = true;
    public boolean topicFree;
    public boolean comicFree;

    private boolean editing;

    /**
     * A history row is keyed by its topic.
     */
    public long getId() {
        return topicId;
    }

    public long getTopicId() {
        return topicId;
    }

    /**
     * Takes the title of the topic's latest chapter.
     */
    public void setComicTitle(String latestComicTitle) {
        this.latestComicTitle = latestComicTitle;
    }

    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }
}
