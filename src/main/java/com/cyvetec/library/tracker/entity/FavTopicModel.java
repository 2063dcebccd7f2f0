/*
 * Payload for favoriting a topic, with topic and author identity and the discovery-tab, comic and
 * search context around it. Any of these context fields not filled by the caller keep 0 or the
 * placeholder text, and validation defers to BaseModel.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;

/**
 * 收藏话题
 */
public class FavTopicModel extends BaseModel {

    public String TriggerPage    = "无法获取"; //收藏触发页
    public long TopicID    = 0; //话题ID
    public String TopicName   = "无法获取"; //话题名称
    public String Category   = "无法获取"; //话题分类
    public long AuthorID   = 0; //作者ID
    public String NickName   = "无法获取"; //作者昵称
    public long LikeNumber     = 0; //点赞数
    public long CommentNumber = 0; //评论数
    public String FindTabName     = "无法获取"; //发现频道二级标签名称 例如“推荐” “全部”
    public String FindCategoryTabName     = "无法获取"; //"发现下话题具体位置所在分类标签名称，位置为频道首页则填“无”;
    public long FavNumber   = 0; //收藏数
    public long ComicID = 0; //漫画ID
    public String ComicName     = "无法获取"; //漫画名称
    public int ComicOrderNumber     = 0; //漫画话数
    /**
     * Together with SearchOrderNumber and SearchResultType, this locates the topic within a search
     * result list.
     */
    public String SearchKeyword     = "无法获取"; //搜索的关键词
    public int SearchOrderNumber     = 0; //搜索结果位置
    public String SearchResultType     = "无法获取"; //搜索结果类
    public  boolean  IsPaidComic     =  false; //"话题是否为付费漫画
    public FavTopicModel(EventType eventType) {
        super(eventType);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
