/*
 * Payload for the checkout step during reading, with the page, topic, comic, author and balance.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

public class ReadCheckoutModel extends BaseModel {
    public String TriggerPage = "无法获取"; //触发页面
    public String TopicName = "无法获取"; //话题名称
    public String ComicName = "无法获取"; //漫画名称
    public String AuthorName = "无法获取"; //作者昵称
    public long AccountBalances = 0L; //充值页面余额

    public ReadCheckoutModel(EventType eventType) {
        super(eventType);
    }

    /**
     * Returns true without BaseModel's check, so any instance is accepted.
     */
    @Override
    public boolean isValid() {
        return true;
    }
}
