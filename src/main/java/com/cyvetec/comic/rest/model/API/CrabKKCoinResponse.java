/*
 * Holds the "third_id" string returned by the coin-grab request. PARAM_SOURCE_PAY_PAGE is a source
 * value for callers and is not read in this class.
 */
package com.cyvetec.comic.rest.model.API;

import com.google.gson.annotations.SerializedName;
import com.cyvetec.comic.rest.model.BaseModel;

/**
 * 爬取KK币接口的业务数据
 */
public class CrabKKCoinResponse extends BaseModel {

    public static final int PARAM_SOURCE_PAY_PAGE = 1;

    @SerializedName("third_id")
    private String thirdId;

    public String getThirdId() {
        return thirdId;
    }

    public void setThirdId(String thirdId) {
        this.thirdId = thirdId;
    }
}
