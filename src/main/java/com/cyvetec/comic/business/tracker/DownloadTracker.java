/*
 * Reports download events for games and ad content. The three game events send the download's own
 * track data without its trackType field, and only for downloads marked as track type. The two ad
 * events fill a model with trigger page and package name and track it.
 */
package com.cyvetec.comic.business.tracker;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.distribution.DownloadInfo;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.entity.DownloadAdsContentModel;
import com.cyvetec.library.tracker.entity.DownloadSuccessAdsModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;

import org.json.JSONException;
import org.json.JSONObject;

public final class DownloadTracker {
    /**
     * Re-parsing the track data's string form gives a separate JSONObject, so removing trackType
     * leaves info's own data intact. A parse failure skips the event, printing the stack trace
     * only in debug builds.
     */
    private static void trackDownloadEvent(EventType eventType, DownloadInfo info) {
        if (info != null && info.isTrackType()) {
            try {
                JSONObject jsonObject = new JSONObject(info.getTrackData().toString());
                // trackType 字段不随埋点上报
                jsonObject.remove("trackType");
                KKTrackAgent.getInstance().track(KKMHApp.getInstance(), eventType, jsonObject);
            } catch (JSONException e) {
                if (LogUtil.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void trackGameDownloadSuccess(DownloadInfo info) {
        trackDownloadEvent(EventType.GameDownloadSuccess, info);

    }

    public static void trackGameDownloadFailed(DownloadInfo info) {
        trackDownloadEvent(EventType.GameDownloadFailed, info);

    }

    public static void trackGameInstallSuccess(DownloadInfo info) {
        trackDownloadEvent(EventType.GameInstallSuccess, info);
    }

    public static void trackDownloadAdsContent(DownloadInfo info) {
        // info must be non-null, as it is dereferenced without a check; AdsName records the
        // package name.
        DownloadAdsContentModel downloadAdsContentModel = (DownloadAdsContentModel) KKTrackAgent.getInstance().getModel(EventType.DownloadAdsContent);
        downloadAdsContentModel.TriggerPage = info.getDownloadTriggerPage();
        downloadAdsContentModel.AdsName = info.getPackageName();
        KKTrackAgent.getInstance().track(KKMHApp.getInstance(), EventType.DownloadAdsContent);
    }

    public static void trackDownloadSuccessAds(DownloadInfo info) {
        // Same fields as trackDownloadAdsContent, sent under the download-success event.
        DownloadSuccessAdsModel downloadSuccessAdsModel = (DownloadSuccessAdsModel) KKTrackAgent.getInstance().getModel(EventType.DownloadSuccessAds);
        downloadSuccessAdsModel.TriggerPage = info.getDownloadTriggerPage();
        downloadSuccessAdsModel.AdsName = info.getPackageName();
        KKTrackAgent.getInstance().track(KKMHApp.getInstance(), EventType.DownloadSuccessAds);
    }
}
