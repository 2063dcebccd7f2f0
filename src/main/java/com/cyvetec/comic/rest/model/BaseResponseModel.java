package com.cyvetec.comic.rest.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cyvetec.comic.util.RetrofitErrorUtil;

/**
 * A reply read as plain JSON. Gson hands JSON types over untouched, so this is the whole envelope
 * {"code":..,"data":..}.
 */
public class BaseResponseModel {

    private final int code;
    private final JsonElement data;

    public BaseResponseModel(JsonObject envelope) {
        this.code = envelope.has("code") ? envelope.get("code").getAsInt() : 0;
        this.data = envelope.get("data");
    }

    public boolean isSuccess() {
        return code == RetrofitErrorUtil.IERROR_TYPE.ERROR_NONE.code;
    }

    public JsonElement getData() {
        return data;
    }
}
