/*
 * Builds an HTTP request from the page's url, method and data, sends it synchronously and passes
 * the parsed body to the callback. POST puts the data in a form body, and any other method puts it
 * in the query string. The cookie and device headers are added only when isOwnServer matches the
 * url's main domain, while the User-Agent goes to every host.
 */
package com.cyvetec.comic.hybrid.event;

import android.text.TextUtils;

import com.cyvetec.comic.account.manager.CookieMgr;
import com.cyvetec.comic.hybrid.EventProcessor;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.BaseRestClient;

import java.util.Iterator;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Makes an API call for a page, with the app's session and identity headers when it goes to the
 * app's own servers, the way the app's own calls go: {"url":"http://...","method":"POST","data":{...}}.
 * Runs on the worker thread.
 */
public class RequestAPI extends Event {

    /**
     * Created on first use and reused for later calls of this event. A bare OkHttpClient adds none
     * of the app's headers, so they are set by hand below.
     */
    private OkHttpClient client;

    public RequestAPI(EventProcessor processor) {
        super(processor);
    }

    @Override
    void handleEvent(String callbackName, JSONObject params) {
        // HttpUrl.parse returns null for text that is not an http or https URL, including a
        // missing url.
        HttpUrl url = HttpUrl.parse(params.optString("url"));
        if (url == null) {
            sendResult(callbackName, buildResponse(null, 1, "the url is not valid."));
            return;
        }
        JSONObject data = params.optJSONObject("data");
        Request.Builder builder = new Request.Builder();
        // The method is matched without regard to case, and a missing or unknown method is sent as
        // GET.
        if ("POST".equalsIgnoreCase(params.optString("method"))) {
            FormBody.Builder form = new FormBody.Builder();
            // With no data object the loop never starts. Each value is sent as its optString text.
            for (Iterator<String> keys = data == null ? null : data.keys(); keys != null && keys.hasNext(); ) {
                String key = keys.next();
                form.add(key, data.optString(key));
            }
            builder.url(url).post(form.build());
        } else {
            // Data keys are appended to any query the url already has.
            HttpUrl.Builder query = url.newBuilder();
            for (Iterator<String> keys = data == null ? null : data.keys(); keys != null && keys.hasNext(); ) {
                String key = keys.next();
                query.addQueryParameter(key, data.optString(key));
            }
            builder.url(query.build());
        }
        // The session cookie and the device id go only to the app's own servers.
        boolean ownServer = isOwnServer(url);
        if (ownServer && !TextUtils.isEmpty(CookieMgr.getInstance().getCurrentCookie())) {
            builder.header("Cookie", CookieMgr.getInstance().buildDomainCookie(url.host()));
        }
        if (!TextUtils.isEmpty(Client.userAgent)) {
            builder.header("User-Agent", Client.userAgent);
        }
        if (ownServer && !TextUtils.isEmpty(Client.distinctId)) {
            builder.header("X-Device", Client.distinctId);
        }
        if (client == null) {
            client = new OkHttpClient();
        }
        try {
            Response response = client.newCall(builder.build()).execute();
            String body = response.body() == null ? "" : response.body().string();
            // A body starting with { or [ becomes a JSONObject or JSONArray, so "[1,2]" reaches
            // the page as an array and "ok" as a string. A malformed body throws and is caught
            // below.
            Object result = body.startsWith("{") || body.startsWith("[") ? new JSONTokener(body).nextValue() : body;
            // The message carries the HTTP status, e.g. "404" together with code 1.
            sendResult(callbackName, buildResponse(result, response.isSuccessful() ? 0 : 1, String.valueOf(response.code())));
        } catch (Exception e) {
            sendResult(callbackName, buildResponse(null, 1, e.toString()));
        }
    }

    /** True when the url is on the main domain (b.cn of x.a.b.cn) of the app's web or API server. */
    private static boolean isOwnServer(HttpUrl url) {
        for (String server : new String[]{APIRestClient.webUrl, BaseRestClient.baseUrl}) {
            HttpUrl own = server == null ? null : HttpUrl.parse(server);
            if (own != null && mainDomain(own.host()).equals(mainDomain(url.host()))) {
                return true;
            }
        }
        return false;
    }

    private static String mainDomain(String host) {
        String[] labels = host.split("\\.");
        // Takes the last two labels, so x.a.b.cn gives b.cn; a host of two labels or fewer is
        // returned as it is.
        return labels.length > 2 ? labels[labels.length - 2] + "." + labels[labels.length - 1] : host;
    }
}
