/*
 * Holds whether the game center entry showed a notice and the notice text.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 访问游戏中心
 */
public class ReadGameCenterModel extends BaseModel {

    public boolean IsNotice = false; //是否有提醒
    public String NoticeText = "无法获取"; //提醒文字

    public ReadGameCenterModel(EventType eventType) {
        super(eventType);
    }
}
