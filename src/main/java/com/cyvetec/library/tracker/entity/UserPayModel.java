/*
 * Holds the properties of a user recharge event. There is no isValid override here, so BaseModel's
 * check applies as is.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 用户充值
 */
public class UserPayModel extends BaseModel {

    public int PayAccount = 0;  //充值的快看币
    public String TopicName = "无法获取";    //漫画所在的专辑或话题名称
    public String ComicName = "无法获取";    //当前正在阅读的漫画名称
    public String AuthorName = "无法获取";    //该漫画的作者名称
    public String ChargeChannel = "无法获取";    //充值渠道
    /**
     * This defaults to Android rather than to the shared default text.
     */
    public String OperationSystem = "Android"; //用户系统

    public UserPayModel(EventType eventKey) {
        super(eventKey);
    }
}
