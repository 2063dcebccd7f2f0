/*
 * Picks the API base URL when init runs: the staging host if NetWorkUtil.useStagingServer is set,
 * otherwise the HTTPS or plain-HTTP host depending on Client.usesHttps. It passes that URL through
 * BaseRestClient.server and derives statusUrl from the result, so statusUrl stays null until init
 * has run.
 */
package com.cyvetec.comic.network;

import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.rest.BaseRestClient;
import com.cyvetec.comic.util.NetWorkUtil;

public class NetConstants {

    private static String baseUrl;
    public static String statusUrl;

    public static void init() {
        if (NetWorkUtil.useStagingServer) {
            baseUrl = "http://staging.comicapp.example/v1/";
        } else if (Client.usesHttps()) {
            baseUrl = "https://api.comicshort.example/v1/";
        } else {
            baseUrl = "http://api.comicapp.example/v1/";
        }
        baseUrl = BaseRestClient.server(baseUrl);
        initStatusUrl();
    }

    private static void initStatusUrl() {
        statusUrl = baseUrl + "feeds/timeline/status";
    }

}
