/*
 * Answers the page's 'common' event by looking up reading history: the 'getinfo' string in the
 * params names what to fetch, and the result goes back under that same key with errno 0.
 */
package com.cyvetec.comic.hybrid.event;

import com.cyvetec.comic.db.model.TopicHistoryModel;
import com.cyvetec.comic.hybrid.EventProcessor;
import com.cyvetec.comic.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Common extends Event {

    public Common(EventProcessor processor) {
        super(processor);
    }

    @Override
    void handleEvent(final String callbackName, final JSONObject params) {
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    String getInfo = params.getString("getinfo");
                    JSONObject data = new JSONObject();
                    data.put(getInfo, TopicHistoryModel.getHistoryJson(getInfo));
                    sendResult(callbackName, buildResponse(data, 0, "success"));
                } catch (JSONException e) {
                    // A missing 'getinfo' key, or any JSONException while building the reply, ends
                    // here with errno 1 and the exception text as msg.
                    sendResult(callbackName, buildResponse(null, 1, e.toString()));

                    if (LogUtil.DEBUG) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
