/*
 * Holds one over-the-air update record for the app: an upgrade number, a version, the package
 * size, a description, an MD5 string, a download url, a cover version and a force flag. Each field
 * is reached through a plain getter and setter pair.
 */
package com.cyvetec.comic.rest.model;

import java.io.Serializable;

public class AppOTA extends BaseModel implements Serializable{
    public static final int ALLOW_UPDATE = 1;
    public static final int REFUSE_UPDATE = 0;
    private int upgradeno;
    private int version;
    private long size;
    private String describe;
    private String md5_code;
    private String url;
    private int cover_version;
    /**
     * is_force is an int, not a boolean, and the setter stores any value without a range check, so
     * codes other than 0 or 1 reach callers unchanged.
     */
    private int is_force;

    public int getUpgradeno() {
        return upgradeno;
    }

    public void setUpgradeno(int upgradeno) {
        this.upgradeno = upgradeno;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getMd5_code() {
        return md5_code;
    }

    public void setMd5_code(String md5_code) {
        this.md5_code = md5_code;
    }

    /**
     * The accessors for the url field are named getUlr and setUlr. No getUrl or setUrl exists
     * here.
     */
    public String getUlr() {
        return url;
    }

    public void setUlr(String url) {
        this.url = url;
    }

    public int getCover_version() {
        return cover_version;
    }

    public void setCover_version(int cover_version) {
        this.cover_version = cover_version;
    }

    public int getIs_force() {
        return is_force;
    }

    public void setIs_force(int is_force) {
        this.is_force = is_force;
    }
}
