/*
 * Routes an event host name to its Event subclass: six hosts are known, each handler is created on
 * first use and then kept, and dispatch returns false only for unknown hosts so the caller can try
 * other handling.
 */
package com.cyvetec.comic.hybrid.event;

import android.support.v4.util.ArrayMap;

import com.cyvetec.comic.hybrid.EventProcessor;

public final class EventController {
    public static final String TAG = EventController.class.getSimpleName();
    private EventProcessor processor;
    private ArrayMap<String, Event> handlers;
    public EventController(EventProcessor processor) {
        this.processor = processor;
        initHandlers();
    }

    /**
     * Keys are registered with null values so containsKey recognises a host before its handler
     * exists.
     */
    private void initHandlers() {
        handlers = new ArrayMap<String, Event>();
        handlers.put("forward", null);
        handlers.put("requestapi", null);
        handlers.put("sys", null);
        handlers.put("header", null);
        handlers.put("bottom", null);
        handlers.put("common", null);
    }

    /**
     * Creates the handler for a known host on the first call and stores it, so later calls reuse
     * one instance per host; a host without a matching branch returns null.
     */
    private Event getOrCreateEvent(String host, EventProcessor processor) {
        Event instance = handlers.get(host);
        if (instance == null) {
            if ("forward".equals(host)) {
                instance = new Forward(processor);
            } else if ("requestapi".equals(host)) {
                instance = new RequestAPI(processor);
            } else if ("sys".equals(host)) {
                instance = new Sys(processor);
            } else if ("header".equals(host)) {
                instance = new Header(processor);
            } else if ("bottom".equals(host)) {
                instance = new Bottom(processor);
            } else if ("common".equals(host)) {
                instance = new Common(processor);
            }
            if (instance != null) {
                handlers.put(host, instance);
            }
        }
        return instance;
    }
    public boolean dispatch(String host, String callbackName, String param) {
        if (!handlers.containsKey(host)) {
            return false;
        }
        Event handler = getOrCreateEvent(host, processor);
        // Reached only if a registered host has no creation branch; the page still gets an errno 1
        // callback.
        if (handler == null) {
            processor.sendCallback(callbackName, Event.buildResponse(null, 1, "can not recognise the host: " + host));
        } else {
            handler.dispatch(callbackName, param);
        }
        return true;
    }
}
