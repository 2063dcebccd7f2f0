package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.model.BaseModel;

/**
 * 意见反馈业务数据; no caller reads more than the envelope code.
 */
public class FeedbackResponse extends BaseModel {
}
