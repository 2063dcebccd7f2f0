package com.cyvetec.comic.rest.model;

/**
 * One remote setting, a key and its text value.
 */
public class KKConfig extends BaseModel {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
