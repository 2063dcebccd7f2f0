/*
 * Holds a list visit: trigger page, find tab, trigger item position and name, visited page name
 * and list style, with placeholder defaults.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 访问专题列表
 */
public class ReadListModel extends BaseModel {

    public String TriggerPage = "无法获取"; //触发页面
    public String FindTabName = "无法获取"; //发现页标签名称
    public int TriggerItem = 0; //触发的位置
    public String TriggerItemName = "无法获取"; //触发入口名称
    public String VisitPageName = "无法获取"; //访问页面名称
    public String ListType = "无法获取"; //列表样式

    public ReadListModel(EventType eventType) {
        super(eventType);
    }
}
