/*
 * An exposure event tagged with an A/B test group through the two-argument constructor. isValid
 * passes it only while the group is at or below Constant.ABTEST_GROUP_LIMIT.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.util.Constant;

/**
 * 模块曝光<br> 此事件需要做A/B测试
 */
public class ModuleExposureModel extends BaseModel {

    public ModuleExposureModel(EventType eventType, int abtest_group) {
        super(eventType, abtest_group);
    }

    @Override
    public boolean isValid() {
        return abtest_group <= Constant.ABTEST_GROUP_LIMIT;
    }
}
