/*
 * Handles a page's request for a short message by showing a toast, then answers the page's
 * callback with success or an error.
 */
package com.cyvetec.comic.hybrid.event;

import android.text.TextUtils;
import android.widget.Toast;

import com.cyvetec.comic.hybrid.EventProcessor;

import org.json.JSONObject;

/**
 * Shows a page's short message at the bottom of the screen: {"msg":"..."}.
 */
public class Bottom extends Event {

    public Bottom(EventProcessor processor) {
        super(processor);
    }

    @Override
    void handleEvent(String callbackName, JSONObject params) {
        // optString gives "" for a missing key, so a missing msg and an empty one both end in the
        // code 1 answer.
        String msg = params.optString("msg");
        if (TextUtils.isEmpty(msg)) {
            sendResult(callbackName, buildResponse(null, 1, "the msg is empty."));
            return;
        }
        Toast.makeText(processor.getContext(), msg, Toast.LENGTH_SHORT).show();
        sendResult(callbackName, buildResponse(null, 0, "success"));
    }
}
