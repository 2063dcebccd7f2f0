/*
 * Carries the properties of an event that restores a topic's comic list, together with the sort
 * order in use. Callers fill the public fields, and validity is left to BaseModel.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 还原图文
 *
 */
public class RevertComicsModel extends BaseModel {
    public String TriggerPage = "无法获取";//触发页面
    public long TopicID = 0;
    public String TopicName = "无法获取";
    public String Category = "无法获取";//分类
    public long AuthorID = 0;//authorID
    public String NickName = "无法获取";//作者昵称
    public long LikeNumber = 0;//点赞数
    public long CommentNumber = 0;//评论数
    public String SortOrder = "无法获取";//排序方式，分为升序与降序
    public boolean IsPaidComic = false;

    public RevertComicsModel(EventType eventKey) {
        super(eventKey);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
