/*
 * Carries the properties of an event that withdraws a like from a topic review: the topic, its
 * author, and the review's id, position, writer, writer grade and like count. Validity is left to
 * BaseModel.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 话题评论点赞取消
 *
 */
public class RemoveLikeReviewModel extends BaseModel {
    public String TriggerPage = "无法获取";//触发页面
    public long TopicID = 0;
    public String TopicName = "无法获取";
    public long AuthorID = 0;
    public String NickName = "无法获取";//作者昵称
    /**
     * Unlike the other ids in these models, the review id is held as text.
     */
    public String TopicReviewID = "无法获取";//话题评论ID
    public int ReviewOrderNumber = 0;//触发评论顺序
    public String ReviewUserName = "无法获取";//话题评论者的昵称
    public String ReviewUserGrade = "无法获取";//评论者等级
    public long ReviewLikeNumber = 0;//评论得到点赞数
    public boolean IsPaidComic = false;

    public RemoveLikeReviewModel(EventType eventKey) {
        super(eventKey);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
