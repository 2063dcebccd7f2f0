/*
 * Payload for liking or unliking a review on a topic. It carries topic and author identity and the
 * review's ID, floor, writer name, grade and like count.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 喜欢吐槽<br> 喜欢/取消喜欢 一个话题的吐槽
 */
public class LikeReviewModel extends BaseModel {

    public String TriggerPage  = "无法获取"; //喜欢话题吐槽的页面
    public long TopicID   = 0; //漫画话题ID
    public String TopicName   = "无法获取"; //漫画话题名称
    public long AuthorID    = 0; //作者ID
    public String NickName = "无法获取"; //作者昵称
    /**
     * Held as a String, unlike the numeric CommentID used in the comic comment events.
     */
    public String TopicReviewID = "无法获取"; //发言ID
    public int ReviewOrderNumber = 0; //发言楼层;
    public String ReviewUserName = "无法获取"; //发言人昵称;
    public String ReviewUserGrade = "无法获取"; //发言者等级;
    public long ReviewLikeNumber = 0; //点赞数;
    public  boolean  IsPaidComic     =  false; //"是否为付费漫画

    public LikeReviewModel(EventType eventType) {
        super(eventType);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
