/*
 * An OkHttp interceptor that times every call, hands the timing, an error type and a CDN tracking
 * model to a Profiler, and, depending on the Level, writes request and response lines, headers and
 * bodies through a Logger. intercept reads the level once. At NONE it only times the call; at
 * other levels it logs the request before passing it down the chain and logs the response
 * afterwards. The error type sent to the profiler is the HTTP status when a response arrives, a
 * timeout code when the failure text names SocketTimeoutException, and the no-error code
 * otherwise. isPlainText and isEncoded decide whether a body is printed or only summarised.
 */
package com.cyvetec.comic.network;

import android.text.TextUtils;

import com.cyvetec.comic.business.tracker.bean.CDNTrackModel;
import com.cyvetec.comic.manager.CDNTrackManager;
import com.cyvetec.comic.util.RetrofitErrorUtil;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.concurrent.TimeUnit;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;
import okhttp3.internal.platform.Platform;

import okio.Buffer;
import okio.BufferedSource;

public final class HttpLoggingInterceptor implements Interceptor {
    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
    private final HttpLoggingInterceptor.Logger logger;
    private final Profiler profiler;
    /**
     * Read once per call in intercept. It starts as NONE, so a new interceptor only times calls
     * and reports them to the profiler until setLevel is called.
     */
    private volatile HttpLoggingInterceptor.Level level;

    /**
     * Defaults to the Platform-backed logger and to a profiler that ignores every report.
     */
    public HttpLoggingInterceptor() {
        this(HttpLoggingInterceptor.Logger.DEFAULT, Profiler.NO_OP);
    }

    public HttpLoggingInterceptor(Profiler profiler) {
        this(HttpLoggingInterceptor.Logger.DEFAULT, profiler);
    }

    public HttpLoggingInterceptor(HttpLoggingInterceptor.Logger logger, Profiler profiler) {
        this.level = HttpLoggingInterceptor.Level.NONE;
        this.logger = logger;
        this.profiler = profiler;
    }

