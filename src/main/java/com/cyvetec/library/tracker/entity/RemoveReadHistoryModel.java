/*
 * Event model for deleting reading history, with a trigger page. IsAllRemoved marks whether
 * everything was deleted and starts false.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 删除阅读历史
 */
public class RemoveReadHistoryModel extends BaseModel {

    public String TriggerPage = "无法获取"; //触发页面
    public boolean IsAllRemoved = false; //是否全部删除

    public RemoveReadHistoryModel(EventType eventType) {
        super(eventType);
    }
}
