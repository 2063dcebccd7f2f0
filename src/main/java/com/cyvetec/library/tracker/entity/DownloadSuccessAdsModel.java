/*
 * Holds the same two fields as the download-start event, recorded when the ad content download
 * succeeds.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 广告内容下载成功
 */
public class DownloadSuccessAdsModel extends BaseModel {

    public String TriggerPage = "无法获取"; //触发页面
    public String AdsName = "无法获取"; //广告名称

    public DownloadSuccessAdsModel(EventType eventType) {
        super(eventType);
    }
}
