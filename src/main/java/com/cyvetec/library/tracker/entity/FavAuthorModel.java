/*
 * Holds an author follow: trigger page and position, post id, and the author's id and nickname,
 * each defaulting to 0 or the placeholder.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 关注作者
 */
public class FavAuthorModel extends BaseModel {

    public String TriggerPage = "无法获取"; //触发页面
    public long FeedID = 0; //帖子ID
    public long AuthorID = 0; //作者ID
    public String NickName = "无法获取"; //作者昵称
    public int TriggerOrderNumber = 0; //触发位置

    public FavAuthorModel(EventType eventType) {
        super(eventType);
    }
}
