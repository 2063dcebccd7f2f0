/*
 * Event model carrying the trigger page, comic ID and feed ID for a comment removal. Unset values
 * keep their defaults.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 删除评论
 */
public class RemoveCommentModel extends BaseModel {

    public String TriggerPage = "无法获取"; //触发页面
    public long ComicID = 0; //漫画ID
    public long FeedID = 0; //帖子ID

    public RemoveCommentModel(EventType eventType) {
        super(eventType);
    }
}
