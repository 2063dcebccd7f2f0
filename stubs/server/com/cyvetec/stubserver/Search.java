// Part of the stand-in for the app's own servers (see StubServer): hot words and search.
package com.cyvetec.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Hot words ranked by how often their results were opened; topics found by title, description, author or
 * category; authors found by nickname; and the most read topics that a search did not find, as recommendations.
 */
final class Search {
    private Search() {
    }

    static void register(StubServer server, final Store store) {
        server.on("GET", "/v1/search/hot_words", req -> {
            List<JsonObject> words = new ArrayList<>();
            for (JsonElement e : store.array("hot_words")) {
                JsonObject word = e.getAsJsonObject();
                if (!word.has("hits")) {
                    word.addProperty("hits", 0);
                }
                words.add(word);
            }
            Collections.sort(words, Content.byDesc("hits"));
            JsonObject data = untilEmpty(req, Content.page(req, "hot_word", words, (int) req.num("size", 10), w -> w), "hot_word");
            data.addProperty("guide_text", words.isEmpty() ? "" : words.get(0).get("target_title").getAsString());
            return Reply.ok(data);
        });
        server.on("POST", "/v1/search/hot_words/*/hit", req -> {
            for (JsonElement e : store.array("hot_words")) {
                JsonObject word = e.getAsJsonObject();
                if (word.get("target_id").getAsLong() == req.var(0)) {
                    word.addProperty("hits", (word.has("hits") ? word.get("hits").getAsLong() : 0) + 1);
                    return Reply.ok();
                }
            }
            return Reply.status(404, "no such hot word");
        });
        server.on("GET", "/v1/search/topics", req -> {
            int size = (int) req.num("size", Content.PAGE);
            List<JsonObject> found = find(store, req.get("keyword"));
            return Reply.ok(Content.with("topics", Content.topics(store, Content.slice(found, (int) req.num("page", 0) * size, size), req.account)));
        });
        server.on("GET", "/v1/search/authors", req -> {
            String keyword = req.get("keyword").toLowerCase(Locale.ROOT);
            JsonArray authors = new JsonArray();
            List<Long> ids = new ArrayList<>();
            for (JsonObject author : store.authors.values()) {
                if (!keyword.isEmpty() && author.get("nickname").getAsString().toLowerCase(Locale.ROOT).contains(keyword)) {
                    ids.add(author.get("id").getAsLong());
                }
            }
            for (long id : Content.slice(ids, (int) req.num("since", 0), (int) req.num("size", Content.PAGE))) {
                authors.add(store.user(id, req.account));
            }
            return Reply.ok(Content.with("authors", authors));
        });
        server.on("GET", "/v1/search/recommend_topics", req -> {
            List<JsonObject> others = new ArrayList<>(store.topics.values());
            others.removeAll(find(store, req.get("keyword")));
            Collections.sort(others, Content.byDesc("view_count"));
            return Reply.ok(untilEmpty(req, Content.page(req, "topics", others, (int) req.num("size", 5), t -> Content.topic(store, t.get("id").getAsLong(), req.account)), "topics"));
        });
    }

    /**
     * The app pages hot words and recommendations until a since of -1, which it reads as "no more words" and keeps
     * none of that page: a page with items carries the next offset, and -1 comes with the empty page after the last.
     */
    private static JsonObject untilEmpty(Req req, JsonObject data, String key) {
        int count = data.getAsJsonArray(key).size();
        if (count > 0 && data.get("since").getAsLong() == -1) {
            data.addProperty("since", Math.max(0, req.num("since", 0)) + count);
        }
        return data;
    }

    private static List<JsonObject> find(Store store, String keyword) {
        String key = keyword.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject topic : store.topics.values()) {
            String text = topic.get("title").getAsString() + " " + topic.get("description").getAsString() + " "
                    + store.authors.get(topic.get("author_id").getAsLong()).get("nickname").getAsString() + " " + topic.get("category");
            if (!key.isEmpty() && text.toLowerCase(Locale.ROOT).contains(key)) {
                found.add(topic);
            }
        }
        return found;
    }
}
