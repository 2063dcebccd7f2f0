package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 喜欢漫画<br> 喜欢/取消喜欢（页面上的）一部漫画
 */
public class LikeComicModel extends BaseModel {

    public String TriggerPage = "无法获取"; //喜欢漫画的页面
    public String HomepageTabName   = "无法获取"; //发现频道二级标签名称 例如“推荐” “橱窗”
    /**
     * Update date held as an int; 0 when unset.
     */
    public int HomepageUpdateDate  = 0; //更新时间
    /**
     * Counted from 1, so the default 0 marks a missing position.
     */
    public int TriggerOrderNumber = 0; //触发事件内容block的第几个block，从1开始
    public long ComicID     = 0; //漫画ID
    public String ComicName   = "无法获取"; //漫画名称
    public long TopicID  = 0;//话题ID
    public String TopicName     = "无法获取"; //话题名称
    public String Category = "无法获取"; //话题分类
    public long AuthorID = 0; //作者ID
    public String NickName  = "无法获取"; //作者昵称
    public long LikeNumber  = 0; //点赞数
    public long CommentNumber    = 0; //页面评论数
    public int ComicOrderNumber = 0; //	漫画话数
    public boolean IsPaidComic  = false; //付费漫画
    public int CurrentPrice = 0; //现价


    public LikeComicModel(EventType eventType) {
        super(eventType);
    }

    /**
     * Validity comes from BaseModel.
     */
    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
