/*
 * Event model recording the gender category chosen after switching and the find-page tab name.
 * Both stay placeholder strings until set.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 切换频道性别
 */
public class SwitchGenderTypeModel extends BaseModel {

    public String AfterGenderType = "无法获取"; //切换后的性别分类
    public String FindTabName = "无法获取"; //发现页标签名称

    public SwitchGenderTypeModel(EventType eventType) {
        super(eventType);
    }
}
