package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.model.BaseModel;

/**
 * 全局配置业务数据
 */
public class ConfigResponse extends BaseModel {

    /**
     * Seconds between two timeline polls.
     */
    private int timeline_polling_interval;
    /**
     * Whether the network accelerator is on.
     */
    private boolean maa_switch;

    public int getTimeline_polling_interval() {
        return timeline_polling_interval;
    }

    public boolean isMaa_switch() {
        return maa_switch;
    }
}
