/*
 * Payload for opening a comic to read, and the widest of these events. It records the entry point
 * (page, tabs, button position, entry name, list layout, starting page), the comic, topic and
 * author identity, engagement counts, the three leading grid items with their topics, and paid
 * status and price. Callers set only the fields their entry point knows, and the rest go out as 0,
 * false or placeholder text.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 阅读漫画
 */
public class ReadComicModel extends BaseModel {

    public String TriggerPage    = "无法获取"; //漫画触发的页面
    public String HomepageTabName    = "无法获取"; //发现频道二级标签名称 例如“推荐” “橱窗”
    public int HomepageUpdateDate   = 0; //漫画更新日期;
    public String FindTabName   = "无法获取"; //发现版块下二级版块区分名称,例如“推荐”、“全部”;
    public int TriggerItem        = 0; //阅读按钮的位置
    /**
     * TriggerItem and TriggerOrderNumber are separate values: one is the button's position, the
     * other the unit holding it.
     */
    public int TriggerOrderNumber   = 0; // 按钮所在单元ID;
    public long ComicID = 0; // 漫画唯一标识 点击后应传递到打开的漫画
    public String ComicName  = "无法获取"; //漫画名称
    public long TopicID   = 0; //话题ID;
    public String TopicName   = "无法获取"; //话题名称
    public String Category   = "无法获取"; //"话题分类";
    public long AuthorID  = 0; //作者ID;
    public String NickName  = "无法获取"; //作者昵称;
    public long LikeNumber   = 0; //点赞数
    public long CommentNumber  = 0; //页面评论数;
    public int ComicOrderNumber  = 0; //漫画话数;
    public String MyMessagePageTabName   = "无法获取"; //来过页入口Tab名称（与发现频道二级标签名称一致）;
    public String ComicPageItemName   = "无法获取"; //漫画单元格入口名称（漫画页曝光后的词）;
    /**
     * The First, Second and Third Pos fields form three pairs of content and topic name, one pair
     * for each leading grid slot.
     */
    public String FirstPosContent   = "无法获取"; //	九宫格第一位漫画名字;
    public String SecondPosTopicName     = "无法获取";
    public String ThirdPosTopicName   = "无法获取";
    public String FirstPosTopicName    = "无法获取";
    public String SecondPosContent   = "无法获取";
    public String ThirdPosContent    = "无法获取";
    public String GenderType     = "无法获取";
    public String TriggerItemName  = "无法获取"; //漫画阅读入口
    public String ListType       = "无法获取"; // 一图流，横向模式，九宫格模式
    public String BeginRead    = "无法获取"; //起始页，第一页，中间页，最后页
    public boolean  IsPaidComic    =  false;//漫画是否为付费漫画
    public int CurrentPrice     = 0; //现价
    /**
     * Has no initializer and relies on Java's default of false.
     */
    public boolean ToBottom;

    public ReadComicModel(EventType eventType) {
        super(eventType);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
