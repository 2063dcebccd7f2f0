/*
 * Collects the app's version and channel, the device and network details, and the current user's
 * id and sign-in state into one JSON object for the page's callback.
 */
package com.cyvetec.comic.hybrid.event;

import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.hybrid.EventProcessor;
import com.cyvetec.comic.manager.Client;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers a page's question about the app, the device and the signed-in user.
 */
public class Sys extends Event {

    public Sys(EventProcessor processor) {
        super(processor);
    }

    @Override
    void handleEvent(String callbackName, JSONObject params) {
        JSONObject data = new JSONObject();
        // If any put fails, the page gets code 1 and none of the values rather than part of them.
        try {
            data.put("version_name", Client.versionName);
            data.put("version_code", Client.versionCode);
            data.put("channel", Client.getChannel(processor.getContext()));
            data.put("os_version", Client.osVersion);
            data.put("device_model", Client.deviceModel);
            data.put("net_type", Client.netType);
            data.put("uid", KKAccountManager.getCurrentUserId());
            data.put("logged_in", KKAccountManager.isLoggedIn(processor.getContext()));
        } catch (JSONException e) {
            sendResult(callbackName, buildResponse(null, 1, e.toString()));
            return;
        }
        sendResult(callbackName, buildResponse(data, 0, "success"));
    }
}
