// Part of the stand-in for the app's own servers (see StubServer): topics, chapters, likes and favourites.
package com.cyvetec.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Function;

/**
 * The catalogue of APIInterface: topics and their chapters (with page images), likes, favourite topics and comics,
 * the discover page and categories; the JSON forms of topics, chapters and comments that the other routes share.
 * Each answer is built in the form of the app's rest.model classes, with what the signed-in viewer liked, follows
 * and bought.
 */
final class Content {
    static final int PAGE = 20;

    private Content() {
    }

    static void register(StubServer server, final Store store) {
        server.on("GET", "/v1/comics/recommend_by_day", req -> {
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(req.num("day", System.currentTimeMillis()));
            String weekday = day.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH);
            List<JsonObject> topics = new ArrayList<>();
            for (JsonObject topic : store.topics.values()) {
                if (weekday.equals(topic.get("update_day").getAsString())) {
                    topics.add(topic);
                }
            }
            // A day without updates recommends the newest chapter of every topic.
            JsonArray comics = new JsonArray();
            for (JsonObject topic : topics.isEmpty() ? new ArrayList<>(store.topics.values()) : topics) {
                JsonArray chapters = topic.getAsJsonArray("comics");
                comics.add(comic(store, chapters.get(chapters.size() - 1).getAsJsonObject(), req.account));
            }
            return Reply.ok(with("comics", comics));
        });
        server.onSigned("GET", "/v1/fav/timeline", req -> {
            List<JsonObject> chapters = new ArrayList<>();
            for (JsonObject c : store.comics.values()) {
                if (req.account.favTopics.contains(c.get("topic_id").getAsLong())) {
                    chapters.add(c);
                }
            }
            newestFirst(chapters);
            JsonObject data = page(req, "comics", chapters, PAGE, c -> comic(store, c, req.account));
            data.add("last_id", data.remove("since"));
            return Reply.ok(data);
        });
        StubServer.Handler detail = req -> {
            JsonObject c = store.comics.get(req.var(0));
            if (c == null) {
                return Reply.status(404, "no such comic");
            }
            return Reply.ok(detail(store, c, req.account));
        };
        server.on("GET", "/v1/comics/*", detail);
        server.on("GET", "/v1/comics/*/extra", detail);
        server.on("GET", "/v1/comics/mix", req -> {
            List<JsonObject> chapters = new ArrayList<>(store.comics.values());
            newestFirst(chapters);
            int from = (int) (Math.max(0, req.num("page", 0)) * PAGE);
            return Reply.ok(with("comics", comics(store, slice(chapters, from, PAGE), req.account)));
        });
        server.on("GET", "/v1/topics/hot", req -> {
            List<JsonObject> topics = topicsOf(store, (int) req.num("gender", -1), -1);
            Collections.sort(topics, byDesc("view_count"));
            return Reply.ok(with("topics", topics(store, slice(topics, (int) req.num("since", 0), PAGE), req.account)));
        });
        server.on("GET", "/v1/topics/tag", req -> {
            List<JsonObject> topics = topicsOf(store, -1, req.num("tag", 0));
            return Reply.ok(with("topics", topics(store, slice(topics, (int) req.num("since", 0), PAGE), req.account)));
        });
        server.on("GET", "/v1/topics/mix", req -> {
            List<JsonObject> topics = topicsOf(store, (int) req.num("gender", -1), -1);
            Collections.sort(topics, byDesc(req.num("type", 1) == 2 ? "view_count" : "created_at"));
            JsonObject data = with("topics", topics(store, slice(topics, (int) (Math.max(0, req.num("page", 0)) * PAGE), PAGE), req.account));
            data.addProperty("cover_image", store.base + "/img/banner/mix" + req.num("type", 1) + ".png");
            return Reply.ok(data);
        });
        server.on("GET", "/v1/topics/category", req -> {
            List<JsonObject> topics = topicsOf(store, (int) req.num("action", -1), req.num("tag_id", 0));
            // The sort order the app asks for in "page": 1 recommended (catalogue order), 2 hot, 3 new.
            if (req.num("page", 1) > 1) {
                Collections.sort(topics, byDesc(req.num("page", 1) == 2 ? "view_count" : "created_at"));
            }
            JsonArray categories = new JsonArray();
            for (JsonElement e : store.array("categories")) {
                JsonObject category = new JsonObject();
                category.addProperty("tag_id", e.getAsJsonObject().get("id").getAsInt());
                category.addProperty("title", e.getAsJsonObject().get("title").getAsString());
                categories.add(category);
            }
            JsonObject data = page(req, "topics", topics, (int) req.num("limit", PAGE), t -> topic(store, t.get("id").getAsLong(), req.account));
            data.add("categories", categories);
            return Reply.ok(data);
        });
        server.on("GET", "/v1/topics/*", req -> {
            JsonObject topic = store.topics.get(req.var(0));
            return topic == null ? Reply.status(404, "no such topic") : Reply.ok(topicDetail(store, topic, (int) req.num("sort", 0), req.account));
        });
        server.on("GET", "/v1/topics/latest_comic_titles", req -> {
            JsonArray titles = new JsonArray();
            for (String id : req.get("topic_ids").split(",")) {
                JsonObject topic = store.topics.get(Req.toLong(id, -1));
                if (topic != null) {
                    JsonObject title = new JsonObject();
                    title.addProperty("topic_id", topic.get("id").getAsLong());
                    title.addProperty("comic_title", latest(topic).get("title").getAsString());
                    titles.add(title);
                }
            }
            return Reply.ok(with("titles", titles));
        });
        server.on("GET", "/v1/authors/*/topics", req -> {
            List<JsonObject> topics = new ArrayList<>();
            for (JsonObject topic : store.topics.values()) {
                if (topic.get("author_id").getAsLong() == req.var(0)) {
                    topics.add(topic);
                }
            }
            return Reply.ok(page(req, "topics", topics, (int) req.num("limit", PAGE), t -> topic(store, t.get("id").getAsLong(), req.account)));
        });
        server.on("GET", "/v1/users/*", req -> {
            if (!store.authors.containsKey(req.var(0)) && !store.accounts.containsKey(req.var(0))) {
                return Reply.status(404, "no such user");
            }
            return Reply.ok(store.user(req.var(0), req.account));
        });
        server.onSigned("POST", "/v1/comics/*/like", req -> likeComic(store, req, true));
        server.onSigned("DELETE", "/v1/comics/*/like", req -> likeComic(store, req, false));
        server.onSigned("POST", "/v1/*/*/like", req -> like(store, req, true));
        server.onSigned("DELETE", "/v1/*/*/like", req -> like(store, req, false));
        server.onSigned("GET", "/v1/fav/comics", req -> {
            List<JsonObject> chapters = new ArrayList<>();
            for (long id : req.account.favComics) {
                chapters.add(store.comics.get(id));
            }
            return Reply.ok(with("comics", comics(store, slice(chapters, (int) req.num("since", 0), PAGE), req.account)));
        });
        server.onSigned("GET", "/v1/fav/topics", req -> {
            List<JsonObject> topics = new ArrayList<>();
            for (long id : req.account.favTopics) {
                topics.add(store.topics.get(id));
            }
            return Reply.ok(with("topics", topics(store, slice(topics, (int) req.num("since", 0), PAGE), req.account)));
        });
        server.onSigned("POST", "/v1/fav/comics/*", req -> fav(store, req, "comics", true));
        server.onSigned("DELETE", "/v1/fav/comics/*", req -> fav(store, req, "comics", false));
        server.onSigned("POST", "/v1/fav/topics/*", req -> fav(store, req, "topics", true));
        server.onSigned("DELETE", "/v1/fav/topics/*", req -> fav(store, req, "topics", false));
        server.on("POST", "/v1/comics/*/forward", req -> {
            JsonObject c = store.comics.get(req.var(0));
            if (c == null) {
                return Reply.status(404, "no such comic");
            }
            c.addProperty("shared_count", (c.has("shared_count") ? c.get("shared_count").getAsInt() : 0) + 1);
            return Reply.ok();
        });
        server.on("POST", "/v1/comics/read", req -> {
            // A JSON list of reads (ComicReadModel); each read counts a view of its chapter's topic.
            for (JsonElement read : new JsonParser().parse(new String(req.body, StandardCharsets.UTF_8)).getAsJsonArray()) {
                JsonObject c = store.comics.get(read.getAsJsonObject().get("comic_id").getAsLong());
                if (c != null) {
                    JsonObject topic = store.topics.get(c.get("topic_id").getAsLong());
                    topic.addProperty("view_count", topic.get("view_count").getAsLong() + 1);
                }
            }
            return Reply.ok();
        });
        server.on("GET", "/v1/discover", req -> {
            List<JsonObject> topics = topicsOf(store, (int) req.num("gender", -1), -1);
            Collections.sort(topics, byDesc("view_count"));
            JsonObject data = with("topics", topics(store, topics, req.account));
            // Each answer's banners carry its request id, as ads do, for the app's banner tracks.
            JsonArray banners = new JsonArray();
            String requestId = String.valueOf(store.newId());
            for (JsonElement banner : store.array("banners")) {
                JsonObject copy = Store.copy(banner.getAsJsonObject());
                copy.addProperty("request_id", requestId);
                banners.add(copy);
            }
            data.add("banners", banners);
            data.add("events", new JsonArray());
            return Reply.ok(data);
        });
    }

    static JsonObject with(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    static <T> List<T> slice(List<T> items, int from, int limit) {
        return from >= items.size() || from < 0 ? new ArrayList<T>() : new ArrayList<>(items.subList(from, Math.min(items.size(), from + limit)));
    }

    /** The cursor of the next page, or -1 at the end. */
    static long next(int from, int limit, int size) {
        return from + limit < size ? from + limit : -1;
    }

    /** One page of items from the request's "since" offset, under key, with the next "since" (-1 at the end). */
    static <T> JsonObject page(Req req, String key, List<T> items, int limit, Function<T, JsonElement> form) {
        int from = (int) Math.max(0, req.num("since", 0));
        JsonArray array = new JsonArray();
        for (T item : slice(items, from, limit)) {
            array.add(form.apply(item));
        }
        JsonObject data = with(key, array);
        data.addProperty("since", next(from, limit, items.size()));
        return data;
    }

    static Comparator<JsonObject> byDesc(final String key) {
        return (a, b) -> Long.compare(b.get(key).getAsLong(), a.get(key).getAsLong());
    }

    static void newestFirst(List<JsonObject> items) {
        Collections.sort(items, byDesc("created_at"));
    }

    /** Topics of the edition (0 female, 1 male, other: both) and of the category id (or all for -1). */
    static List<JsonObject> topicsOf(Store store, int gender, long categoryId) {
        String category = null;
        for (JsonElement e : store.array("categories")) {
            category = e.getAsJsonObject().get("id").getAsLong() == categoryId ? e.getAsJsonObject().get("title").getAsString() : category;
        }
        List<JsonObject> topics = new ArrayList<>();
        for (JsonObject topic : store.topics.values()) {
            boolean edition = gender != 0 && gender != 1 || topic.get("gender").getAsInt() == gender;
            if (edition && (categoryId < 0 || topic.getAsJsonArray("category").toString().contains("\"" + category + "\""))) {
                topics.add(topic);
            }
        }
        return topics;
    }

    static JsonObject latest(JsonObject topic) {
        JsonArray chapters = topic.getAsJsonArray("comics");
        return chapters.get(chapters.size() - 1).getAsJsonObject();
    }

    static int indexOf(JsonArray chapters, JsonObject c) {
        for (int i = 0; i < chapters.size(); i++) {
            if (chapters.get(i) == c) {
                return i;
            }
        }
        return -1;
    }

    static JsonObject topic(Store store, long id, Account viewer) {
        JsonObject t = store.topics.get(id);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        for (String key : new String[]{"title", "description", "created_at", "view_count"}) {
            o.add(key, t.get(key));
        }
        o.addProperty("cover_image_url", store.base + "/img/cover/topic" + id + ".png");
        o.addProperty("vertical_image_url", store.base + "/img/vcover/topic" + id + ".png");
        o.add("category", t.get("category"));
        o.add("user", store.user(t.get("author_id").getAsLong(), viewer));
        long likes = 0;
        long comments = 0;
        boolean free = true;
        int bought = 0;
        for (JsonElement e : t.getAsJsonArray("comics")) {
            JsonObject c = e.getAsJsonObject();
            likes += c.get("likes_count").getAsLong();
            comments += commentsOf(store, "comic", c.get("id").getAsLong()).size();
            free &= Pay.price(c) <= 0;
            bought += viewer != null && viewer.paidComics.containsKey(c.get("id").getAsLong()) ? 1 : 0;
        }
        o.addProperty("updated_at", latest(t).get("created_at").getAsLong());
        o.addProperty("comics_count", t.getAsJsonArray("comics").size());
        o.addProperty("comments_count", comments);
        o.addProperty("likes_count", likes);
        o.addProperty("is_favourite", viewer != null && viewer.favTopics.contains(id));
        o.addProperty("is_free", free);
        o.addProperty("purchased_comic_count", bought);
        o.addProperty("latest_comic_title", latest(t).get("title").getAsString());
        return o;
    }

    static JsonArray topics(Store store, List<JsonObject> topics, Account viewer) {
        JsonArray array = new JsonArray();
        for (JsonObject t : topics) {
            array.add(topic(store, t.get("id").getAsLong(), viewer));
        }
        return array;
    }

    /** The fields that Comic, ComicBrief and ComicDetailResponse share. */
    private static JsonObject chapter(Store store, JsonObject c, Account viewer) {
        long id = c.get("id").getAsLong();
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.add("title", c.get("title"));
        o.addProperty("cover_image_url", store.base + "/img/cover/comic" + id + ".png");
        o.add("created_at", c.get("created_at"));
        o.add("updated_at", c.get("created_at"));
        o.addProperty("url", store.base + "/comics/" + id);
        o.add("likes_count", c.get("likes_count"));
        o.addProperty("comments_count", commentsOf(store, "comic", id).size());
        o.addProperty("serial_no", indexOf(store.topics.get(c.get("topic_id").getAsLong()).getAsJsonArray("comics"), c) + 1);
        o.addProperty("is_free", Pay.price(c) <= 0);
        o.addProperty("can_view", Pay.canView(c, viewer));
        return o;
    }

    static JsonObject comic(Store store, JsonObject c, Account viewer) {
        JsonObject o = chapter(store, c, viewer);
        o.add("topic", topic(store, c.get("topic_id").getAsLong(), viewer));
        o.addProperty("is_liked", viewer != null && viewer.likes.contains("comic:" + c.get("id").getAsLong()));
        o.addProperty("shared_count", c.has("shared_count") ? c.get("shared_count").getAsInt() : 0);
        o.addProperty("payment", Pay.price(c));
        o.addProperty("info_type", 0);
        return o;
    }

    static JsonArray comics(Store store, List<JsonObject> chapters, Account viewer) {
        JsonArray array = new JsonArray();
        for (JsonObject c : chapters) {
            array.add(comic(store, c, viewer));
        }
        return array;
    }

    /** ComicDetailResponse: the page images only to a viewer who may read the chapter. */
    static JsonObject detail(Store store, JsonObject c, Account viewer) {
        long id = c.get("id").getAsLong();
        JsonObject o = comic(store, c, viewer);
        JsonArray images = new JsonArray();
        for (int page = 1; Pay.canView(c, viewer) && page <= c.get("pages").getAsInt(); page++) {
            images.add(store.base + "/img/page/comic" + id + "-" + page + ".png");
        }
        o.add("images", images);
        JsonArray chapters = store.topics.get(c.get("topic_id").getAsLong()).getAsJsonArray("comics");
        int index = indexOf(chapters, c);
        o.addProperty("previous_comic_id", index > 0 ? chapters.get(index - 1).getAsJsonObject().get("id").getAsLong() : 0);
        o.addProperty("next_comic_id", index < chapters.size() - 1 ? chapters.get(index + 1).getAsJsonObject().get("id").getAsLong() : 0);
        o.addProperty("is_favourite", viewer != null && viewer.favTopics.contains(c.get("topic_id").getAsLong()));
        return o;
    }

    /** TopicDetail with its chapters as ComicBrief, oldest first for sort 1, else newest first. */
    static JsonObject topicDetail(Store store, JsonObject t, int sort, Account viewer) {
        long id = t.get("id").getAsLong();
        JsonObject o = topic(store, id, viewer);
        List<JsonObject> briefs = new ArrayList<>();
        for (JsonElement e : t.getAsJsonArray("comics")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject brief = chapter(store, c, viewer);
            brief.addProperty("topic_id", id);
            brief.addProperty("has_pay", viewer != null && viewer.paidComics.containsKey(c.get("id").getAsLong()));
            brief.addProperty("see_first_alert", "");
            briefs.add(brief);
        }
        if (sort != 1) {
            Collections.reverse(briefs);
        }
        JsonArray comics = new JsonArray();
        for (JsonObject brief : briefs) {
            comics.add(brief);
        }
        o.add("comics", comics);
        o.addProperty("sort", sort == 1 ? 1 : 0);
        o.add("update_status", t.get("update_status"));
        o.add("update_day", t.get("update_day"));
        int fans = 0;
        for (Account a : store.accounts.values()) {
            fans += a.favTopics.contains(id) ? 1 : 0;
        }
        o.addProperty("fav_count", fans);
        JsonArray authors = new JsonArray();
        authors.add(store.user(t.get("author_id").getAsLong(), viewer));
        o.add("related_authors", authors);
        return o;
    }

    /** The comments on a comic or a feed, newest first, without replies. */
    static List<JsonObject> commentsOf(Store store, String target, long targetId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : store.comments.values()) {
            if (target.equals(c.get("target").getAsString()) && c.get("target_id").getAsLong() == targetId && !c.has("reply_to")) {
                found.add(c);
            }
        }
        newestFirst(found);
        return found;
    }

    /** The rest.model.Comment form. */
    static JsonObject comment(Store store, JsonObject c, Account viewer) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"id", "content", "created_at", "likes_count"}) {
            o.add(key, c.get(key));
        }
        o.addProperty("is_liked", viewer != null && viewer.likes.contains("comment:" + c.get("id").getAsLong()));
        o.add("topic_id", c.get("target_id"));
        o.add("user", store.user(c.get("user_id").getAsLong(), viewer));
        return o;
    }

    static JsonArray comments(Store store, List<JsonObject> items, Account viewer) {
        JsonArray array = new JsonArray();
        for (JsonObject c : items) {
            array.add(comment(store, c, viewer));
        }
        return array;
    }

    private static Reply likeComic(Store store, Req req, boolean on) {
        Reply refused = toggleLike(store, req, "comic", store.comics.get(req.var(0)), on);
        if (refused != null) {
            return refused;
        }
        JsonObject data = new JsonObject();
        data.add("likes_count", store.comics.get(req.var(0)).get("likes_count"));
        return Reply.ok(data);
    }

    /** /v1/{type}s/{id}/like of comments, feeds and reviews. */
    private static Reply like(Store store, Req req, boolean on) {
        String kind = req.vars.get(0).replaceAll("s$", "");
        JsonObject target = kind.equals("comment") ? store.comments.get(req.var(1))
                : kind.equals("feed") ? store.feeds.get(req.var(1)) : kind.equals("review") ? store.reviews.get(req.var(1)) : null;
        Reply refused = toggleLike(store, req, kind, target, on);
        return refused != null ? refused : Reply.ok();
    }

    /** Likes or unlikes once per account: a repeated like or unlike changes nothing. Null when done. */
    private static Reply toggleLike(Store store, Req req, String kind, JsonObject target, boolean on) {
        if (target == null) {
            return Reply.status(404, "no such " + kind);
        }
        String key = kind + ":" + target.get("id").getAsLong();
        if (on ? req.account.likes.add(key) : req.account.likes.remove(key)) {
            target.addProperty("likes_count", target.get("likes_count").getAsLong() + (on ? 1 : -1));
        }
        return null;
    }

    private static Reply fav(Store store, Req req, String kind, boolean on) {
        long id = req.var(0);
        boolean exists = kind.equals("comics") ? store.comics.containsKey(id) : store.topics.containsKey(id);
        if (!exists) {
            return Reply.status(404, "no such " + kind);
        }
        Set<Long> set = kind.equals("comics") ? req.account.favComics : req.account.favTopics;
        if (on) {
            set.add(id);
        } else {
            set.remove(id);
        }
        return Reply.ok();
    }
}
