/*
 * Turns the page's JSON parameters into a push message object and hands it to the push message
 * handler, which opens its target; the page's callback is then answered.
 */
package com.cyvetec.comic.hybrid.event;

import com.cyvetec.comic.hybrid.EventProcessor;
import com.cyvetec.comic.push.MessageHandler;
import com.cyvetec.comic.push.entity.KKPushMessage;
import com.cyvetec.comic.util.GsonUtil;

import org.json.JSONObject;

/**
 * Opens the screen that a page names, the way a tapped push message opens its target:
 * {"type":2,"target_id":1,"target_title":"...","target_web_url":"..."}.
 */
public class Forward extends Event {

    public Forward(EventProcessor processor) {
        super(processor);
    }

    @Override
    void handleEvent(String callbackName, JSONObject params) {
        // The parameters are written back to JSON text so GsonUtil can read them as a
        // KKPushMessage. When that yields null, the page gets code 1 and nothing is opened.
        KKPushMessage target = GsonUtil.fromJson(params.toString(), KKPushMessage.class);
        if (target == null) {
            sendResult(callbackName, buildResponse(null, 1, "no target."));
            return;
        }
        MessageHandler.handleMessage(processor.getContext(), target);
        sendResult(callbackName, buildResponse(null, 0, "success"));
    }
}
