package com.cyvetec.comic.rest.model;

/**
 * A launch background package: its version, the zip URL of its icons and the zip's MD5.
 */
public class LaunchBGResource extends BaseModel {

    private int version;
    private String icons;
    private String md5;

    public int getVersion() {
        return version;
    }

    public String getIcons() {
        return icons;
    }

    public String getMd5() {
        return md5;
    }
}
