/*
 * Holds the trigger page and ad name when ad content starts downloading; unknown values keep the
 * placeholder.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 下载广告内容
 */
public class DownloadAdsContentModel extends BaseModel {

    public String TriggerPage = "无法获取"; //触发页面
    public String AdsName = "无法获取"; //广告名称

    public DownloadAdsContentModel(EventType eventType) {
        super(eventType);
    }
}
