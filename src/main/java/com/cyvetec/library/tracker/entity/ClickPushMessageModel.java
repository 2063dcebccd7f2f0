/*
 * Holds a tapped push message's target page, comic, topic and message-tab name. getTargetPage
 * turns the message's numeric type into a page name.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.util.Constant;

/**
 * 点击推送消息
 */
public class ClickPushMessageModel extends BaseModel {

    public String TargetPage = "无法获取"; //打开的页面
    public long ComicID = 0; //漫画ID
    public String ComicName = "无法获取"; //漫画名称
    public long TopicID = 0; //话题ID
    public String TopicName = "无法获取"; //话题名称
    public String MyMessagePageTabName = "无法获取"; //我的消息页Tab名称

    public ClickPushMessageModel(EventType eventType) {
        super(eventType);
    }

    /**
     * The page that a push message of this type opens.
     */
    public static String getTargetPage(int type) {
        // Types 1 and 5 both give the literal "WebPage", and types 7 and 14 both give the message
        // page. For example, type 2 gives TRIGGER_PAGE_TOPIC.
        switch (type) {
            case 1:
            case 5:
                return "WebPage";
            case 2:
                return Constant.TRIGGER_PAGE_TOPIC;
            case 3:
                return Constant.TRIGGER_PAGE_COMIC_DETAIL;
            case 6:
                return Constant.TRIGGER_PAGE_FIRST;
            case 7:
            case 14:
                return Constant.TRIGGER_PAGE_MESSAGE;
            case 21:
                return Constant.TRIGGER_PAGE_WALLET;
            // Any type not listed, for example 0 or 4, falls back to DEFAULT_STRING_VALUE.
            default:
                return Constant.DEFAULT_STRING_VALUE;
        }
    }
}
