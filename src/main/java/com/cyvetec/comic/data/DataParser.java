/*
 * Turns a timeline polling JSON object into a TimelinePollingResponse. parsePollingResponse fixes
 * the unread key, and getPollingResponse reads the status code and, only on success, the data
 * block.
 */
package com.cyvetec.comic.data;

import android.util.Log;

import com.cyvetec.comic.rest.model.API.TimelinePollingResponse;
import com.cyvetec.comic.util.RetrofitErrorUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DataParser {

    private static final String logTag = "KKMH" + DataParser.class.getSimpleName();

    /**
     * Returns -1 when code is missing or not numeric.
     */
    private static int getInternalCode(JSONObject jsonObject) {
        int result = -1;
        try {
            result = jsonObject.getInt("code");
        } catch (JSONException e) {
            Log.e(logTag, "[getInternalCode] failed : " + e.toString());
        }
        return result;
    }

    /**
     * takes care of the "reply" key being absent in the POLLING response
     */
    private static TimelinePollingResponse getPollingResponse(JSONObject jsonObject, String favoriteUnreadKey) {
        TimelinePollingResponse resp = null;
        if (jsonObject == null) {
            Log.e(logTag, "[getPollingResponse] Json obj null.");
            return resp;
        }
        resp = new TimelinePollingResponse();
        resp.internalCode = getInternalCode(jsonObject);

        // On any other code the response carries only internalCode, and the data fields stay at
        // their defaults.
        if (resp.internalCode == RetrofitErrorUtil.IERROR_TYPE.ERROR_NONE.code) {
            try {
                JSONObject dataObj = jsonObject.getJSONObject("data");

                if (dataObj == null) {
                    return resp;
                }
                // A missing key throws and lands in the catch, so resp is still returned with
                // whatever was set before the failure.
                resp.favourite_unread = dataObj.getInt(favoriteUnreadKey);
                if (dataObj.has("reply")) {
                    JSONObject replyObj = dataObj.getJSONObject("reply");

                    if (replyObj == null) {
                        return resp;
                    }
                    TimelinePollingResponse.Reply reply = resp.new Reply();
                    reply.message = replyObj.getString("message");
                    reply.unread = replyObj.getInt("unread");
                    // The reply is attached only after both of its fields parse, so a partly
                    // parsed reply is never exposed.
                    resp.reply = reply;
                }
            } catch (JSONException e) {
                Log.e(logTag, "[getPollingResponse] failed : " + e.toString());
            }
        } // end: if error == ERROR_NONE

        return resp;
    }

    public static TimelinePollingResponse parsePollingResponse(JSONObject jsonObject) {
        // The following_unread count is stored in favourite_unread.
        return getPollingResponse(jsonObject, "following_unread");
    }
}
