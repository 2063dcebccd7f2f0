// Part of the stand-in for the app's own servers (see StubServer): one HTTP answer.
package com.cyvetec.stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * An answer: status, content type, bytes and extra headers. API answers use the envelope that the app's
 * BaseRestClient unwraps: {"code":200,"message":..,"data":{..}}, or {"code":<internal code>,"message":..} when a
 * request breaks a rule.
 */
final class Reply {
    /** RetrofitErrorUtil.IERROR_TYPE.ERROR_NONE: the HTTP status and the envelope code of an accepted request. */
    static final int OK = 200;

    final int status;
    final String type;
    final byte[] body;
    final List<String[]> headers = new ArrayList<>();

    Reply(int status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.body = body;
    }

    static Reply ok() {
        return ok(new JsonObject());
    }

    static Reply ok(JsonObject data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", OK);
        envelope.addProperty("message", "OK");
        envelope.add("data", data);
        return json(OK, envelope);
    }

    /** A rule the request broke, told by its internal code inside an HTTP 200 answer. */
    static Reply fail(int code, String message) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("message", message);
        return json(OK, envelope);
    }

    /** An HTTP-level refusal (e.g. 402 session expired, 404 not found) with the same code in its envelope. */
    static Reply status(int status, String message) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", status);
        envelope.addProperty("message", message);
        return json(status, envelope);
    }

    static Reply json(int status, JsonObject json) {
        return new Reply(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    static Reply html(String title, String text) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
        return new Reply(OK, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    Reply header(String name, String value) {
        headers.add(new String[]{name, value});
        return this;
    }
}
