// Part of the stand-in for the app's own servers (see StubServer): the analytics receiver and the CDN report.
package com.cyvetec.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

/**
 * POST /sa?project=P: what the Sensors SDK 4.3.6 uploads, a form of crc, gzip ("1": data_list is Base64 of the
 * gzipped JSON) and data_list (an array of events, or one). GET /config/ and /config/Android.conf: its remote
 * config, empty. GET /cdnget?data=JSON: the CDNTrackManager report, one event. The server-side tracking payloads
 * that API calls carry in their token or sa_event parameter are kept too. All land in Store.events.
 */
final class Tracking {
    private Tracking() {
    }

    static void register(StubServer server, final Store store) {
        server.on("POST", "/sa", req -> {
            String data = req.get("data_list");
            if (data.isEmpty()) {
                return Reply.status(400, "data_list needed");
            }
            if ("1".equals(req.get("gzip"))) {
                data = gunzip(Base64.getMimeDecoder().decode(data));
            }
            JsonElement json = new JsonParser().parse(data);
            for (JsonElement event : json.isJsonArray() ? json.getAsJsonArray() : single(json)) {
                store.events.add(event.getAsJsonObject());
            }
            return Reply.json(Reply.OK, new JsonObject());
        });
        StubServer.Handler remoteConfig = req -> {
            JsonObject config = new JsonObject();
            config.addProperty("v", "0");
            config.add("configs", new JsonObject());
            return Reply.json(Reply.OK, config);
        };
        server.on("GET", "/config/", remoteConfig);
        server.on("GET", "/config/Android.conf", remoteConfig);
        server.on("GET", "/cdnget", req -> {
            String query = req.rawQuery == null ? "" : req.rawQuery;
            int at = query.indexOf("data=");
            if (at < 0) {
                return Reply.fail(400, "data needed");
            }
            store.events.add(new JsonParser().parse(Req.decode(query.substring(at + 5), false)).getAsJsonObject());
            return Reply.ok();
        });
    }

    /** Keeps the tracking JSON that an API call carries in token or sa_event, when it is an event. */
    static void serverSide(Store store, Req req) {
        for (String name : new String[]{"token", "sa_event"}) {
            String value = req.params.get(name);
            if (value != null && value.trim().startsWith("{")) {
                try {
                    JsonObject event = new JsonParser().parse(value).getAsJsonObject();
                    event.addProperty("server_path", req.path);
                    store.events.add(event);
                } catch (RuntimeException e) {
                    StubServer.log("tracking payload is not JSON: " + value);
                }
            }
        }
    }

    private static JsonArray single(JsonElement json) {
        JsonArray array = new JsonArray();
        array.add(json);
        return array;
    }

    private static String gunzip(byte[] data) throws IOException {
        InputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
