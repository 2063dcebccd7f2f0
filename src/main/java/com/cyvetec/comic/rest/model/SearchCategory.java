package com.cyvetec.comic.rest.model;

/**
 * One category tab of the discover page.
 */
public class SearchCategory extends BaseModel {

    private int tag_id;
    private String title;

    public int getTag_id() {
        return tag_id;
    }

    public String getTitle() {
        return title;
    }
}
