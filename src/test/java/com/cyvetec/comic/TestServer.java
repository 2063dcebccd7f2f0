package com.cyvetec.comic;

import com.cyvetec.comic.rest.BaseRestClient;
import com.cyvetec.stubserver.StubServer;

/**
 * Starts the server replacement once for the test run and points the app at it. The app's REST clients are
 * singletons that read the setting when they are made, so the server stays up for the whole run.
 */
public final class TestServer {
    private TestServer() {
    }

    public static String start() {
        String base = StubServer.start();
        System.setProperty(BaseRestClient.SERVER_PROPERTY, base);
        return base;
    }
}
