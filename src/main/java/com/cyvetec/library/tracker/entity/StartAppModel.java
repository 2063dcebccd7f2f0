/*
 * Event model for app launch, with a Startup flag defaulting to false and a Channel string
 * defaulting to the placeholder.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 启动APP
 */
public class StartAppModel extends BaseModel {

    public boolean Startup = false; //是否首次启动
    public String Channel = "无法获取"; //下载渠道包

    public StartAppModel(EventType eventType) {
        super(eventType);
    }
}
