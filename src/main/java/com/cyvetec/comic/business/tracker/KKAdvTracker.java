/*
 * Reports third-party ad impressions and clicks by calling each monitoring URL carried on an ad
 * response, and keeps one database row per URL so sends can be replayed. trackAdvertisement picks
 * the URL list for the event key, and dispatchAdvTrack filters by action type. postAdvTrack stores
 * a pending row and sends it on the single-thread pool, and sendAdvTrack marks the row sent only
 * after the GET returns OK. uploadPendingAdvTracks reads the stored rows for both keys and sends
 * each again through sendAdvTrack.
 */
package com.cyvetec.comic.business.tracker;

import android.text.TextUtils;

import com.cyvetec.comic.business.tracker.bean.KKAdvTrack;
import com.cyvetec.comic.business.tracker.bean.KKTrack;
import com.cyvetec.comic.db.model.KKTrackMode;
import com.cyvetec.comic.listener.IActionType;
import com.cyvetec.comic.network.Connection;
import com.cyvetec.comic.rest.model.API.AdvertisementResponse;
import com.cyvetec.comic.rest.model.Advertisement;
import com.cyvetec.comic.util.ThreadPoolUtils;
import com.cyvetec.comic.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * TrackAdvertisement 
 */
public class KKAdvTracker {
    public static final String TAG = KKAdvTracker.class.getSimpleName();

    private KKAdvTracker() {}

    /**
     * key must be "zhixing_advs_show" or "zhixing_advs_click"; any other key returns without work.
     */
    public static void trackAdvertisement(AdvertisementResponse advResponse, String key) {
        //只针对知形广告上报三方广告监控
        if (advResponse == null || !advResponse.isZXAdv()) {
            return;
        }

        // Only the first advertisement is tracked; when there is none, the null check below ends
        // the call.
        Advertisement advType = Utility.getOrNull(advResponse.getAdvers(), 0);
        if (advType == null) {
            return;
        }

        // The request id is turned into text so it can be stored and matched as a string column.
        String reqId = String.valueOf(advResponse.getReqId());
        List<String> urlList = null;
        if ("zhixing_advs_show".equals(key)) {
            // Impression URLs come from getPm and click URLs from getCm; a null list sends
            // nothing, and each URL gets its own row and request.
            urlList = advType.getPm();
            if (urlList != null) {
                for (String url : urlList) {
                    dispatchAdvTrack(key, reqId, advType, url);
                }
            }
        } else if ("zhixing_advs_click".equals(key)) {
            urlList = advType.getCm();
            if (urlList != null)
                for (String url : urlList) {
                    dispatchAdvTrack(key, reqId, advType, url);
                }
        }
    }

    private static void dispatchAdvTrack(String key, String reqId, IActionType advType, String url) {
        // 20: 三方广告类型
        if (advType != null && advType.getActionType() == 20){
            if ("zhixing_advs_show".equals(key)
                    || "zhixing_advs_click".equals(key)) {
                postAdvTrack(key, reqId, advType, url);
            }
        }
    }

    private static void postAdvTrack(final String key, final String reqId, IActionType advType, final String url) {
        // The id is read before the task is queued, so the runnable captures only final values.
        final long id = advType.getId();
        // An empty request id drops the event entirely, with no row stored.
        if (!TextUtils.isEmpty(reqId)) {
            ThreadPoolUtils.executeSingle(new Runnable() {
                @Override
                public void run() {
                    KKAdvTrack track = new KKAdvTrack();
                    track.setAdsId(id);
                    track.setReqId(reqId);
                    track.trackKey = key;
                    track.status = 0;
                    // unique is false and no constraint is passed to insertIfAbsent, unlike banner
                    // shows, which pass one.
                    track.unique = false;
                    track.url = url;
                    // The row is written with status 0 before the request, so if the request fails
                    // the row remains pending for uploadPendingAdvTracks.
                    KKTrackMode.insertIfAbsent(track, null);
                    //跳过 track mode 队列
                    sendAdvTrack(track, url);
                }
            });
        }
    }

    static void sendAdvTrack(KKAdvTrack track, String url) {
        if (!TextUtils.isEmpty(url)) {
            Connection connection = new Connection(url);
            connection.setGetMethod(true);
            // Any result other than OK, or an empty url, leaves the stored row's status at 0.
            boolean isSuccess = connection.connect() == Connection.NetworkError.OK;

            if (isSuccess) {
                // The selection args line up with the placeholders: key, status 0, ad id for c1,
                // request id for c2, url for c3.
                String[] args = new String[]{track.trackKey, String.valueOf(0),
                        String.valueOf(track.getAdsId()), track.getReqId(), url};
                track.status = 1;
                // Only the pending row of this url is marked sent; the ad's other urls keep theirs.
                KKTrackMode.updateTrack(track, "track_key = ?  AND status = ?  AND c1 = ?  AND c2 = ?  AND c3 = ? ", args);
            }
        }
    }

    public static void uploadPendingAdvTracks() {
        ThreadPoolUtils.executeSingle(new Runnable() {
            @Override
            public void run() {
                // Show rows and click rows are merged into one list; a null query result adds
                // nothing.
                List<KKTrack> tracks = new ArrayList<KKTrack>();
                List<KKTrack> advShowTracks = KKTrackMode.queryTracks("zhixing_advs_show",
                        KKTrack.class);
                if (advShowTracks != null) {
                    tracks.addAll(advShowTracks);
                }
                List<KKTrack> advClickTracks = KKTrackMode.queryTracks("zhixing_advs_click",
                        KKTrack.class);
                if (advClickTracks != null) {
                    tracks.addAll(advClickTracks);
                }

                KKTrack current = null;
                KKAdvTrack advTrack = null;
                for (int i = 0; i < tracks.size(); ++i) {
                    current = tracks.get(i);
                    advTrack = new KKAdvTrack();
                    // Each stored row is rebuilt as a KKAdvTrack so sendAdvTrack can match it by
                    // the same key, ids and url.
                    advTrack.setAdsId(Long.valueOf(current.adsId).longValue());
                    advTrack.setReqId(current.reqId);
                    advTrack.trackKey = current.trackKey;
                    advTrack.url = current.url;
                    // Runs in sequence on the single-thread pool, one GET per row; rows that fail
                    // again keep status 0.
                    sendAdvTrack(advTrack, advTrack.url);
                }
            }});
    }
}
