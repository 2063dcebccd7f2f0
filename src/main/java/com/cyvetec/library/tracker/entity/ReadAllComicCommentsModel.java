/*
 * Holds the context for opening all comments of a comic: trigger page and item position, the
 * comic's id, name and chapter number, the author's id and nickname, and the like and comment
 * counts.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 查看漫画全部评论
 */
public class ReadAllComicCommentsModel extends BaseModel {

    public String TriggerPage = "无法获取"; //触发页面
    public int TriggerItem = 0; //触发的位置
    public long ComicID = 0; //漫画ID
    public String ComicName = "无法获取"; //漫画名称
    public int ComicOrderNumber = 0; //漫画话数
    public long AuthorID = 0; //作者ID
    public String NickName = "无法获取"; //作者昵称
    public long LikeNumber = 0; //点赞数
    public long CommentNumber = 0; //评论数

    public ReadAllComicCommentsModel(EventType eventType) {
        super(eventType);
    }
}
