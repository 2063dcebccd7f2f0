/*
 * Holds user profile values: nickname, registration type, device id and its digest, and download
 * channel, each defaulting to the placeholder.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 用户属性
 */
public class ProfileSetModel extends BaseModel {

    public String nickname = "无法获取"; //昵称
    public String reg_type = "无法获取"; //注册方式
    public String IMEI = "无法获取"; //设备号
    public String muid = "无法获取"; //设备号摘要
    public String Channel = "无法获取"; //下载渠道包

    public ProfileSetModel(EventType eventType) {
        super(eventType);
    }
}
