// Stand-in for the app's own servers, which can't be had here: the main API (APIInterface), the pay API
// (PayInterface), the CDN report (CDNTrackInterface), the web pages, the game centre page, the analytics receiver of
// the Sensors SDK, the image and package downloads, and the Qiniu upload of feed images. One in-process HTTP server
// on 127.0.0.1 answers every path of every host on one port; its state is seeded from stubs/server/data/seed.json.
package com.cyvetec.stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Started by the tests and by the start runner: {@link #start()} binds a free port (the same one after a stop) and
 * answers with the base URL that the app's server setting takes; {@link #stop()} ends it. Each start begins from the
 * seed again.
 */
public final class StubServer {

    interface Handler {
        Reply handle(Req req) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = pattern.substring(1).split("/", -1);
            this.handler = handler;
        }

        /** "*" matches one segment, a last "**" the rest of the path; answers what they matched, or null. */
        List<String> match(Req req) {
            if (!method.equals("*") && !method.equals(req.method)) {
                return null;
            }
            String[] parts = req.path.substring(1).split("/", -1);
            List<String> vars = new ArrayList<>();
            for (int i = 0; i < segments.length; i++) {
                if (segments[i].equals("**")) {
                    StringBuilder rest = new StringBuilder();
                    for (int j = i; j < parts.length; j++) {
                        rest.append(j > i ? "/" : "").append(parts[j]);
                    }
                    vars.add(rest.toString());
                    return vars;
                }
                if (i >= parts.length || !(segments[i].equals("*") || segments[i].equals(parts[i]))) {
                    return null;
                }
                if (segments[i].equals("*")) {
                    vars.add(parts[i]);
                }
            }
            return parts.length == segments.length ? vars : null;
        }

        int literals() {
            int count = 0;
            for (String segment : segments) {
                count += segment.startsWith("*") ? 0 : 1;
            }
            return count;
        }
    }

    private static StubServer running;
    /** The port of the first start, bound again by later ones: the REST clients keep the URL they were made with. */
    private static int port;

    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "stubserver");
        thread.setDaemon(true);
        return thread;
    });
    final Store store;

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        port = http.getAddress().getPort();
        store = new Store("http://127.0.0.1:" + http.getAddress().getPort());
        Accounts.register(this, store);
        Pay.register(this, store);
        Content.register(this, store);
        Search.register(this, store);
        Community.register(this, store);
        Feeds.register(this, store);
        Settings.register(this, store);
        Tracking.register(this, store);
        Files.register(this, store);
        http.createContext("/", this::serve);
        http.setExecutor(executor);
        http.start();
    }

    /** Starts the server unless it runs already, and answers its base URL, "http://127.0.0.1:PORT". */
    public static synchronized String start() {
        if (running == null) {
            try {
                running = new StubServer();
            } catch (IOException e) {
                throw new IllegalStateException("stub server did not start", e);
            }
            log("listening on " + running.store.base);
        }
        return running.store.base;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.executor.shutdownNow();
            running = null;
        }
    }

    void on(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    /** A route for the signed-in: without a valid session it answers Accounts.refused (402, or 401 for the device limit). */
    void onSigned(String method, String pattern, Handler handler) {
        on(method, pattern, req -> req.account == null ? Accounts.refused(store, req) : handler.handle(req));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Req req = new Req(exchange);
            reply = null;
            Route best = null;
            for (Route route : routes) {
                List<String> vars = route.match(req);
                // Where paths of several hosts meet on this one port, the route with more literal segments wins.
                if (vars != null && (best == null || route.literals() > best.literals())) {
                    best = route;
                    req.vars.clear();
                    req.vars.addAll(vars);
                }
            }
            if (best != null) {
                synchronized (store) {
                    req.account = store.session(req.cookies.get("session"));
                    reply = best.handler.handle(req);
                    Tracking.serverSide(store, req);
                }
            }
            if (reply == null) {
                reply = Reply.status(404, "no such path: " + req.path);
            }
        } catch (Exception e) {
            log("failed: " + exchange.getRequestURI() + " " + e);
            reply = Reply.status(500, String.valueOf(e));
        }
        for (String[] header : reply.headers) {
            exchange.getResponseHeaders().add(header[0], header[1]);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(reply.body);
            out.close();
        }
        exchange.close();
    }

    static void log(String line) {
        System.out.println("[stubserver] " + line);
    }

    private static Store store() {
        if (running == null) {
            throw new IllegalStateException("stub server not started");
        }
        return running.store;
    }

    // ---- Hooks for tests alone ----

    /** The SMS code last issued for the phone (the server prints it too), or null. */
    public static String smsCode(String phone) {
        synchronized (store()) {
            return store().smsCodes.get(phone);
        }
    }

    /** Marks a recharge order paid, as a pay platform's notice would: the account gets its coins. Tests only. */
    public static boolean markOrderPaid(String orderId) {
        synchronized (store()) {
            return Pay.markPaid(store(), orderId);
        }
    }

    /** A chapter comes out now: its created_at becomes the current time, in seconds as the app reads it. Tests only. */
    public static void publishNow(long comicId) {
        synchronized (store()) {
            store().comics.get(comicId).addProperty("created_at", System.currentTimeMillis() / 1000);
        }
    }

    /** A hybrid package of this version comes out: the hybrid resource answer gives it. Tests only. */
    public static void publishHybrid(int version) {
        synchronized (store()) {
            store().section("hybrid").addProperty("version", version);
        }
    }

    /**
     * The analytics that arrived, oldest first: Sensors uploads, the CDN report, the tracking payloads that API
     * calls carried (with "server_path"), and the server-side events (ad, banner, distribution, activation, feedback).
     */
    public static List<JsonObject> analyticsEvents() {
        synchronized (store()) {
            return new ArrayList<>(store().events);
        }
    }
}
