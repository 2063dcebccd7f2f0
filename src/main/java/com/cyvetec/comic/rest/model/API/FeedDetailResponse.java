package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.model.Feed;

/**
 * 动态详情业务数据: the feed itself.
 */
public class FeedDetailResponse extends Feed {
}
