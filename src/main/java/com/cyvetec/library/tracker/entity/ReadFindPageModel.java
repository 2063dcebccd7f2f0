/*
 * Holds a find-page visit: trigger page, the current and source find tabs, the current and source
 * category tabs, home tab and update date, V-circle channel, category, gender type, and whether
 * loading was automatic. Text defaults to the placeholder, numbers to 0 and the flag to false.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 访问发现页
 */
public class ReadFindPageModel extends BaseModel {

    public String TriggerPage = "无法获取"; //触发页面
    public String FindTabName = "无法获取"; //发现页二级标签名称
    public String FromFindTabName = "无法获取"; //来源发现页标签
    public String FindCategoryTabName = "无法获取"; //分类标签名称
    public String FromFindCategoryTabName = "无法获取"; //来源分类标签
    public String HomepageTabName = "无法获取"; //首页标签名称
    public int HomepageUpdateDate = 0; //首页更新日期
    public String VCommunityTabName = "无法获取"; //V圈频道名
    public String Category = "无法获取"; //分类
    public String GenderType = "无法获取"; //频道性别分类
    public boolean IsAutoLoad = false; //是否自动加载

    public ReadFindPageModel(EventType eventType) {
        super(eventType);
    }
}
