package com.cyvetec.comic.rest.model;

import com.google.gson.annotations.SerializedName;

/**
 * The newest package of the pages that hybrid screens load: its version, the zip URL and the zip's
 * digest.
 */
public class HybridResource extends BaseModel {

    private int version;
    @SerializedName("package_update_url")
    private String packageUpdateUrl;
    @SerializedName("package_code")
    private String packageCode;

    public int getVersion() {
        return version;
    }

    public String getPackageUpdateUrl() {
        return packageUpdateUrl;
    }

    public String getPackageCode() {
        return packageCode;
    }
}
