package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.model.BaseModel;

/**
 * 推送信息上报业务数据; no caller reads more than the envelope code.
 */
public class PushInfoResponse extends BaseModel {
}
