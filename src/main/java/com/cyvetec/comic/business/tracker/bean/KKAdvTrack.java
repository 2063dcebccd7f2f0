package com.cyvetec.comic.business.tracker.bean;

/**
 * An ad show, click or landing track.
 */
public class KKAdvTrack extends KKTrack {

    public void setAdsId(long adsId) {
        this.adsId = String.valueOf(adsId);
    }

    public String getAdsId() {
        return adsId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public String getReqId() {
        return reqId;
    }
}
