package com.cyvetec.comic.business.tracker.bean;

import com.cyvetec.comic.business.ads.AdvertisementManager;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.util.GsonUtil;

/**
 * The device parameters that the ad request carries for the ZhiXing ad service.
 */
public class ZXAdvParamModel {

    public String imei = Client.deviceId;
    public String android_id = Client.androidId;
    public String os = Client.osName;
    public String os_version = Client.osVersion;
    public String model = Client.deviceModel;
    public String manufacturer = Client.manufacturer;
    public int screen_width = Client.screenWidth;
    public int screen_height = Client.screenHeight;
    public String user_agent = Client.userAgent;
    public int network_type = AdvertisementManager.getNetworkType();
    public int operator_type = AdvertisementManager.getOperatorType();

    public String toJSON() {
        return GsonUtil.toJson(this);
    }
}
