/*
 * Carries the properties of an event that removes a topic from favourites, including like, comment
 * and favourite counts. Callers fill the public fields, and BaseModel decides validity.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 取消收藏话题
 *
 */
public class RemoveFavTopicModel extends BaseModel {
    public String TriggerPage = "无法获取";//触发页面
    public long TopicID = 0;
    public String TopicName = "无法获取";
    public String Category = "无法获取";//分类
    public long AuthorID = 0;
    public String NickName = "无法获取";//作者昵称
    public long LikeNumber = 0;//点赞数
    public long CommentNumber = 0;//评论数
    public long FavNumber = 0;//收藏数
    public boolean IsPaidComic = false;

    public RemoveFavTopicModel(EventType eventKey) {
        super(eventKey);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
