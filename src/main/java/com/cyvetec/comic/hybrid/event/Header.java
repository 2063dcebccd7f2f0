/*
 * Finds the web fragment behind the event processor and shows or hides its action bar from the
 * page's "show" flag.
 */
package com.cyvetec.comic.hybrid.event;

import android.app.Fragment;

import com.cyvetec.comic.hybrid.EventProcessor;
import com.cyvetec.comic.hybrid.HybridEventProcessor;
import com.cyvetec.comic.hybrid.HybridWebFragment;

import org.json.JSONObject;

/**
 * Shows or hides the page's title bar: {"show":false}.
 */
public class Header extends Event {

    public Header(EventProcessor processor) {
        super(processor);
    }

    @Override
    void handleEvent(String callbackName, JSONObject params) {
        // Only a HybridEventProcessor exposes its fragment. Any other processor, or a fragment of
        // another type, leads to the "no header." error. A missing "show" key reads as true, so
        // the bar is shown.
        Fragment fragment = processor instanceof HybridEventProcessor ? ((HybridEventProcessor) processor).getFragment() : null;
        if (!(fragment instanceof HybridWebFragment)) {
            sendResult(callbackName, buildResponse(null, 1, "no header."));
            return;
        }
        ((HybridWebFragment) fragment).setActionBarVisible(params.optBoolean("show", true));
        sendResult(callbackName, buildResponse(null, 0, "success"));
    }
}
