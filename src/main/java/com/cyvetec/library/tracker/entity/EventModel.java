/*
 * Wraps one reported event: user and device ids, time, report type, event name, project, and the
 * nested properties object. toJSON serializes the whole wrapper, properties included, through
 * GsonUtil.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.util.GsonUtil;

/**
 * 服务端上报的事件：事件名、用户 ID 和事件属性
 */
public class EventModel {

    public String distinct_id; //用户ID
    public String original_id; //设备ID
    public long time; //事件发生的时间(毫秒)
    public String type; //上报方式
    public EventType event; //事件名
    public String project; //项目名
    public BaseModel properties; //事件属性

    public static EventModel newInstance() {
        return new EventModel();
    }

    public String toJSON() {
        return GsonUtil.toNormalJson(this);
    }
}
