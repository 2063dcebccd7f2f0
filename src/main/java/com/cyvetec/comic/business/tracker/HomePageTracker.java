/*
 * Fills analytics models held by the shared track agent with home-page, profile, app-start and
 * device data, and for most of them asks the agent to send the event. Each method fetches the
 * model for one event type from KKTrackAgent, writes its fields, then calls the matching track
 * method. The ad methods hand off to StartupPageTracker with the page label "HomePage" and zero
 * positions. trackStableStatus and updateVisiblePage only write to the StableStatus model and send
 * nothing, so their values stay on it for whichever code reads that model later.
 */
package com.cyvetec.comic.business.tracker;

import android.content.Context;

import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.listener.IActionType;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.entity.ProfileSetModel;
import com.cyvetec.library.tracker.entity.ProfileSetOnceModel;
import com.cyvetec.library.tracker.entity.StableStatusModel;
import com.cyvetec.library.tracker.entity.StartAppModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;

/**
 * ClassName : HomePageTracker
 */
public final class HomePageTracker {

    /**
     * 广告阅读
     */
    public static void trackHomePageRead(Context context, IActionType adsActionType) {
        // Reports a read-ads event only when StartupPageTracker accepts the action's type; zero
        // trigger positions and a null comic leave the position fields unset.
        StartupPageTracker.trackReadAds(context, "HomePage", adsActionType, 0, 0, 0, null);
    }

    /**
     * 广告点击
     */
    public static void trackHomePageClick(Context context, IActionType adsActionType) {
        // Goes through trackStartupPage, which sends the click-ads event with this page label and
        // no position data.
        StartupPageTracker.trackStartupPage(context, "HomePage", adsActionType);
    }

    /**
     * 设置用户属性
     */
    public static void trackProfileSet(Context context) {
        // Fills the shared ProfileSet model held by the agent; KKTrackAgent.trackProfileSet then
        // sends whatever that model holds.
        ProfileSetModel profileSetModel = (ProfileSetModel) KKTrackAgent.getInstance().getModel(EventType.ProfileSet);
        // Nickname and registration type come from the signed-in user's info; the device and
        // channel fields come from Client statics.
        profileSetModel.nickname = KKAccountManager.getInstance().getSignUserInfo(context).getNickname();
        profileSetModel.reg_type = KKAccountManager.getInstance().getSignUserInfo(context).getReg_type();
        profileSetModel.IMEI = Client.deviceId;
        profileSetModel.muid = Client.hashedDeviceId;
        profileSetModel.Channel = Client.getChannel(context);
        KKTrackAgent.getInstance().trackProfileSet(context);

    }

    /**
     * 设置app渠道
     */
    public static void trackProfileSetOnce(Context context) {
        // Only the channel is set before the set-once profile event is sent.
        ProfileSetOnceModel profileSetOnceModel = (ProfileSetOnceModel) KKTrackAgent.getInstance().getModel(EventType.ProfileSetOnce);
        profileSetOnceModel.Channel = Client.getChannel(context);
        KKTrackAgent.getInstance().trackProfileSetOnce(context);
    }

    /**
     * 启动app
     */
    public static void trackAppStart(Context context, boolean startup) {
        StartAppModel startAppModel = (StartAppModel) KKTrackAgent.getInstance().getModel(EventType.StartApp);
        // Startup is passed through from the caller unchanged.
        startAppModel.Startup = startup;
        //当前App来源渠道
        startAppModel.Channel = Client.getChannel(context);
        KKTrackAgent.getInstance().track(context, EventType.StartApp);
    }

    /**
     * 公共属性
     */
    public static void trackStableStatus() {
        // Writes device and network properties onto the shared StableStatus model; nothing is sent
        // here.
        StableStatusModel stableStatusModel = (StableStatusModel) KKTrackAgent.getInstance().getModel(EventType.StableStatus);
        stableStatusModel.$app_version = Client.versionName;
        stableStatusModel.$lib_version = "1.6.34";
        stableStatusModel.$manufacturer = Client.manufacturer;
        //设备型号
        stableStatusModel.$model = Client.deviceModel;
        //系统名称，比如 iOS、Android
        stableStatusModel.$os = "Android";
        stableStatusModel.$os_version = Client.osVersion;
        stableStatusModel.$screen_height = Client.screenHeight;
        stableStatusModel.$screen_width = Client.screenWidth;
        // True only when netType is exactly "WIFI"; any other value, including a differently cased
        // one or null, gives false.
        stableStatusModel.$wifi = "WIFI".equals(Client.netType);
        //运营商
        stableStatusModel.$carrier = Client.carrierName;
        //当前网络类型
        stableStatusModel.$network_type = Client.netType;
    }

    /**
     * 更新可见页面
     */
    public static void updateVisiblePage(int index) {
        StableStatusModel stableStatusModel = (StableStatusModel) KKTrackAgent.getInstance().getModel(EventType.StableStatus);
        // Any index outside 0 to 3 falls through the switch and keeps this default, so index 5 is
        // recorded as HomePage.
        String tabName = "HomePage";
        switch (index) {
            case 0:
                tabName = "HomePage";
                break;
            case 1:
                tabName = "FindPage";
                break;
            case 2:
                tabName = "VCommunityPage";
                break;
            case 3:
                tabName = "MyHomePage";
                break;
        }
        // setVisiblePage is called on every call, even when the page has not changed.
        stableStatusModel.setVisiblePage(tabName);
    }

}
