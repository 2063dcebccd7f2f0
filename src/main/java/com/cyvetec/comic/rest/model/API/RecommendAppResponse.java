package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.model.BaseModel;

/**
 * 推荐应用业务数据; no caller reads more than the envelope code.
 */
public class RecommendAppResponse extends BaseModel {
}
