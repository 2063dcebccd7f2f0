package com.cyvetec.comic.rest.model.API;

import com.google.gson.annotations.SerializedName;
import com.cyvetec.comic.rest.model.BaseModel;

/**
 * 七牛上传凭证业务数据: the upload token and the base URL of the uploaded images
 */
public class QiniuKeyResponse extends BaseModel {

    private String token;

    @SerializedName("image_base")
    private String imageBase;

    public String getToken() {
        return token;
    }

    public String getImageBase() {
        return imageBase;
    }
}
