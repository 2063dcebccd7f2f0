/*
 * Holds the properties of one recharge-result event as public fields that callers fill in before
 * the model is turned into event properties. Text fields start with a fixed default string and
 * numeric fields start at zero.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 充值结果
 *
 */
public class RechargeResultModel extends BaseModel {
    /**
     * The two failure texts are ready-made values for FailReason: one for a failed server
     * order-status query and one for a purchase the user cancelled.
     */
    public static final String FAILED_REASON_KK_SERVER = "查询快看服务端订单状态失败";
    public static final String FAILED_REASON_SDK = "用户取消购买";

    public boolean IsOnSale;//是否有活动
    public boolean IsRechargeSuccess;//是否充值成功
    public String TriggerPage = "无法获取";//触发页面
    public long PaymentsAccount = 0;//充值金额
    public long KKAccount = 0;//快看（甜）币
    public String ChargePlatform = "无法获取";//充值平台
    public long LatestBalance = 0;//充值后最新余额
    public String TopicName = "无法获取";//话题名称
    public String ComicName = "无法获取";//漫画名称
    public String AuthorName = "无法获取";//作者
    public int DiscountRatio = 0;//折扣
    public int OriginalPrice = 0;//原价
    public int CurrentPrice = 0;//现价
    public String FailReason = "无法获取";//失败原因

    public RechargeResultModel(EventType eventKey) {
        super(eventKey);
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
