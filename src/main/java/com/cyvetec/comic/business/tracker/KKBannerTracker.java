/*
 * Records banner ad shows, clicks and landings as database rows and uploads all pending rows in
 * one API call. trackBannerAction and trackBannerLanding feed postBannerTrack, which stores a row
 * on the single-thread pool and then runs uploadBannerTracks in the same task.
 * uploadPendingBannerTracks runs only the upload. After a successful response, show rows are
 * marked with status 1 while click and landing rows are deleted; on error every row is left for
 * the next upload.
 */
package com.cyvetec.comic.business.tracker;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.Log;

import com.cyvetec.comic.business.tracker.bean.KKAdvTrack;
import com.cyvetec.comic.db.model.KKTrackMode;
import com.cyvetec.comic.listener.IActionType;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.ThreadPoolUtils;
import com.cyvetec.comic.util.Utility;

import java.util.List;

/**
 * TrackBanner
 */
public final class KKBannerTracker {
    public static final String TAG = KKBannerTracker.class.getSimpleName();

    private KKBannerTracker() {}

    public static void trackBannerAction(String key, IActionType action) {
        if (action != null) {
            // Both recognised keys take the same path; any other key, or a null action, records
            // nothing.
            if ("show_advs".equals(key)) {
                postBannerTrack(key, action.getId(), action.getRequestId());
            } else if ("click_advs".equals(key)) {
                postBannerTrack(key, action.getId(), action.getRequestId());
            }
        }
    }

    public static void trackBannerLanding(ContentValues cv) {
        // The values must hold AdsId and ReqId; a null or empty ContentValues records nothing.
        if (cv != null && cv.size() != 0) {
            postBannerTrack("landing_advs", cv.getAsLong("AdsId").longValue(),
                    cv.getAsString("ReqId"));
        }

    }

    private static void postBannerTrack(final String key, final long id, final String reqId) {
        // Without a request id nothing is stored or uploaded.
        if (!TextUtils.isEmpty(reqId)) {
            ThreadPoolUtils.executeSingle(new Runnable() {
                @Override
                public void run() {
                    KKAdvTrack track = new KKAdvTrack();
                    track.setAdsId(id);
                    track.setReqId(reqId);
                    track.trackKey = key;
                    // Only show events are unique; clicks and landings may repeat for the same ad
                    // and request.
                    track.unique = "show_advs".equals(key);
                    track.status = 0;
                    String constraint = null;
                    if (track.unique) {
                        // The request id goes through sqlEscapeString, which quotes it, while the
                        // ad id is quoted by hand; for ad 12 and request abc this gives c1='12'
                        // AND c2='abc'.
                        constraint = "c1='" + track.getAdsId() + "'" + " AND " + "c2=" +
                                DatabaseUtils.sqlEscapeString(track.getReqId());
                    }

                    KKTrackMode.insertIfAbsent(track, constraint);
                    // The upload runs right after the insert in the same task, so the new row goes
                    // out together with any older pending ones.
                    uploadBannerTracks();
                }
            });
        }
    }

    public static void uploadPendingBannerTracks() {
        ThreadPoolUtils.executeSingle(new Runnable() {
            @Override
            public void run() {
                uploadBannerTracks();
            }
        });
    }

    /**
     * Blocks on the API call; both callers in this class run it inside an executeSingle task.
     */
    static void uploadBannerTracks() {
        List<KKAdvTrack> showTracks = KKTrackMode.queryTracks("show_advs",
                KKAdvTrack.class);
        List<KKAdvTrack> clickTracks = KKTrackMode.queryTracks("click_advs",
                KKAdvTrack.class);
        List<KKAdvTrack> landingTracks = KKTrackMode.queryTracks("landing_advs",
                KKAdvTrack.class);
        boolean noShowTracks = Utility.isEmpty(showTracks);
        boolean noClickTracks = Utility.isEmpty(clickTracks);
        boolean noLandingTracks = Utility.isEmpty(landingTracks);
        // One request carries all three lists; it is skipped only when all three are empty.
        if (!noShowTracks || !noClickTracks || !noLandingTracks) {
            EmptyDataResponse response = APIRestClient.getInstance()
                    .trackBannerAdv(clickTracks, showTracks, landingTracks);
            if (LogUtil.DEBUG) {
                Log.d(TAG, "resp: " + (response == null ? " is null" : response.toJSON()));
            }
            // When hasError reports a failure no row changes, so every track is sent again on the
            // next upload.
            if (!RetrofitErrorUtil.hasError(response)) {
                if (!noShowTracks) {
                    // Show rows are kept and only their status is set to 1, while click and
                    // landing rows are removed outright.
                    for (KKAdvTrack track : showTracks) {
                        if (track != null) {
                            track.status = 1;
                        }
                    }
                    KKTrackMode.updateStatuses(showTracks);
                }
                if (!noClickTracks) {
                    KKTrackMode.deleteByIds(clickTracks);
                }
                if (!noLandingTracks) {
                    KKTrackMode.deleteByIds(landingTracks);
                }
            }
        }
    }
}
