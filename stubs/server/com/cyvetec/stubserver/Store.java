// Part of the stand-in for the app's own servers (see StubServer): the state that every answer is computed from.
package com.cyvetec.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The catalogue read from data/seed.json ("$BASE" in it becomes this server's base URL), and what requests add to
 * it: accounts and sessions, SMS codes, comments, feeds, reviews, orders, uploads and the analytics that arrived.
 * Every route runs under this object's lock.
 */
final class Store {
    final String base;
    final File dataDir;
    final JsonObject seed;
    final Map<Long, JsonObject> authors = new LinkedHashMap<>();
    final Map<Long, JsonObject> topics = new LinkedHashMap<>();
    final Map<Long, JsonObject> comics = new LinkedHashMap<>();
    /** Comments on comics and feeds: id, target ("comic" or "feed"), target_id, user_id, content, created_at, reply_to. */
    final Map<Long, JsonObject> comments = new LinkedHashMap<>();
    final Map<Long, JsonObject> feeds = new LinkedHashMap<>();
    final Map<Long, JsonObject> reviews = new LinkedHashMap<>();
    final Map<Long, Account> accounts = new LinkedHashMap<>();
    final Map<String, Long> sessions = new HashMap<>();
    /** "account id device" to the session that the device holds, oldest sign-in first. */
    final Map<String, String> deviceSessions = new LinkedHashMap<>();
    final Set<String> endedByDeviceLimit = new HashSet<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, JsonObject> orders = new LinkedHashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final Set<String> uploadTokens = new HashSet<>();
    /** What devices reported: activation, installed apps, push registration and switch, pop window shown. */
    final Map<String, JsonObject> devices = new HashMap<>();
    /** Zips built from data/packages, kept so that their MD5 stays the same. */
    final Map<String, byte[]> packages = new HashMap<>();
    final List<JsonObject> events = new ArrayList<>();
    private long nextId = 100000;

    Store(String base) throws IOException {
        this.base = base;
        dataDir = findDataDir();
        String text = new String(Files.readAllBytes(new File(dataDir, "seed.json").toPath()), StandardCharsets.UTF_8);
        seed = new JsonParser().parse(text.replace("$BASE", base)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("authors")) {
            authors.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("topics")) {
            JsonObject topic = e.getAsJsonObject();
            topics.put(topic.get("id").getAsLong(), topic);
            for (JsonElement c : topic.getAsJsonArray("comics")) {
                c.getAsJsonObject().addProperty("topic_id", topic.get("id").getAsLong());
                comics.put(c.getAsJsonObject().get("id").getAsLong(), c.getAsJsonObject());
            }
        }
        index("comments", comments);
        index("feeds", feeds);
        index("reviews", reviews);
    }

    private void index(String name, Map<Long, JsonObject> into) {
        for (JsonElement e : seed.getAsJsonArray(name)) {
            into.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
        }
    }

    /** The data folder: the system property stubserver.data, else stubs/server/data under the working folder or above the classes. */
    private static File findDataDir() throws IOException {
        String set = System.getProperty("stubserver.data");
        if (set != null) {
            return new File(set);
        }
        File dir = new File("stubs/server/data").getAbsoluteFile();
        try {
            File classes = new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (File up = classes; !new File(dir, "seed.json").exists() && up != null; up = up.getParentFile()) {
                dir = new File(up, "stubs/server/data");
            }
        } catch (Exception e) {
            // keep the working folder's
        }
        if (!new File(dir, "seed.json").exists()) {
            throw new IOException("stubs/server/data/seed.json not found; set -Dstubserver.data");
        }
        return dir;
    }

    synchronized long newId() {
        return ++nextId;
    }

    Account session(String token) {
        Long id = token == null ? null : sessions.get(token);
        return id == null ? null : accounts.get(id);
    }

    /**
     * One session a device: a new sign-in there ends its earlier one. A sign-in on one device more than
     * Accounts.MAX_DEVICES ends the session of the device signed in longest ago, as endedByDeviceLimit.
     */
    String openSession(Account account, String device) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.remove(deviceSessions.remove(account.id + " " + device));
        String oldest = null;
        int held = 0;
        for (String key : deviceSessions.keySet()) {
            if (key.startsWith(account.id + " ")) {
                oldest = oldest == null ? key : oldest;
                held++;
            }
        }
        if (held >= Accounts.MAX_DEVICES) {
            String ended = deviceSessions.remove(oldest);
            sessions.remove(ended);
            endedByDeviceLimit.add(ended);
        }
        deviceSessions.put(account.id + " " + device, token);
        sessions.put(token, account.id);
        return token;
    }

    /** The rest.model.User form of an author or an account, with whether the viewer follows it. */
    JsonObject user(long id, Account viewer) {
        Account account = accounts.get(id);
        if (account != null) {
            return account.user(viewer);
        }
        JsonObject author = authors.get(id);
        JsonObject user = author == null ? new JsonObject() : copy(author);
        user.addProperty("id", id);
        user.addProperty("following", viewer != null && viewer.followedUsers.contains(id));
        return user;
    }

    int followers(long userId) {
        int count = 0;
        for (Account a : accounts.values()) {
            count += a.followedUsers.contains(userId) ? 1 : 0;
        }
        return count;
    }

    /** A copy to answer with, so that per-viewer fields don't touch the state (Gson 2.8.0 has no public deepCopy). */
    static JsonObject copy(JsonObject o) {
        return new JsonParser().parse(o.toString()).getAsJsonObject();
    }

    JsonObject section(String name) {
        return seed.getAsJsonObject(name);
    }

    JsonArray array(String name) {
        return seed.getAsJsonArray(name);
    }
}
