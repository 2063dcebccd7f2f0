/*
 * Carries the properties of an event that withdraws a like from a comic, including the home-page
 * tab, the update date and the position in the list where it was triggered. Callers fill the
 * public fields, and BaseModel decides validity.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 取消喜欢漫画
 *
 */
public class RemoveLikeComicModel extends BaseModel {

    public String TriggerPage = "无法获取";//触发页面
    public String HomepageTabName = "无法获取";//今日更新-全部/订阅
    /**
     * The date is stored as an int rather than as text.
     */
    public int HomepageUpdateDate = 0;//今日更新日期
    public int TriggerOrderNumber = 0;//触发顺序
    public long ComicID = 0;
    public String ComicName = "无法获取";
    public long TopicID = 0;
    public String TopicName = "无法获取";
    public String Category = "无法获取";//分类
    public long AuthorID = 0;
    public String NickName = "无法获取";//作者昵称
    public long LikeNumber = 0;//点赞数
    public long CommentNumber = 0;//评论数
    public int ComicOrderNumber = 0;//漫画章节序号
    public boolean IsPaidComic = false;
    public int CurrentPrice = 0;

    public RemoveLikeComicModel(EventType eventKey) {
        super(eventKey);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
