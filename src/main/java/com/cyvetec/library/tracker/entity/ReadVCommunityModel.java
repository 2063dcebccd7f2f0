/*
 * Event model whose public fields describe a visit to a VCommunity tab, the tab it came from, and
 * the home and find tab state. Unset text stays the placeholder and numbers stay zero.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 访问V圈
 */
public class ReadVCommunityModel extends BaseModel {

    public String TriggerPage = "无法获取"; //触发页面
    public String VCommunityTabName = "无法获取"; //V圈频道名
    public String FromVCommunityTabName = "无法获取"; //来源V圈频道名
    public String HomepageTabName = "无法获取"; //首页标签名称
    public int HomepageUpdateDate = 0; //首页更新日期
    public String FindTabName = "无法获取"; //发现页标签名称

    public ReadVCommunityModel(EventType eventType) {
        super(eventType);
    }
}
