package com.cyvetec.comic.rest.model;

import com.cyvetec.comic.util.GsonUtil;

/**
 * Parent of every REST model. BaseRestClient unwraps the server envelope and puts its "code" into
 * internalCode, so a model reads ERROR_NONE.code when the server accepted the request.
 */
public class BaseModel {

    public int internalCode;

    public int getInternalCode() {
        return internalCode;
    }

    public String toJSON() {
        return GsonUtil.toJson(this);
    }
}
