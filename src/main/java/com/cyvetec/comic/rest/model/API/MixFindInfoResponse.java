/*
 * Plain holder that Gson fills with three lists for the discovery page. Banners and events share
 * the Banner type, and any list missing from the reply stays null.
 */
package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.model.Banner;
import com.cyvetec.comic.rest.model.BaseModel;
import com.cyvetec.comic.rest.model.Topic;

import java.util.List;

/**
 * 发现页业务数据: the banner carousel, the event entries and the recommended topics
 */
public class MixFindInfoResponse extends BaseModel {

    private List<Banner> banners;
    private List<Banner> events;
    private List<Topic> topics;

    public List<Banner> getBanners() {
        return banners;
    }

    public List<Banner> getEvents() {
        return events;
    }

    public List<Topic> getTopics() {
        return topics;
    }
}
