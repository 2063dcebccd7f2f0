/*
 * Holds one flag for the upgrade event, false unless set to mark that an upgrade began.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 升级APP
 */
public class AndroidUpgradeModel extends BaseModel {

    public boolean BeginUpgrade = false; //是否开始升级

    public AndroidUpgradeModel(EventType eventType) {
        super(eventType);
    }
}
