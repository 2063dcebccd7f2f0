package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 固定属性：随每个服务端事件上报的设备属性，和各个 Tab 的访问状态
 */
public class StableStatusModel extends BaseModel {

    public String $app_version; //应用版本
    public String $country; //国家
    public String $city; //城市
    public String $province; //省份
    public String $lib; //SDK类型
    public String $lib_version; //SDK版本
    public String $manufacturer; //设备制造商
    public String $model; //设备型号
    public String $os; //操作系统
    public String $os_version; //操作系统版本
    public int $screen_height; //屏幕高度
    public int $screen_width; //屏幕宽度
    public boolean $wifi; //是否使用wifi
    public String $browser; //浏览器名
    public String $browser_version; //浏览器版本
    public String $carrier; //运营商名称
    public String $network_type; //网络类型

    public String tabFirstPage = "无法获取"; //首页标签名称
    public int dayFirstPage = 0; //首页更新日期
    public String tabFind = "无法获取"; //发现页标签名称
    public String tabFindCategoryName = "无法获取"; //分类标签名称
    public String tabVCommunity = "无法获取"; //V圈频道名
    public String lastVisiblePage = "无法获取"; //上一个可见的页面

    private transient String visiblePage;

    public StableStatusModel(EventType eventType) {
        super(eventType);
    }

    /**
     * The page that was visible until now becomes lastVisiblePage.
     */
    public void setVisiblePage(String page) {
        if (visiblePage != null) {
            lastVisiblePage = visiblePage;
        }
        visiblePage = page;
    }
}
