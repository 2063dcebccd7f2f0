package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.model.BaseModel;

/**
 * 发布动态业务数据; the caller reads only the envelope code.
 */
public class AddFeedResponse extends BaseModel {
}
