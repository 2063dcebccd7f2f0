/*
 * Install-time payload holding the download channel, the first-use date, and whether the install
 * was an upgrade.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

import java.util.Date;

/**
 * 安装APP<br>
 * 一次性属性
 */
public class AppInstallModel extends BaseModel {
    public String Channel =  "无法获取" ; //下载渠道包;
    /**
     * Has no initializer, so it stays null until a caller sets it.
     */
    public Date FirstUseTime;//首次使用日期;
    public boolean IsUpdate = false;//是否升级安装
    /**
     * Unlike IsUpdate, it has no initializer and relies on Java's default of false.
     */
    public boolean Startup; //是否即时启动

    public AppInstallModel(EventType eventType) {
        super(eventType);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
