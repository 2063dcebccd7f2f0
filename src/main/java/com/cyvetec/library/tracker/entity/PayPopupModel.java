/*
 * Payload for a payment-related popup, naming the page, topic, comic and author and the kind of
 * notice shown. It has no isValid override, so BaseModel's applies.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 付费相关弹窗提醒
 */
public class PayPopupModel extends BaseModel {

    public String TriggerPage    = "无法获取"; //触发的页面名称
    public String TopicName    = "无法获取"; //话题名称
    public String ComicName   = "无法获取"; //漫画名称
    public String AuthorName   = "无法获取"; //作者昵称
    public String NoticeType     = "无法获取"; //提醒类型

    /**
     * These three constants are the intended values for NoticeType, which otherwise stays at the
     * placeholder text.
     */
    public static final String NOTICE_TYPE_PAY = "付费"; //付费
    public static final String NOTICE_TYPE_RECHARGE = "充值"; //充值
    public static final String NOTICE_TYPE_NOT_LOGIN = "未登录"; //未登录


    public PayPopupModel(EventType eventType) {
        super(eventType);
    }
}
