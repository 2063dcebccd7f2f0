/*
 * Payload for a completed tip. It adds the coin amount to the topic and comic names and inherits
 * validation from BaseModel.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 打赏成功
 */
public class GiveCoinSuccessModel extends BaseModel {
    public String TopicName = "无法获取"; //话题名称
    public String ComicName = "无法获取";
    public int CoinAmount = 0; //打赏的考拉币总数

    public GiveCoinSuccessModel(EventType eventType) {
        super(eventType);
    }
}
