/*
 * Event model for the data-saving mode setting, holding a trigger page and two flags, IsOpen and
 * IsContinue, both false until set.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 省流量模式
 */
public class SaveModeModel extends BaseModel {

    public String TriggerPage = "无法获取"; //触发页面
    public boolean IsOpen = false; //是否打开
    public boolean IsContinue = false; //是否继续

    public SaveModeModel(EventType eventType) {
        super(eventType);
    }
}
