/*
 * Payload for reaching the last page of a comic. It describes the comic, topic and author,
 * engagement counts, the episode number, and the price and auto-purchase state; validation defers
 * to BaseModel.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 漫画阅读到最后一页
 */
public class LastComicModel extends BaseModel {

    public String TriggerPage    = "无法获取"; //漫画触发的页面
    public long ComicID  = 0; //漫画唯一标识
    public String ComicName = "无法获取"; //漫画名称
    public long TopicID = 0; //话题ID
    public String TopicName       = "无法获取"; //话题名称
    public String Category = "无法获取"; //话题分类
    public long AuthorID    = 0; //	作者ID
    public String NickName = "无法获取"; //作者昵称
    public long LikeNumber = 0; //点赞数
    public long CommentNumber    = 0; //页面评论数
    public int ComicOrderNumber    = 0; //漫画话数
    public boolean IsPaidComic   =  false; //是否为付费漫画
    /**
     * Named Price here rather than CurrentPrice as in CommentComicModel and FavComicModel, so
     * callers must use this name.
     */
    public int Price       = 0; //	漫画价格
    public boolean AutoPaid  =  false; // 是否自动购买


    public LastComicModel(EventType eventType) {
        super(eventType);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