    /**
     * Returns this so calls can be chained. Null is rejected rather than treated as NONE.
     */
    public HttpLoggingInterceptor setLevel(HttpLoggingInterceptor.Level level) {
        if (level == null) {
            throw new NullPointerException("level == null. Use Level.NONE instead.");
        } else {
            this.level = level;
            return this;
        }
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // Copies the volatile field once, so a concurrent setLevel cannot switch levels partway
        // through one call.
        HttpLoggingInterceptor.Level level = this.level;
        Request request = chain.request();
        int httpCode;
        int errorType;
        // At NONE nothing is logged, but the call is still timed and reported to the profiler just
        // as in the logging branch.
        if (level == HttpLoggingInterceptor.Level.NONE) {
            // Stays the no-error code if proceed throws anything other than a socket timeout.
            errorType = RetrofitErrorUtil.IERROR_TYPE.ERROR_NONE.code;
            long startNs = System.nanoTime();
            Response response = null;
            try {
                response = chain.proceed(request);
                httpCode = response.code();
                // a finished request reports its HTTP status code instead of an error type
                errorType = httpCode;
            } catch (Exception e) {
                // Classifies the failure by the exception's string form rather than by its type.
                if (!TextUtils.isEmpty(e.toString()) && e.toString().contains("SocketTimeoutException")) {
                    errorType = RetrofitErrorUtil.IERROR_TYPE.ERROR_TIMEOUT.code;
                }

                // Rethrows so the caller sees the original failure. The finally block still
                // reports it.
                throw e;
            } finally {
                // Runs on success and on failure alike. On failure, response is still null when it
                // is handed to buildTrackModel.
                long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
                CDNTrackModel model = CDNTrackManager.getInstance().buildTrackModel(request, response, chain, tookMs, errorType);
                this.profiler.onRequestFinished(tookMs, errorType, model);
            }

            return response;
        } else {
            boolean logBody = level == HttpLoggingInterceptor.Level.BODY;
            boolean logHeaders = logBody || level == HttpLoggingInterceptor.Level.HEADERS;
            RequestBody requestBody = request.body();
            boolean hasRequestBody = requestBody != null;
            Connection connection = chain.connection();
            // When the chain has no connection, HTTP/1.1 is printed as the protocol.
            Protocol protocol = connection != null ? connection.protocol() : Protocol.HTTP_1_1;
            String requestStartMessage = "--> " + request.method() + ' ' + request.url() + ' ' + protocol;
            // Only at BASIC does the size go on the start line: a 42-byte POST logs "--> POST
            // <url> http/1.1 (42-byte body)". An unknown length shows as -1.
            if (!logHeaders && hasRequestBody) {
                requestStartMessage = requestStartMessage + " (" + requestBody.contentLength() + "-byte body)";
            }

            this.logger.log(requestStartMessage);
            // HEADERS and BODY print the body's own Content-Type and Content-Length first, because
            // those come from the RequestBody rather than from the request headers.
            if (logHeaders) {
                if (hasRequestBody) {
                    if (requestBody.contentType() != null) {
                        this.logger.log("Content-Type: " + requestBody.contentType());
                    }

                    if (requestBody.contentLength() != -1L) {
                        this.logger.log("Content-Length: " + requestBody.contentLength());
                    }
                }

                Headers requestHeaders = request.headers();
                int count = requestHeaders.size();

                for (int i = 0; i < count; ++i) {
                    String name = requestHeaders.name(i);
                    // These two are skipped here because they were already printed from the body.
                    // The comparison ignores case.
                    if (!"Content-Type".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(name)) {
                        this.logger.log(name + ": " + requestHeaders.value(i));
                    }
                }

                if (logBody && hasRequestBody) {
                    // Compressed or otherwise encoded bodies are not printed; only the end marker
                    // is logged.
                    if (this.isEncoded(request.headers())) {
                        this.logger.log("--> END " + request.method() + " (encoded body omitted)");
                    } else {
                        // The body is written into a local buffer for logging only, and the
                        // request itself is passed on unchanged.
                        Buffer buffer = new Buffer();
                        requestBody.writeTo(buffer);
                        Charset charset = UTF8_CHARSET;
                        MediaType contentType = requestBody.contentType();
                        if (contentType != null) {
                            // Uses the charset from the content type, and falls back to UTF-8 when
                            // it names none.
                            charset = contentType.charset(UTF8_CHARSET);
                        }

                        this.logger.log("");
                        // Bodies whose first bytes look binary are summarised by length instead of
                        // being printed.
                        if (isPlainText(buffer)) {
                            this.logger.log(buffer.readString(charset));
                            this.logger.log("--> END " + request.method() + " (" + requestBody.contentLength() + "-byte body)");
                        } else {
                            this.logger.log("--> END " + request.method() + " (binary " + requestBody.contentLength() + "-byte body omitted)");
                        }
                    }
                } else {
                    this.logger.log("--> END " + request.method());
                }
            }

            // Timing starts after the request has been logged, so time spent logging the request
            // is not counted.
            long startNs = System.nanoTime();

            // When proceed throws, the failure line below prints this initial value of httpCode.
            httpCode = 200;
            Response response = null;
            errorType = RetrofitErrorUtil.IERROR_TYPE.ERROR_NONE.code;
            try {
                response = chain.proceed(request);
                httpCode = response.code();
                // a finished request reports its HTTP status code instead of an error type
                errorType = httpCode;
            } catch (Exception e) {
                this.logger.log("<-- HTTP httpCode : " + httpCode + " FAILED: " + e);
                if (!TextUtils.isEmpty(e.toString()) && e.toString().contains("SocketTimeoutException")) {
                    errorType = RetrofitErrorUtil.IERROR_TYPE.ERROR_TIMEOUT.code;
                }
                throw e;
            } finally {
                long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
                CDNTrackModel model = CDNTrackManager.getInstance().buildTrackModel(request, response, chain, tookMs, errorType);
                this.profiler.onRequestFinished(tookMs, errorType, model);
            }
            // Measured again after the profiler callback. The logged time can therefore exceed the
            // reported one by the time spent in buildTrackModel and onRequestFinished.
            long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

            // response is non-null here: every failure path above rethrew.
            ResponseBody responseBody = response.body();
            long contentLength = responseBody.contentLength();
            // contentLength is -1 when the length is unknown, which gives "unknown-length".
            String bodySize = contentLength != -1L ? contentLength + "-byte" : "unknown-length";
            // At BASIC, a 200 OK that took 35 ms with a 512-byte body logs "<-- 200 OK <url>
            // (35ms, 512-byte body)". At HEADERS and BODY the size part is left off.
            this.logger.log("<-- " + response.code() + ' ' + response.message() + ' ' + response.request().url() + " (" + tookMs + "ms" + (!logHeaders ? ", " + bodySize + " body" : "") + ')');
            if (logHeaders) {
                Headers headers = response.headers();
                int i = 0;

                for (int count = headers.size(); i < count; ++i) {
                    this.logger.log(headers.name(i) + ": " + headers.value(i));
                }

                // hasBody is false for responses that carry no body by definition, such as replies
                // to HEAD or 204 and 304 statuses, so those only get the end marker.
                if (logBody && HttpHeaders.hasBody(response)) {
                    if (this.isEncoded(response.headers())) {
                        this.logger.log("<-- END HTTP (encoded body omitted)");
                    } else {
                        BufferedSource source = responseBody.source();
                        // Buffers the entire body inside the source. Reading from a clone of that
                        // buffer below leaves the bytes in place, so the caller still receives the
                        // full body.
                        source.request(Long.MAX_VALUE);
                        Buffer buffer = source.buffer();
                        Charset charset = UTF8_CHARSET;
                        MediaType contentType = responseBody.contentType();
                        if (contentType != null) {
                            try {
                                charset = contentType.charset(UTF8_CHARSET);
                            } catch (UnsupportedCharsetException e) {
                                this.logger.log("");
                                this.logger.log("Couldn't decode the response body; charset is likely malformed.");
                                this.logger.log("<-- END HTTP");
                                return response;
                            }
                        }

                        // Binary bodies are reported by their buffered size only.
                        if (!isPlainText(buffer)) {
                            this.logger.log("");
                            this.logger.log("<-- END HTTP (binary " + buffer.size() + "-byte body omitted)");
                            return response;
                        }

                        // A declared length of zero skips the blank line and the body text. An
                        // unknown length (-1) still prints.
                        if (contentLength != 0L) {
                            this.logger.log("");
                            this.logger.log(buffer.clone().readString(charset));
                        }

                        this.logger.log("<-- END HTTP (" + buffer.size() + "-byte body)");
                    }
                } else {
                    this.logger.log("<-- END HTTP");
                }
            }

            return response;
        }
    }


