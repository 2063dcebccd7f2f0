package com.cyvetec.comic.business.tracker.bean;

/**
 * One row of the kktrack table: an ad track waiting to be sent (status 0) or sent (status 1).
 */
public class KKTrack {

    public long id;             // _id
    public String trackKey;     // track_key
    public boolean unique;      // 同一广告、同一请求只存一次
    public int status;          // 0 待上报，1 已上报
    public String adsId;        // c1
    public String reqId;        // c2
    public String url;          // c3
}
