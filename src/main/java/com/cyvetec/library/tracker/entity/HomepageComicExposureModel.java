/*
 * Payload for a comic shown on the home page. It is built with an A/B test group, which the
 * constructor hands to BaseModel along with the event type.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 首页漫画曝光<br> 此事件需要做A/B测试
 */
public class HomepageComicExposureModel extends BaseModel {

    public String TriggerPage    = "无法获取"; //触发页面名称
    public String HomeageTabName     = "无法获取";//发现频道二级标签名称 例如“推荐” “橱窗”
    public int HomepageUpdateDate     = 0; //更新日期
    public  int TriggerOrderNumber = 0; //触发事件内容block的第几个，从1开始
    public long ComicID = 0; // 漫画唯一标识 点击后应传递到打开的漫画
    public String ComicName   = "无法获取"; //漫画名字
    public long AuthorID   = 0; //作者ID
    public String NickName   = "无法获取"; //作者昵称
     public long TopicID = 0; //漫画话题ID
     public String TopicName   = "无法获取"; //漫画话题名称
     public String GenderType   = "无法获取"; //频道性别分类:
     public  boolean  IsPaidComic     =  false; //"话题是否为付费漫画

    public HomepageComicExposureModel(EventType eventType, int abtest_group) {
        super(eventType, abtest_group);
    }

    /**
     * Upper bound on the group number that isValid accepts.
     */
    private final static int MAX_ABTEST_GROUP = 4;

    /**
     * Tests only the upper group bound and does not call BaseModel's check. Group 4 passes and 5
     * fails, and zero or negative groups also pass.
     */
    @Override
    public boolean isValid() {
        return abtest_group <= MAX_ABTEST_GROUP;
    }
}
