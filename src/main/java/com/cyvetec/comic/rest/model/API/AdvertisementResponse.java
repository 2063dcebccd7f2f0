/*
 * Holds an advertisement reply that Gson decodes from "req_id", "adv_type" and "adv", and decides
 * from the type code alone whether the ads may be shown. canShow accepts only types 1 and 3,
 * through isSelfAdv and isZXAdv. Any other type makes canShow false whatever the list holds,
 * including 0, which a missing "adv_type" leaves behind.
 */
package com.cyvetec.comic.rest.model.API;

import com.google.gson.annotations.SerializedName;
import com.cyvetec.comic.rest.model.Advertisement;
import com.cyvetec.comic.rest.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class AdvertisementResponse extends BaseModel implements Serializable {

    @SerializedName("req_id")
    private long reqId;             // 返回体 id

    @SerializedName("adv_type")
    private int advType;            // 广告类型

    @SerializedName("adv")
    private List<Advertisement> advers;  // 广告


    /**
     * These are the only type codes the checks below recognise, so a new type has to be added here
     * and to canShow.
     */
    private static final int ADVERT_TYPE_SELF = 1;          // kk自定义广告
    private static final int ADVERT_TYPE_ZHIXING = 3;


    public long getReqId() {
        return reqId;
    }

    public void setReqId(long reqId) {
        this.reqId = reqId;
    }

    public int getAdvType() {
        return advType;
    }

    public void setAdvType(int advType) {
        this.advType = advType;
    }

    public List<Advertisement> getAdvers() {
        return advers;
    }

    public void setAdvers(List<Advertisement> advers) {
        this.advers = advers;
    }

    /**
     * 广告是否可以显示
     */
    public boolean canShow() {
        return isSelfAdv() || isZXAdv();
    }

    public boolean isSelfAdv() {
        return advType == ADVERT_TYPE_SELF;
    }

    public boolean isZXAdv() {
         return advType == ADVERT_TYPE_ZHIXING;
    }

}
