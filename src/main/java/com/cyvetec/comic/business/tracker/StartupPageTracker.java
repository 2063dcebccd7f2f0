/*
 * Sends ad click and ad read events, filling the shared ClickAdsOnStart or ReadAdsOnStart model
 * with page, ad name, source, and page-specific position and comic data. Other trackers call
 * trackClickAds or trackReadAds, either directly or through the startup and page wrappers. Each
 * checks the context, the action and its type with TrackerUtils, then fillAdsModel writes the
 * fields before the agent sends the event. Position and comic fields are written only for positive
 * or non-empty values, so zero or null inputs leave them as they are on the model.
 */
package com.cyvetec.comic.business.tracker;

import android.content.Context;
import android.text.TextUtils;

import com.cyvetec.comic.listener.IActionType;
import com.cyvetec.comic.rest.model.API.ComicDetailResponse;
import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.entity.AdsOnStartModel;
import com.cyvetec.library.tracker.entity.ClickAdsOnStartModel;
import com.cyvetec.library.tracker.entity.ReadAdsOnStartModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;

/**
 * ClassName : StartupPageTracker
 */
public final class StartupPageTracker {

    /**
     * 广告阅读
     */
    public static void trackStartupClick(Context context, IActionType adsActionType) {
        // Sends the read-ads event for the startup page, with no positions and no comic.
        trackReadAds(context, "StartupPage", adsActionType, 0, 0, 0, null);
    }

    /**
     * 广告点击
     */
    public static void trackStartupRead(Context context, IActionType adsActionType) {

            // Sends the click-ads event for the startup page through trackStartupPage.
            trackStartupPage(context, "StartupPage", adsActionType);

    }

    public static void trackStartupPage(Context context, String triggerPage, IActionType adsActionType) {
        // Zeros and null make fillAdsModel skip every position and comic field.
        trackClickAds(context, triggerPage, adsActionType, 0,0,0, null);
    }

    public static void trackClickAds(Context context, String triggerPage, IActionType adsActionType, int triggerItem,
                                     int triggerOrderNumber, int triggerItemType, ComicDetailResponse mComicDetailResponse) {
        // A null context or action, or a type that TrackerUtils.isPageType rejects, sends nothing.
        if (context != null
                && adsActionType != null
                && TrackerUtils.isPageType(adsActionType.getActionType())) {
            ClickAdsOnStartModel adsOnStartModel = (ClickAdsOnStartModel)
                    KKTrackAgent.getInstance().getModel(EventType.ClickAdsOnStart);
            fillAdsModel(triggerPage,adsActionType, adsOnStartModel, triggerItem, triggerOrderNumber, triggerItemType, mComicDetailResponse);
            KKTrackAgent.getInstance().track(context, EventType.ClickAdsOnStart);
        }
    }

    public static void trackReadAds(Context context, String triggerPage, IActionType adsActionType, int triggerItem,
                                    int triggerOrderNumber, int triggerItemType, ComicDetailResponse mComicDetailResponse) {
        // The read event is gated by isReportType instead of isPageType, so one action type may
        // pass for one event and not the other.
        if (context != null
                && adsActionType != null
                && TrackerUtils.isReportType(adsActionType.getActionType())) {
            ReadAdsOnStartModel adsOnStartModel = (ReadAdsOnStartModel)
                    KKTrackAgent.getInstance().getModel(EventType.ReadAdsOnStart);
            fillAdsModel(triggerPage,adsActionType, adsOnStartModel, triggerItem, triggerOrderNumber, triggerItemType, mComicDetailResponse);
            KKTrackAgent.getInstance().track(context, EventType.ReadAdsOnStart);
        }
    }

    private static void fillAdsModel(String triggerPage, IActionType adsActionType, AdsOnStartModel adsOnStartModel,
                                     int triggerItem, int triggerOrderNumber, int triggerItemType, ComicDetailResponse mComicDetailResponse) {
        adsOnStartModel.TriggerPage = triggerPage;

        // An empty title leaves AdsName as it already is on the model.
        if (!TextUtils.isEmpty(adsActionType.getTargetTitle())) {
            adsOnStartModel.AdsName = adsActionType.getTargetTitle();
        }

        // Youzan is checked before ZhiXing, so a type matching both is reported as Youzan. Every
        // other type is reported as Cyvetec.
        if (TrackerUtils.isYouzanType(adsActionType.getActionType())) {
            adsOnStartModel.AdsSource = "Youzan";
        } else if (TrackerUtils.isZhixingType(adsActionType.getActionType())) {
            adsOnStartModel.AdsSource = "ZhiXing";
        } else {
            adsOnStartModel.AdsSource = "Cyvetec";
        }

        // StartupPage and PopBanner take empty branches, as does any unknown page, so only page,
        // name and source are filled for them.
        if("StartupPage".equals(triggerPage)){
        }else if("FindPage".equals(triggerPage)){
            //触发点击中的漫画位置
            if(triggerItem > 0){
                // For FindPage, item and list positions are written only when positive, but the
                // list type is always written, even as 0.
                adsOnStartModel.TriggerItem = triggerItem;
            }

            //触发列表位置
            if(triggerOrderNumber > 0){
                adsOnStartModel.TriggerOrderNumber = triggerOrderNumber;
            }
            //触发列表类型
            adsOnStartModel.TriggerItemType = triggerItemType;

        }else if("ComicPage".equals(triggerPage)){
            if(triggerItem > 0){
                adsOnStartModel.TriggerItem = triggerItem;
            }
            if(triggerOrderNumber > 0){
                adsOnStartModel.TriggerOrderNumber = triggerOrderNumber;
            }
            // Without a comic response only the positions are set; otherwise each comic field is
            // copied only when its id or serial number is positive or its text is non-empty.
            if(mComicDetailResponse != null){
                if(mComicDetailResponse.getId() > 0){
                    adsOnStartModel.ComicID = mComicDetailResponse.getId();
                }
                if(!TextUtils.isEmpty(mComicDetailResponse.getTitle())){
                    adsOnStartModel.ComicName = mComicDetailResponse.getTitle();
                }
                if(mComicDetailResponse.getTopicId() > 0){
                    adsOnStartModel.TopicID = mComicDetailResponse.getTopicId();
                }
                if(!TextUtils.isEmpty(mComicDetailResponse.getTopicName())){
                    adsOnStartModel.TopicName = mComicDetailResponse.getTopicName();
                }
                if(mComicDetailResponse.getAuthorId() > 0){
                    adsOnStartModel.AuthorID = mComicDetailResponse.getAuthorId();
                }
                if(!TextUtils.isEmpty(mComicDetailResponse.getNickname())){
                    adsOnStartModel.NickName = mComicDetailResponse.getNickname();
                }
                if(mComicDetailResponse.getSerial_no() > 0){
                    adsOnStartModel.ComicOrderNumber = mComicDetailResponse.getSerial_no();
                }
            }

        }else if("HomePage".equals(triggerPage)){
            // HomePage carries positions only; the callers in HomePageTracker pass zeros, so these
            // stay unset there.
            if(triggerItem > 0){
                adsOnStartModel.TriggerItem = triggerItem;
            }
            if(triggerOrderNumber > 0){
                adsOnStartModel.TriggerOrderNumber = triggerOrderNumber;
            }
        }else if("PopBanner".equals(triggerPage)){
        }


    }
}
