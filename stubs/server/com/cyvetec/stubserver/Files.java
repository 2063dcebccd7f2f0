// Part of the stand-in for the app's own servers (see StubServer): images, web pages, packages and uploads.
package com.cyvetec.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * GET /img/KIND/NAME.png: a solid-colour PNG made here, sized by KIND, coloured by NAME.
 * GET /pkg/NAME.zip (or .apk): a zip built from the files in data/packages/NAME/, the images that seed.json's
 * "packages" lists for it, and a config.json with each file's MD5 (as the app's SyncResourceUtils checks).
 * The web pages that the app opens are plain HTML that say what they stand for. POST / with a token and a file is
 * the Qiniu form upload of feed images; GET /upload/KEY serves what was uploaded.
 */
final class Files {
    private static final Map<String, int[]> SIZES = new HashMap<>();

    static {
        SIZES.put("cover", new int[]{320, 180});
        SIZES.put("vcover", new int[]{180, 240});
        SIZES.put("page", new int[]{320, 460});
        SIZES.put("avatar", new int[]{64, 64});
        SIZES.put("banner", new int[]{360, 150});
        SIZES.put("ad", new int[]{360, 640});
        SIZES.put("icon", new int[]{48, 48});
    }

    private static final int[] COLOURS = {0xE53E3E, 0xDD6B20, 0xD69E2E, 0x38A169, 0x319795, 0x3182CE, 0x5A67D8, 0x805AD5, 0xD53F8C};

    private Files() {
    }

    static void register(StubServer server, final Store store) {
        server.on("GET", "/img/*/**", req -> {
            int[] size = SIZES.containsKey(req.vars.get(0)) ? SIZES.get(req.vars.get(0)) : new int[]{64, 64};
            return new Reply(Reply.OK, "image/png", png(size[0], size[1], COLOURS[Math.abs(req.vars.get(1).hashCode()) % COLOURS.length]));
        });
        server.on("GET", "/pkg/*", req -> {
            String name = req.vars.get(0).replaceAll("\\.(zip|apk)$", "");
            return new Reply(Reply.OK, "application/zip", pack(store, name));
        });
        server.on("POST", "/", req -> {
            byte[] file = req.files.get("file");
            // Qiniu's form upload checks the token's signature and rejects it once the policy's
            // deadline has passed; this stub only checks that the token is one it handed out, and
            // ignores its deadline and scope.
            if (file == null || !store.uploadTokens.contains(req.get("token"))) {
                return Reply.status(401, "a file and an upload token from /v1/qiniu/token needed");
            }
            // Qiniu, given no key, names the file by its hash; this stub makes up a feed/ID.jpg
            // key instead.
            String key = req.get("key").isEmpty() ? "feed/" + store.newId() + ".jpg" : req.get("key");
            store.uploads.put(key, file);
            JsonObject answer = new JsonObject();
            answer.addProperty("key", key);
            // Qiniu answers with its own SHA-1-based etag in URL-safe Base64 as the hash; this
            // stub gives a hex MD5 of the file.
            answer.addProperty("hash", md5(file));
            return Reply.json(Reply.OK, answer);
        });
        server.on("GET", "/upload/**", req -> {
            byte[] file = store.uploads.get(req.vars.get(0));
            return file == null ? Reply.status(404, "no upload") : new Reply(Reply.OK, "image/jpeg", file);
        });
        page(server, "/anim/protocol.html", "User agreement", "The terms of use of the comic app.");
        page(server, "/webapp/faq.html", "FAQ", "Questions and answers about reading, coins and accounts.");
        page(server, "/webapp/total_list_new.html", "Week rank", "This week's most read topics.");
        page(server, "/comics/comment/reporton/*/*", "Report a comment", "Tell us what is wrong with this comment.");
        page(server, "/comics/feed/reporton", "Report a feed", "Tell us what is wrong with this feed.");
        page(server, "/comics/review/reporton", "Report a review", "Tell us what is wrong with this review.");
        page(server, "/v1/shop/home", "Mall", "The comic app's shop.");
        page(server, "/comics/*", "A chapter", "The web page of a chapter, as the app shares it.");
        page(server, "/feeds/*", "A feed", "The web page of a feed, as the app shares it.");
        page(server, "/gamecenter/game_list.html", "Game centre", "The games that the comic app offers.");
    }

    private static void page(StubServer server, String path, final String title, final String text) {
        server.on("GET", path, req -> Reply.html(title, text + " (page " + req.path + " of the stand-in server)"));
    }

    /** The package's zip; built once, with fixed entry times, so that its MD5 stays the same. */
    static byte[] pack(Store store, String name) throws IOException {
        if (!store.packages.containsKey(name)) {
            Map<String, byte[]> entries = new TreeMap<>();
            File[] files = new File(store.dataDir, "packages/" + name).listFiles();
            for (File f : files == null ? new File[0] : files) {
                entries.put(f.getName(), java.nio.file.Files.readAllBytes(f.toPath()));
            }
            JsonObject images = store.section("packages").getAsJsonObject(name);
            for (Map.Entry<String, JsonElement> image : images == null ? new JsonObject().entrySet() : images.entrySet()) {
                JsonArray spec = image.getValue().getAsJsonArray();
                entries.put(image.getKey(), png(spec.get(0).getAsInt(), spec.get(1).getAsInt(), Integer.parseInt(spec.get(2).getAsString(), 16)));
            }
            JsonObject config = new JsonObject();
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                config.addProperty(entry.getKey(), md5(entry.getValue()));
            }
            entries.put("config.json", config.toString().getBytes(StandardCharsets.UTF_8));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                ZipEntry zipEntry = new ZipEntry(entry.getKey());
                zipEntry.setTime(0);
                zip.putNextEntry(zipEntry);
                zip.write(entry.getValue());
                zip.closeEntry();
            }
            zip.close();
            store.packages.put(name, bytes.toByteArray());
        }
        return store.packages.get(name);
    }

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A w x h PNG of one RGB colour: signature, IHDR, one IDAT of unfiltered rows, IEND. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        byte[] row = new byte[1 + 3 * w];
        for (int x = 0; x < w; x++) {
            row[1 + 3 * x] = (byte) (rgb >> 16);
            row[2 + 3 * x] = (byte) (rgb >> 8);
            row[3 + 3 * x] = (byte) rgb;
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream deflate = new DeflaterOutputStream(pixels);
        for (int y = 0; y < h; y++) {
            deflate.write(row);
        }
        deflate.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", new byte[]{(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        int n = data.length;
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
