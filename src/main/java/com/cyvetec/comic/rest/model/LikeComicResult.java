package com.cyvetec.comic.rest.model;

/**
 * A chapter's like count after it was liked or unliked.
 */
public class LikeComicResult extends BaseModel {

    private int likes_count;

    public int getCode() {
        return internalCode;
    }

    /**
     * BaseRestClient has already unwrapped the envelope, so the result holds its data itself.
     */
    public LikeComicResult getData() {
        return this;
    }

    public int getLikes_count() {
        return likes_count;
    }
}
