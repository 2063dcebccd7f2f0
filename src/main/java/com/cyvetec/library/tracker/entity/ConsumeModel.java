/*
 * Payload for a purchase event. It records the page, the topic, comic and author names, and the
 * pricing state at that moment: discount, original and current price, balance, and the
 * auto-purchase flag.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 消费
 */
public class ConsumeModel extends BaseModel {

    public String TriggerPage  = "无法获取"; //触发事件页面
    public String TopicName  = "无法获取"; //话题名称
    public String ComicName = "无法获取";
    public String NickName = "无法获取"; //作者昵称
    /**
     * Set independently of IsOnSale and the two prices; nothing here derives one from the others.
     */
    public int DiscountRatio = 0; //折扣比例
    public int OriginalPrice       = 0; //原价(非VIP)
    public int CurrentPrice       = 0; //现价(个人可见)
    public long AccountBalances       = 0; //充值页面账面余额
    public  boolean IsOnSale     =  false;//是否打折
    public  boolean AutoPaid     =  false;//是否开启自动购买

    public ConsumeModel(EventType eventType) {
        super(eventType);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
