/*
 * Payload for opening the wallet page, with the triggering page and the latest balance; validation
 * defers to BaseModel.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

public class ReadMyWalletModel extends BaseModel {
    public String TriggerPage = "无法获取"; //触发page
    public long LatestBalance = 0L; //充值页余额

    public ReadMyWalletModel(EventType eventType) {
        super(eventType);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
