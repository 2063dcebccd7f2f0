/*
 * Holds a network-acceleration result: whether it was a data request, the service name and reason,
 * and the request durations before and after acceleration.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 网络加速结果
 */
public class AcceleratorResultModel extends BaseModel {

    public boolean DataRequest = false; //是否数据请求
    public String AcceleratorName = "无法获取"; //加速服务名称
    public String AcceleratorReason = "无法获取"; //加速原因
    public long BeforeDuration = 0; //加速前平均请求时长
    public long AcceleratorDuration = 0; //加速后请求时长

    public AcceleratorResultModel(EventType eventType) {
        super(eventType);
    }
}
