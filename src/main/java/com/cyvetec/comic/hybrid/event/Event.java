/*
 * Base for hybrid page events: dispatch URL-decodes the raw parameter, parses it as a JSON object
 * and hands it to the subclass's handleEvent. Each failure on the way is answered through the
 * processor's sendCallback with a JSON reply of errno, msg and data, where errno 1 means failure.
 */
package com.cyvetec.comic.hybrid.event;

import android.text.TextUtils;
import android.util.Log;

import com.cyvetec.comic.hybrid.EventProcessor;
import com.cyvetec.comic.util.LogUtil;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Event {
    protected EventProcessor processor;

    public Event(EventProcessor processor) {
        this.processor = processor;
    }

    public void dispatch(String callbackName, String param) {
        if (!TextUtils.isEmpty(param)) {
            try {
                param = URLDecoder.decode(param);
            } catch (IllegalArgumentException e) {
                sendResult(callbackName, buildResponse(null, 1, e.toString()));
                return;
            }
        }

        // Also catches a parameter that was null or empty before decoding.
        if (TextUtils.isEmpty(param)) {
            String response = buildResponse(null, 1, " the param is null.");
            sendResult(callbackName, response);
            return;
        }

        if (LogUtil.DEBUG) Log.d("HybridEvent", "param: " + param);

        try {
            JSONObject obj = new JSONObject(param);
            handleEvent(callbackName, obj);
        } catch (Exception e) {
            String response = buildResponse(null, 1, e.toString());
            sendResult(callbackName, response);
            if (LogUtil.DEBUG) {
                e.printStackTrace();
            }
        }
    }

    public static String buildResponse(Object data, int errno, String msg) {
        JSONObject response = new JSONObject();
        try {
            response.put("errno", errno);
            response.put("msg", msg);
            // A null data is replaced, so the reply always carries a data key.
            if (data == null) {
                data = new Object();
            }
            response.put("data", data);
        } catch (JSONException e) {
            if (LogUtil.DEBUG) {
                e.printStackTrace();
            }
        }
        return response.toString();
    }

    void sendResult(String callbackID, String result) {
        // With no processor the reply is dropped silently.
        if (processor != null) {
            processor.sendCallback(callbackID, result);
        }
    }

    void post(Runnable runnable) {
        if (runnable != null) {
            processor.post(runnable);
        }
    }

    abstract void handleEvent(String callbackName, JSONObject params);
}
