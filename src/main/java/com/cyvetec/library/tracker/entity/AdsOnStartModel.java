/*
 * Payload for a startup advertisement event. It records where the ad fired, which source served
 * it, and the comic, topic and author it points to. Callers fill the public fields directly, and
 * the three source constants are the values meant for AdsSource.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 启动广告
 */
public class AdsOnStartModel extends BaseModel {
    public String TriggerPage   = "无法获取"; //触发页面
    public String AdsName    = "无法获取";
    public  int TriggerItem = 0;//触发的位置
    public  int TriggerItemType = 0; //triggerItemType		1：“导航”，页面顶部导航栏；2：“内容”，页面第一屏其他位置;3：“插入”，滑动过程中将相邻item拆分插入；
    public  int TriggerOrderNumber = 0; //说明：位置导航序列，即第几个广告启动时被打开的
    public  String AdsSource = "无法获取";
    public long ComicID = 0;
    public  String ComicName =  "无法获取";
    public int ComicOrderNumber = 0;
    public long TopicID = 0;
    public  String TopicName = "无法获取";
    public  String Category =  "无法获取";
    public long AuthorID = 0; //作者ID
    public  String NickName =  "无法获取";
    public String VCommunityTabName =  "无法获取"; //V圈频道名

    /**
     * AdsSource takes one of these three constants, and keeps the placeholder text if none is
     * assigned.
     */
    public static final String ADS_SOURCE_CYVETEC = "Cyvetec"; //快看广告
    public static final String ADS_SOURCE_ZX = "ZhiXing"; //直行广告
    public static final String ADS_SOURCE_YOUZAN = "Youzan"; //有赞广告
    /**
     * This constructor passes no EventType to the base class, unlike the one below.
     */
    public AdsOnStartModel(){}

    public AdsOnStartModel(EventType eventType) {
        super(eventType);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
