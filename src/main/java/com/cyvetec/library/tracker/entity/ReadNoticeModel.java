/*
 * Holds a read notice's name, message id, list position, time as text and source. Unset values
 * keep 0 or the placeholder.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 阅读通知
 */
public class ReadNoticeModel extends BaseModel {

    public String NoticeName = "无法获取"; //通知名称
    public long MessageID = 0; //消息ID
    public int MessageOrder = 0; //消息位置
    public String MessageTime = "无法获取"; //消息时间
    public String NoticeSource = "无法获取"; //通知来源

    public ReadNoticeModel(EventType eventType) {
        super(eventType);
    }
}
