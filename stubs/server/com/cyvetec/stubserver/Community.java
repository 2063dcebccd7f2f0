// Part of the stand-in for the app's own servers (see StubServer): comments, reviews, messages and follows.
package com.cyvetec.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What users write: comments on chapters and feeds with their replies, topic reviews within the length limit,
 * follows of authors, and the messages (system notices and replies to the user's comments) with the unread counts
 * that the app polls. Feeds themselves are in Feeds.
 */
final class Community {
    static final int CONTENT_INVALID = 20101;
    static final int NOT_YOURS = 20102;
    static final int ALREADY_REVIEWED = 20103;
    static final int IMAGE_NOT_UPLOADED = 20104;
    static final int PAGE_SIZE = Content.PAGE;

    private Community() {
    }

    static void register(StubServer server, final Store store) {
        server.on("GET", "/v1/comics/*/comments", req -> commentPage(store, req, "comic", req.var(0), req.get("order"), PAGE_SIZE));
        server.on("GET", "/v1/*/*/comments", req -> commentPage(store, req, kind(req), req.var(1), req.get("order"), (int) req.num("limit", PAGE_SIZE)));
        server.on("GET", "/v1/comics/*/comments/hot", req -> {
            List<JsonObject> hot = new ArrayList<>();
            for (JsonObject c : Content.commentsOf(store, "comic", req.var(0))) {
                if (c.get("likes_count").getAsLong() > 0) {
                    hot.add(c);
                }
            }
            Collections.sort(hot, Content.byDesc("likes_count"));
            JsonObject data = Content.with("comments", Content.comments(store, Content.slice(hot, 0, 3), req.account));
            data.addProperty("since", -1);
            return Reply.ok(data);
        });
        server.onSigned("POST", "/v1/comics/*/comments", req -> addComment(store, req, "comic", req.var(0), 0));
        server.onSigned("POST", "/v1/*/*/comments", req -> addComment(store, req, kind(req), req.var(1), 0));
        server.onSigned("POST", "/v1/comments/*/replies", req -> {
            JsonObject parent = store.comments.get(req.var(0));
            if (parent == null) {
                return Reply.status(404, "no such comment");
            }
            return addComment(store, req, parent.get("target").getAsString(), parent.get("target_id").getAsLong(), req.var(0));
        });
        server.onSigned("GET", "/v1/replies/timeline",
                req -> Reply.ok(Content.page(req, "comments", repliesTo(store, req.account), PAGE_SIZE, c -> Content.comment(store, c, req.account))));
        server.onSigned("POST", "/v1/comments/*/delete", req -> {
            JsonObject c = store.comments.get(req.var(0));
            if (c == null) {
                return Reply.status(404, "no such comment");
            }
            if (c.get("user_id").getAsLong() != req.account.id) {
                return Reply.fail(NOT_YOURS, "only its author deletes a comment");
            }
            store.comments.remove(req.var(0));
            store.comments.values().removeIf(reply -> reply.has("reply_to") && reply.get("reply_to").getAsLong() == req.var(0));
            return Reply.ok();
        });
        server.on("GET", "/v1/topics/*/reviews", req -> {
            List<JsonObject> reviews = new ArrayList<>();
            for (JsonObject r : store.reviews.values()) {
                if (r.get("topic_id").getAsLong() == req.var(0)) {
                    reviews.add(r);
                }
            }
            Content.newestFirst(reviews);
            return Reply.ok(Content.page(req, "reviews", reviews, (int) req.num("limit", PAGE_SIZE), r -> review(store, r, req.account)));
        });
        server.onSigned("POST", "/v1/topics/*/reviews", req -> {
            if (!store.topics.containsKey(req.var(0))) {
                return Reply.status(404, "no such topic");
            }
            for (JsonObject r : store.reviews.values()) {
                if (r.get("topic_id").getAsLong() == req.var(0) && r.get("user_id").getAsLong() == req.account.id) {
                    return Reply.fail(ALREADY_REVIEWED, "you reviewed this topic already");
                }
            }
            if (!reviewLengthOk(store, req.get("content"))) {
                return Reply.fail(CONTENT_INVALID, "review length out of limits");
            }
            JsonObject r = new JsonObject();
            r.addProperty("id", store.newId());
            r.addProperty("topic_id", req.var(0));
            r.addProperty("user_id", req.account.id);
            r.addProperty("content", req.get("content"));
            r.addProperty("created_at", System.currentTimeMillis());
            r.addProperty("likes_count", 0);
            store.reviews.put(r.get("id").getAsLong(), r);
            return Reply.ok(Content.with("review", review(store, r, req.account)));
        });
        server.onSigned("POST", "/v1/reviews/*", req -> {
            Reply refused = refuseChange(store, req);
            if (refused != null) {
                return refused;
            }
            JsonObject r = store.reviews.get(req.var(0));
            if (!reviewLengthOk(store, req.get("content"))) {
                return Reply.fail(CONTENT_INVALID, "review length out of limits");
            }
            r.addProperty("content", req.get("content"));
            return Reply.ok(Content.with("review", review(store, r, req.account)));
        });
        server.onSigned("DELETE", "/v1/reviews/*", req -> {
            Reply refused = refuseChange(store, req);
            if (refused != null) {
                return refused;
            }
            store.reviews.remove(req.var(0));
            return Reply.ok();
        });
        server.on("GET", "/v1/reviews/length_limit", req -> {
            JsonObject data = new JsonObject();
            data.add("min_length", store.section("review_len_limit").get("min"));
            data.add("max_length", store.section("review_len_limit").get("max"));
            return Reply.ok(data);
        });
        server.onSigned("POST", "/v1/authors/follow", req -> {
            long authorId = Req.toLong(req.get("author_id"), -1);
            if (!store.authors.containsKey(authorId) && !store.accounts.containsKey(authorId) || authorId == req.account.id) {
                return Reply.status(404, "no such author");
            }
            if ("1".equals(req.get("operation"))) {
                req.account.followedUsers.add(authorId);
            } else {
                req.account.followedUsers.remove(authorId);
            }
            JsonObject data = new JsonObject();
            data.addProperty("following", req.account.followedUsers.contains(authorId) ? 1 : 0);
            return Reply.ok(data);
        });
        server.on("GET", "/v1/fav/authors", req -> {
            Account account = store.accounts.containsKey(req.num("user_id", -1)) ? store.accounts.get(req.num("user_id", -1)) : req.account;
            if (account == null) {
                return Accounts.refused(store, req);
            }
            JsonArray authors = new JsonArray();
            for (long id : Content.slice(new ArrayList<>(account.followedUsers), (int) req.num("since", 0), PAGE_SIZE)) {
                authors.add(store.user(id, req.account));
            }
            return Reply.ok(Content.with("authors", authors));
        });
        // Notices are for everyone; replies only for the signed-in.
        server.on("GET", "/v1/messages",
                req -> Reply.ok(Content.page(req, "messages", messages(store, req.account), (int) req.num("limit", PAGE_SIZE), m -> m)));
        server.onSigned("GET", "/v1/feeds/timeline/status", req -> {
            long since = req.num("since", 0);
            int chapters = 0;
            for (JsonObject c : store.comics.values()) {
                // chapters carry created_at in seconds; since is the app's poll time in milliseconds
                chapters += req.account.favTopics.contains(c.get("topic_id").getAsLong()) && c.get("created_at").getAsLong() * 1000 > since ? 1 : 0;
            }
            List<JsonObject> replies = new ArrayList<>();
            for (JsonObject r : repliesTo(store, req.account)) {
                if (r.get("created_at").getAsLong() > since) {
                    replies.add(r);
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("message", replies.isEmpty() ? "" : replies.get(0).get("content").getAsString());
            reply.addProperty("unread", replies.size());
            JsonObject data = new JsonObject();
            data.addProperty("following_unread", chapters);
            data.add("reply", reply);
            return Reply.ok(data);
        });
        server.onSigned("GET", "/v1/messages/poll", req -> {
            List<JsonObject> messages = messages(store, req.account);
            long version = req.num("version", 0);
            int unread = 0;
            for (JsonObject m : messages) {
                unread += m.get("notify_at").getAsLong() > version ? 1 : 0;
            }
            JsonObject data = new JsonObject();
            data.addProperty("version", messages.isEmpty() ? version : messages.get(0).get("notify_at").getAsLong());
            data.addProperty("unread", unread);
            return Reply.ok(data);
        });
    }

    private static String kind(Req req) {
        return req.vars.get(0).replaceAll("s$", "");
    }

    /** Comments are written on comics and feeds. */
    private static boolean commentable(Store store, String target, long id) {
        return target.equals("comic") ? store.comics.containsKey(id) : target.equals("feed") && store.feeds.containsKey(id);
    }

    private static Reply commentPage(Store store, Req req, String target, long targetId, String order, int limit) {
        if (!commentable(store, target, targetId)) {
            return Reply.status(404, "no such " + target);
        }
        List<JsonObject> comments = Content.commentsOf(store, target, targetId);
        if (!"time".equals(order) && !order.isEmpty()) {
            Collections.sort(comments, Content.byDesc("likes_count"));
        }
        return Reply.ok(Content.page(req, "comments", comments, limit, c -> Content.comment(store, c, req.account)));
    }

    private static Reply addComment(Store store, Req req, String target, long targetId, long replyTo) {
        if (!commentable(store, target, targetId)) {
            return Reply.status(404, "no such " + target);
        }
        String content = req.get("content").trim();
        if (content.isEmpty() || content.length() > 500) {
            return Reply.fail(CONTENT_INVALID, "a comment holds 1 to 500 characters");
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", store.newId());
        c.addProperty("target", target);
        c.addProperty("target_id", targetId);
        c.addProperty("user_id", req.account.id);
        c.addProperty("content", content);
        c.addProperty("created_at", System.currentTimeMillis());
        c.addProperty("likes_count", 0);
        if (replyTo > 0) {
            c.addProperty("reply_to", replyTo);
        }
        store.comments.put(c.get("id").getAsLong(), c);
        return Reply.ok(Content.with("comment", Content.comment(store, c, req.account)));
    }

    /** Replies to the account's comments, newest first. */
    private static List<JsonObject> repliesTo(Store store, Account account) {
        List<JsonObject> replies = new ArrayList<>();
        for (JsonObject c : store.comments.values()) {
            JsonObject parent = c.has("reply_to") ? store.comments.get(c.get("reply_to").getAsLong()) : null;
            if (parent != null && account != null && parent.get("user_id").getAsLong() == account.id && c.get("user_id").getAsLong() != account.id) {
                replies.add(c);
            }
        }
        Content.newestFirst(replies);
        return replies;
    }

    /** The notices of seed.json and one message per reply to the account's comments, newest first (MessageNoti). */
    private static List<JsonObject> messages(Store store, Account account) {
        List<JsonObject> messages = new ArrayList<>();
        for (JsonElement e : store.array("messages")) {
            JsonObject notice = e.getAsJsonObject();
            JsonObject m = new JsonObject();
            m.add("id", notice.get("id"));
            m.addProperty("message_type", 0);
            m.add("title", notice.get("title"));
            m.add("description", notice.get("content"));
            m.add("notify_at", notice.get("created_at"));
            m.add("action_type", notice.get("action_type"));
            m.add("target_id", notice.get("target_id"));
            m.add("target_web_url", notice.get("target_web_url"));
            m.addProperty("target_guide_name", "Open");
            messages.add(m);
        }
        for (JsonObject reply : repliesTo(store, account)) {
            JsonObject m = new JsonObject();
            m.add("id", reply.get("id"));
            m.addProperty("message_type", 1);
            m.addProperty("title", "New reply");
            m.add("description", reply.get("content"));
            m.add("notify_at", reply.get("created_at"));
            m.add("send_user", store.user(reply.get("user_id").getAsLong(), account));
            boolean onComic = "comic".equals(reply.get("target").getAsString());
            m.addProperty("action_type", onComic ? 3 : 0);
            m.add("target_id", reply.get("target_id"));
            m.addProperty("target_guide_name", "Read");
            messages.add(m);
        }
        Collections.sort(messages, Content.byDesc("notify_at"));
        return messages;
    }

    private static boolean reviewLengthOk(Store store, String content) {
        int length = content.trim().length();
        JsonObject limit = store.section("review_len_limit");
        return length >= limit.get("min").getAsInt() && length <= limit.get("max").getAsInt();
    }

    /** Null when the session wrote the review of the path, else the refusal. */
    private static Reply refuseChange(Store store, Req req) {
        JsonObject r = store.reviews.get(req.var(0));
        if (r == null) {
            return Reply.status(404, "no such review");
        }
        return r.get("user_id").getAsLong() == req.account.id ? null : Reply.fail(NOT_YOURS, "only its author changes a review");
    }

    /** The rest.model.Review form. */
    static JsonObject review(Store store, JsonObject r, Account viewer) {
        JsonObject o = new JsonObject();
        o.add("review_id", r.get("id"));
        o.add("content", r.get("content"));
        o.add("created_at", r.get("created_at"));
        o.add("likes_count", r.get("likes_count"));
        o.addProperty("is_liked", viewer != null && viewer.likes.contains("review:" + r.get("id").getAsLong()));
        o.add("user", store.user(r.get("user_id").getAsLong(), viewer));
        return o;
    }
}
