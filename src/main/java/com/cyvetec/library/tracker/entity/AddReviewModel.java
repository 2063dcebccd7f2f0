/*
 * Payload sent when a review post succeeds. It carries the topic and author identity plus two
 * flags, and unset numbers go out as 0 and unset text as the placeholder string.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 成功发布吐槽
 */
public class AddReviewModel extends BaseModel {

    public long  TopicID    = 0; //漫画话题ID
    public String  TopicName = "无法获取"; //漫画话题名称
    public long  AuthorID   = 0; //作者ID
    public String  NickName   = "无法获取"; //作者昵称
    public boolean Contribute = false; //发言是否纳入算法推荐
    public boolean IsPaidComic  = false; //是否为付费漫画


    public AddReviewModel(EventType eventType) {
        super(eventType);
    }

    /**
     * Adds no checks of its own and leaves validation to BaseModel.
     */
    @Override
    public boolean isValid() {
        return super.isValid();
    }

}
