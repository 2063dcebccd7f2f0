/*
 * Carries the properties of an event in which a topic's introduction block is shown, including how
 * many reviews it has and whether reviews were visible. Validity comes from BaseModel.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 话题简介模块曝光
 *
 */
public class TopicIntroductionExposureModel extends BaseModel {

    public String TriggerPage = "无法获取";//触发页面
    public long TopicID = 0;
    public String TopicName = "无法获取";
    public long AuthorID = 0;//authorID
    public String NickName = "无法获取";//作者昵称
    public int ReviewNumber = 0;//话题评论计数
    public int MaxReviewNumber = 0;//话题简介模块展示的评论总数
    public boolean IsReviewExposed = false;//评论是否曝光
    public boolean IsPaidComic = false;

    public TopicIntroductionExposureModel(EventType eventKey) {
        super(eventKey);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
