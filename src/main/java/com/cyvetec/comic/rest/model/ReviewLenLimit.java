package com.cyvetec.comic.rest.model;

import com.google.gson.annotations.SerializedName;

/**
 * How long a review may be, in characters.
 */
public class ReviewLenLimit extends BaseModel {

    @SerializedName("min_length")
    private int minLength;
    @SerializedName("max_length")
    private int maxLength;

    public int getMinLength() {
        return minLength;
    }

    public int getMaxLength() {
        return maxLength;
    }
}
