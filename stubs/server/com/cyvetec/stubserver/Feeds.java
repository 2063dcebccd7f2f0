// Part of the stand-in for the app's own servers (see StubServer): the feed tab's posts.
package com.cyvetec.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Feeds, newest first: all of them, those of followed users together with one's own, one in detail, a new one (its
 * images must have been uploaded with a token from /v1/qiniu/token), deleting one's own, and the count of new ones.
 * Likes and comments of feeds go through the shared /v1/{type}s/{id}/like and /comments routes.
 */
final class Feeds {
    private Feeds() {
    }

    static void register(StubServer server, final Store store) {
        server.on("GET", "/v1/feeds", req -> page(store, req, new ArrayList<>(store.feeds.values()), (int) req.num("limit", Content.PAGE)));
        server.onSigned("GET", "/v1/feeds/following", req -> {
            return page(store, req, followed(store, req.account), Content.PAGE);
        });
        server.on("GET", "/v1/feeds/*", req -> {
            JsonObject f = store.feeds.get(req.var(0));
            return f == null ? Reply.status(404, "no such feed") : Reply.ok(feed(store, f, req.account));
        });
        server.onSigned("POST", "/v1/feeds/count", req -> {
            int count = 0;
            for (JsonObject f : followed(store, req.account)) {
                count += f.get("id").getAsLong() > req.num("since", 0) ? 1 : 0;
            }
            JsonObject data = new JsonObject();
            data.addProperty("count", count);
            return Reply.ok(data);
        });
        server.onSigned("GET", "/v1/qiniu/token", req -> {
            // Qiniu's form: access key, signature, and URL-safe Base64 of the upload policy, as its SDK parses it.
            JsonObject policy = new JsonObject();
            policy.addProperty("scope", "feeds:" + req.account.id + "-" + store.newId());
            policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
            byte[] policyBytes = policy.toString().getBytes(StandardCharsets.UTF_8);
            // Unlike Qiniu, whose middle part of an upload token is the URL-safe Base64 of an
            // HMAC-SHA1 of the encoded policy under a secret key, this stub puts a hex MD5 of the
            // raw policy bytes there; the upload route below accepts the token only because it
            // finds it in store.uploadTokens.
            String token = "stub:" + Files.md5(policyBytes) + ":" + Base64.getUrlEncoder().encodeToString(policyBytes);
            store.uploadTokens.add(token);
            JsonObject data = new JsonObject();
            data.addProperty("token", token);
            data.addProperty("image_base", store.base + "/upload/");
            return Reply.ok(data);
        });
        server.onSigned("POST", "/v1/feeds", req -> {
            JsonArray images = req.get("images").isEmpty() ? new JsonArray() : new JsonParser().parse(req.get("images")).getAsJsonArray();
            for (JsonElement key : images) {
                if (!store.uploads.containsKey(key.getAsString())) {
                    return Reply.fail(Community.IMAGE_NOT_UPLOADED, "image " + key.getAsString() + " was not uploaded");
                }
            }
            long topicId = Req.toLong(req.get("topic_id"), 0);
            if (req.get("content").trim().isEmpty() && images.size() == 0 || topicId > 0 && !store.topics.containsKey(topicId)) {
                return Reply.fail(Community.CONTENT_INVALID, "a feed needs text or images, and a known topic");
            }
            JsonObject extra = req.get("extra").isEmpty() ? new JsonObject() : new JsonParser().parse(req.get("extra")).getAsJsonObject();
            JsonObject f = new JsonObject();
            f.addProperty("id", store.newId());
            f.addProperty("user_id", req.account.id);
            f.addProperty("content", req.get("content"));
            f.addProperty("feed_type", Req.toLong(req.get("feed_type"), 1));
            f.add("images", images);
            f.addProperty("image_base", store.base + "/upload/");
            f.addProperty("identity", extra.has("identity") ? extra.get("identity").getAsString() : "");
            f.addProperty("topic_id", topicId);
            f.addProperty("link_title", req.get("link_title"));
            f.addProperty("link_url", req.get("link_url"));
            f.addProperty("created_at", System.currentTimeMillis());
            f.addProperty("likes_count", 0);
            store.feeds.put(f.get("id").getAsLong(), f);
            return Reply.ok(feed(store, f, req.account));
        });
        server.onSigned("POST", "/v1/feeds/delete", req -> {
            JsonObject f = store.feeds.get(req.num("feed_id", -1));
            if (f == null) {
                return Reply.status(404, "no such feed");
            }
            if (f.get("user_id").getAsLong() != req.account.id) {
                return Reply.fail(Community.NOT_YOURS, "only its author deletes a feed");
            }
            store.feeds.remove(f.get("id").getAsLong());
            return Reply.ok();
        });
    }

    private static List<JsonObject> followed(Store store, Account account) {
        List<JsonObject> feeds = new ArrayList<>();
        for (JsonObject f : store.feeds.values()) {
            long userId = f.get("user_id").getAsLong();
            if (account.followedUsers.contains(userId) || userId == account.id) {
                feeds.add(f);
            }
        }
        return feeds;
    }

    private static Reply page(Store store, Req req, List<JsonObject> feeds, int limit) {
        Content.newestFirst(feeds);
        return Reply.ok(Content.page(req, "feeds", feeds, limit, f -> feed(store, f, req.account)));
    }

    /** The rest.model.Feed form. */
    static JsonObject feed(Store store, JsonObject f, Account viewer) {
        long id = f.get("id").getAsLong();
        long userId = f.get("user_id").getAsLong();
        JsonObject content = new JsonObject();
        content.addProperty("identity", f.has("identity") ? f.get("identity").getAsString() : "");
        content.add("text", f.get("content"));
        content.add("images", f.get("images"));
        content.add("image_base", f.get("image_base"));
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.add("type", f.get("feed_type"));
        o.add("user", store.user(userId, viewer));
        o.add("content", content);
        o.add("created_at", f.get("created_at"));
        o.add("updated_at", f.get("created_at"));
        o.addProperty("following", viewer != null && viewer.followedUsers.contains(userId));
        o.addProperty("is_liked", viewer != null && viewer.likes.contains("feed:" + id));
        o.add("likes_count", f.get("likes_count"));
        o.addProperty("comments_count", Content.commentsOf(store, "feed", id).size());
        o.addProperty("share_url", store.base + "/feeds/" + id);
        long topicId = f.has("topic_id") ? f.get("topic_id").getAsLong() : 0;
        o.addProperty("related_topic_id", topicId);
        o.addProperty("related_topic_title", store.topics.containsKey(topicId) ? store.topics.get(topicId).get("title").getAsString() : "");
        o.addProperty("link_name", f.has("link_title") ? f.get("link_title").getAsString() : "");
        o.addProperty("related_link", f.has("link_url") ? f.get("link_url").getAsString() : "");
        return o;
    }
}
