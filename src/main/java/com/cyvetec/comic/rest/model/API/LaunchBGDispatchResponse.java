package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.model.BaseModel;
import com.cyvetec.comic.rest.model.LaunchBGResource;

/**
 * 启动背景业务数据: the background package and the time window it shows in.
 */
public class LaunchBGDispatchResponse extends BaseModel {

    private LaunchBGResource resource;
    private long start_time;
    private long end_time;
    /**
     * True when no background should show any more.
     */
    private boolean out_of_date;

    public LaunchBGResource getResource() {
        return resource;
    }

    public long getStart_time() {
        return start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public boolean isOut_of_date() {
        return out_of_date;
    }
}
