/*
 * Payload for a tap on the recharge button, with the triggering page and the total amount.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 点击充值按钮<br>
 */
public class ClickRechargeButtonModel extends BaseModel {

    public String TriggerPage  = "无法获取"; //动作触发页
    public long PaymentsAccount = 0;//充值的金额总数

    public ClickRechargeButtonModel(EventType eventType) {
        super(eventType);
    }

    /**
     * Returns true without consulting BaseModel, so every instance counts as valid whatever its
     * fields hold.
     */
    @Override
    public boolean isValid() {
        return true;
    }
}
