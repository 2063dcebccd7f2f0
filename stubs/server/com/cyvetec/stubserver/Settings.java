// Part of the stand-in for the app's own servers (see StubServer): config, ads, packages, updates and devices.
package com.cyvetec.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Remote config and server switches, opening and wake-up ads and their reports, the hybrid and launch-background
 * packages, app and game updates, the home navigation, the pop window, and what devices report (activation,
 * installed apps, push registration and settings, feedback, ad and distribution pings).
 */
final class Settings {
    static final int AD_TRACK_INVALID = 20201;

    private Settings() {
    }

    static void register(StubServer server, final Store store) {
        server.on("GET", "/v1/config", req -> Reply.ok(store.section("config")));
        server.on("GET", "/v1/config/list", req -> {
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonElement> entry : store.section("kkconfig").entrySet()) {
                JsonObject config = new JsonObject();
                config.addProperty("key", entry.getKey());
                config.add("value", entry.getValue());
                list.add(config);
            }
            return Reply.ok(Content.with("list", list));
        });
        server.on("GET", "/v1/games/switch", req -> Reply.ok(Content.with("game_switch", store.seed.get("game_switch"))));
        server.on("GET", "/v1/home/navigation", req -> Reply.ok(Content.with("titles", store.seed.get("home_navigation"))));
        StubServer.Handler ad = req -> {
            JsonObject data = new JsonObject();
            data.addProperty("req_id", store.newId());
            data.addProperty("adv_type", 1);
            JsonArray ads = new JsonArray();
            JsonObject advertisement = Store.copy(store.section("ads").getAsJsonObject(req.path.endsWith("opening") ? "opening" : "wake"));
            advertisement.addProperty("request_id", data.get("req_id").getAsString());
            ads.add(advertisement);
            data.add("adv", ads);
            return Reply.ok(data);
        };
        server.on("POST", "/v1/ads/opening", ad);
        server.on("POST", "/v1/ads/wake", ad);
        server.on("POST", "/v1/ads/track", req -> {
            // Each record is "time:ad id:opening|wake", several joined by ','.
            for (String kind : new String[]{"show_advs", "click_advs"}) {
                for (String record : req.get(kind).split(",")) {
                    String[] parts = record.split(":");
                    if (record.isEmpty()) {
                        continue;
                    }
                    if (parts.length != 3 || Req.toLong(parts[1], -1) < 0) {
                        return Reply.fail(AD_TRACK_INVALID, "bad ad record " + record);
                    }
                    event(store, kind, "ad_id", parts[1], "place", parts[2], "time", parts[0]);
                }
            }
            return Reply.ok();
        });
        server.on("POST", "/v1/banners/track", req -> {
            JsonObject tracks = new JsonParser().parse(new String(req.body, StandardCharsets.UTF_8)).getAsJsonObject();
            for (String kind : new String[]{"show_advs", "click_advs", "landing_advs"}) {
                for (JsonElement track : tracks.has(kind) ? tracks.getAsJsonArray(kind) : new JsonArray()) {
                    JsonObject event = track.getAsJsonObject();
                    event.addProperty("event", "banner_" + kind);
                    store.events.add(event);
                }
            }
            return Reply.ok();
        });
        server.on("GET", "/v1/hybrid/resource", req -> {
            JsonObject resource = new JsonObject();
            resource.add("version", store.section("hybrid").get("version"));
            resource.addProperty("package_update_url", store.base + "/pkg/hybrid.zip");
            resource.addProperty("package_code", Files.md5(Files.pack(store, "hybrid")));
            return Reply.ok(Content.with("hybrid_resource", resource));
        });
        server.on("GET", "/v1/launch/background", req -> {
            JsonObject launch = store.section("launch_bg");
            JsonObject resource = new JsonObject();
            resource.add("version", launch.get("version"));
            resource.addProperty("icons", store.base + "/pkg/launchbg.zip");
            resource.addProperty("md5", Files.md5(Files.pack(store, "launchbg")));
            JsonObject data = Content.with("resource", resource);
            data.add("start_time", launch.get("start_time"));
            data.add("end_time", launch.get("end_time"));
            data.addProperty("out_of_date", System.currentTimeMillis() > launch.get("end_time").getAsLong());
            return Reply.ok(data);
        });
        server.on("GET", "/v1/app/check_update", req -> checkUpdate(store, req));
        server.on("GET", "/v1/games/update_notice", req -> {
            JsonObject update = store.section("game_update");
            JsonObject game = new JsonObject();
            game.add("game_package", update.get("game_package"));
            game.addProperty("is_expire", false);
            game.addProperty("update_begin", System.currentTimeMillis() - 3600000L);
            game.addProperty("update_end", System.currentTimeMillis() + 7 * 86400000L);
            game.add("notice_id", update.get("game_id"));
            game.add("game_version", update.get("game_version"));
            game.add("game_sig", update.get("game_sig"));
            game.add("notice_text", update.get("title"));
            game.addProperty("notice_image", store.base + "/img/icon/game" + update.get("game_id").getAsInt() + ".png");
            JsonObject data = Content.with("notice", update);
            data.add("game", game);
            return Reply.ok(data);
        });
        server.on("GET", "/v1/pop_window", req -> {
            // Each device is shown the first banner once.
            JsonObject device = device(store, req);
            boolean shown = device.has("pop_shown");
            device.addProperty("pop_shown", true);
            return Reply.ok(shown ? new JsonObject() : Content.with("banner", store.array("banners").get(0)));
        });
        server.on("GET", "/v1/apps/recommend", req -> Reply.ok(Content.with("apps", store.array("recommend_apps"))));
        server.on("POST", "/v1/device/activate", req -> {
            device(store, req).addProperty("activated_at", System.currentTimeMillis());
            event(store, "activate", "device_id", req.get("device_id"), "state", req.get("state"), "app_version", req.get("app_version"));
            return Reply.ok();
        });
        server.on("POST", "/v1/device/apps", req -> {
            device(store, req).add("apps", new JsonParser().parse(req.get("apps").isEmpty() ? "[]" : req.get("apps")));
            return Reply.ok();
        });
        server.on("POST", "/v1/push/info", req -> {
            device(store, req).addProperty("push_token", req.get("token"));
            return Reply.ok();
        });
        server.on("POST", "/v1/push/register", req -> {
            JsonObject device = device(store, req);
            device.addProperty("register_id", req.get("register_id"));
            device.addProperty("login_type", req.get("login_type"));
            return Reply.ok(Content.with("enable", new JsonParser().parse(String.valueOf(!device.has("push") || device.get("push").getAsBoolean()))));
        });
        server.on("POST", "/v1/push/settings", req -> {
            JsonObject device = device(store, req);
            if (!req.get("push").isEmpty()) {
                device.addProperty("push", isOn(req.get("push")));
            }
            if (req.account != null && !req.get("update").isEmpty()) {
                req.account.pushUpdate = isOn(req.get("update"));
            }
            if (req.account != null && !req.get("notify").isEmpty()) {
                req.account.pushReply = isOn(req.get("notify"));
            }
            return Reply.ok(Content.with("enable", new JsonParser().parse(String.valueOf(!device.has("push") || device.get("push").getAsBoolean()))));
        });
        server.on("POST", "/v1/feedback", req -> {
            if (req.get("content").trim().isEmpty()) {
                return Reply.fail(Community.CONTENT_INVALID, "feedback needs content");
            }
            event(store, "feedback", "user_id", req.get("user_id"), "content", req.get("content"), "name", req.get("name"));
            return Reply.ok();
        });
        server.on("GET", "/v1/track/ad", req -> {
            event(store, "track_ad", "type", req.get("type"), "platform", req.get("platform"), "url", req.get("url"), "event_name", req.get("event"));
            return Reply.ok();
        });
        server.on("GET", "/v1/track/distribution", req -> {
            event(store, "track_distribution", "type", req.get("type"), "app_id", req.get("app_id"), "package_name", req.get("package_name"));
            return Reply.ok();
        });
    }

    private static boolean isOn(String value) {
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    /** What the server keeps of the device that sent the request (X-Device header, else its device_id). */
    private static JsonObject device(Store store, Req req) {
        String id = req.device != null ? req.device : req.get("device_id");
        if (!store.devices.containsKey(id)) {
            store.devices.put(id, new JsonObject());
        }
        return store.devices.get(id);
    }

    /** Keeps a server-side event among the analytics that arrived. */
    private static void event(Store store, String name, String... properties) {
        JsonObject event = new JsonObject();
        event.addProperty("event", name);
        JsonObject values = new JsonObject();
        for (int i = 0; i + 1 < properties.length; i += 2) {
            values.addProperty(properties[i], properties[i + 1]);
        }
        event.add("properties", values);
        store.events.add(event);
    }

    /**
     * The update of seed.json's "app_update" as the app's UpdateManager reads it: the AppOTA JSON encrypted with
     * a fresh AES key, and that key wrapped with the private half (data/update_key_pkcs8.b64) of the key pair whose
     * public half RSAResponse holds.
     */
    private static Reply checkUpdate(Store store, Req req) throws Exception {
        JsonObject update = Store.copy(store.section("app_update"));
        byte[] apk = Files.pack(store, "app");
        update.addProperty("upgradeno", 1);
        update.addProperty("size", apk.length);
        update.addProperty("md5_code", Files.md5(apk));
        update.addProperty("url", store.base + "/pkg/app.apk");
        String aesKey = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES"));
        String key64 = new String(java.nio.file.Files.readAllBytes(new File(store.dataDir, "update_key_pkcs8.b64").toPath()), StandardCharsets.US_ASCII);
        PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(key64.trim())));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, privateKey);
        JsonObject data = new JsonObject();
        data.addProperty("secret_key", Base64.getEncoder().encodeToString(rsa.doFinal(aesKey.getBytes(StandardCharsets.UTF_8))));
        data.addProperty("secret_value", Base64.getEncoder().encodeToString(aes.doFinal(update.toString().getBytes(StandardCharsets.UTF_8))));
        return Reply.ok(data);
    }
}