    /**
     * Sniffs at most the first 64 bytes and 16 code points. Any ISO control character other than
     * whitespace (tab, newline) counts as binary. An empty buffer counts as text. A 200-byte body
     * is judged by its first 64 bytes.
     */
    static boolean isPlainText(Buffer buffer) throws EOFException {
        try {
            Buffer prefix = new Buffer();
            // Copies at most 64 bytes into a separate buffer, so the original buffer's read
            // position does not move.
            buffer.copyTo(prefix, 0L, buffer.size() < 64L ? buffer.size() : 64L);

            for (int i = 0; i < 16; ++i) {
                if (prefix.exhausted()) {
                    break;
                }

                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }

            return true;
        } catch (EOFException e) {
            return false;
        }
    }

    /**
     * A missing Content-Encoding header, or the value identity in any case, means the body is
     * plain. Anything else, such as gzip, counts as encoded.
     */
    private boolean isEncoded(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }

    /**
     * NONE only times and reports. BASIC adds one start line and one result line. HEADERS adds all
     * headers and the end markers. BODY also prints text bodies.
     */
    public static enum Level {
        NONE,
        BASIC,
        HEADERS,
        BODY
    }

    public static interface Logger {
        void log(String message);

        /**
         * Writes each message through OkHttp's Platform logger, with no throwable attached.
         */
        HttpLoggingInterceptor.Logger DEFAULT = new
                HttpLoggingInterceptor.Logger() {
                    public void log(String message) {
                        Platform.get().log(4, message, (Throwable)null);
                    }
                };
    }

    /**
     * Receives one report per call from the finally blocks in intercept, at every level, carrying
     * the elapsed milliseconds, the error type and the model built by CDNTrackManager.
     */
    public interface Profiler {
        HttpLoggingInterceptor.Profiler NO_OP =
                new HttpLoggingInterceptor.Profiler() {
                    public void onRequestFinished(long tookMs, int errorType, CDNTrackModel model) {
                    }
                };

        void onRequestFinished(long tookMs, int errorType, CDNTrackModel model);
    }
}
