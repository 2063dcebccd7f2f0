/*
 * Profile payload for the first launch, holding the operating system and the download channel.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 第一次唤起时运行
 */
public class ProfileSetOnceModel extends BaseModel {
    /**
     * Preset to Android rather than the placeholder used elsewhere, so it holds a value without
     * being assigned.
     */
    public String OperationSystem = "Android"; //操作系统
    public String Channel = "无法获取"; //下载渠道包

    public ProfileSetOnceModel(EventType eventType) {
        super(eventType);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
