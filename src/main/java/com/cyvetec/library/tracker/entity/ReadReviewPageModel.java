/*
 * Payload for opening a topic's review page. It carries topic and author identity and the review's
 * ID, position, writer name, grade and like count.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 阅读吐槽页面
 */
public class ReadReviewPageModel extends BaseModel {
    public long TopicID      = 0; //漫画话题ID
    public String TopicName      = "无法获取"; //	漫画话题名称
    public long AuthorID      = 0; //作者ID
    public String NickName      = "无法获取"; //作者昵称
    /**
     * Has the same name and String type as TopicReviewID in LikeReviewModel.
     */
    public String TopicReviewID      = "无法获取"; //	话题吐槽ID
    public int ReviewOrderNumber      = 0; //吐槽排序;
    public String ReviewUserName      = "无法获取"; //	吐槽用户昵称;
    public String ReviewUserGrade      = "无法获取"; //	吐槽用户等级;
    public long ReviewLikeNumber    = 0; //吐槽互动-点赞数;
    public  boolean  IsPaidComic     =  false; //"是否为付费漫画

    public ReadReviewPageModel(EventType eventType) {
        super(eventType);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
