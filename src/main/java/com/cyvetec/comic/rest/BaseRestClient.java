/*
 * Builds the shared Retrofit stack for its subclasses. A subclass picks a base URL, passes it
 * through server() and calls createRetrofit, which wires a fresh OkHttp client and Gson. On each
 * request, KKRequestInterceptor first adds identity and device headers, CookieInterceptor then
 * stores any returned cookies, and the innermost logger times the call and feeds the network and
 * CDN statistics. Gson decodes each response through ItemTypeAdapterFactory, which unwraps the
 * server's code/data envelope before the target type is filled.
 */
package com.cyvetec.comic.rest;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.account.manager.CookieMgr;
import com.cyvetec.comic.business.ads.AdvertisementManager;
import com.cyvetec.comic.business.tracker.NetAcceleratorTracker;
import com.cyvetec.comic.business.tracker.bean.CDNTrackModel;
import com.cyvetec.comic.manager.CDNTrackManager;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.manager.ImageQualityManager;
import com.cyvetec.comic.manager.NetAcceleratorManager;
import com.cyvetec.comic.network.HttpLoggingInterceptor;
import com.cyvetec.comic.util.GsonUtil;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.OkHttp3Instrumentation;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@Instrumented
public abstract class BaseRestClient {
    /**
     * Static, so it holds whichever base URL a subclass constructor assigned most recently.
     */
    public static String baseUrl;

    /**
     * The server setting: a scheme and host (for example "http://127.0.0.1:8080") in this system
     * property replace those of every URL the app talks to; without it the app's own hosts stay.
     */
    public static final String SERVER_PROPERTY = "comic.server";

    BaseRestClient() {}

    /**
     * The url with its scheme and host replaced by the server setting, or the url unchanged when
     * the setting is absent. A null url gives the setting's root ("http://host:port/"), or null.
     */
    public static String server(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        server = server.replaceAll("/+$", "");
        int pathStart = url == null ? -1 : url.indexOf('/', url.indexOf("//") + 2);
        return server + (pathStart < 0 ? "/" : url.substring(pathStart));
    }

    /**
     * Each call builds a new client and Gson, so every subclass instance gets its own interceptor
     * chain.
     */
    protected Retrofit createRetrofit(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(createHttpClient())
                .addConverterFactory(
                        GsonConverterFactory.create(createGson())).build();
    }

    private Gson createGson() {
        return new GsonBuilder()
                .registerTypeAdapterFactory(new ItemTypeAdapterFactory())
                .addSerializationExclusionStrategy(new GsonUtil.SerializationExclusion())
                .create();
    }

    /**
     * Interceptors run in the order added, so headers are in place before the other two see the
     * request. The logger is innermost, so it sees the response before CookieInterceptor does.
     * Connects time out after 15 s and reads after 20 s, and bodies are logged only when
     * LogUtil.DEBUG is set.
     */
    private OkHttpClient createHttpClient() {
        return OkHttp3Instrumentation.newOkHttpClientBuilder()
                .connectTimeout(15000L, TimeUnit.MILLISECONDS)
                .readTimeout(20000L, TimeUnit.MILLISECONDS)
                .addInterceptor(new KKRequestInterceptor())
                .addInterceptor(new CookieInterceptor()) // cookie handler
                .addInterceptor(new HttpLoggingInterceptor(new HttpLoggingInterceptor.Profiler() {
                    @Override
                    public void onRequestFinished(long durationMillis, int errorType, CDNTrackModel networkModel) {
                        // Every finished request adds its duration to both accelerator statistics.
                        // The CDN model is queued as pending only when the grade computed from
                        // errorType and duration passes shouldTrack.
                        LogUtil.log("Restrofit: afterCall " + durationMillis + " errorType : " + errorType);
                        //网络加速统计
                        NetAcceleratorManager.getInstance().addRequestDuration(durationMillis);
                        NetAcceleratorTracker.getInstance().recordDuration(durationMillis);

                        if (CDNTrackManager.getInstance().shouldTrack(
                                CDNTrackManager.getInstance().getNetworkGrade(errorType, durationMillis), networkModel))
                            CDNTrackManager.getInstance().setPendingModel(networkModel);

                    }
                }).setLevel(LogUtil.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE))
                .build();
    }

    /**
     * A null value becomes an empty text/plain body, so the part is still sent rather than
     * failing.
     */
    public RequestBody toRequestBody(String value) {
        return RequestBody.create(
                okhttp3.MediaType.parse("text/plain"),
                value == null ? "" : value
        );
    }

    /**
     * Gson consults this factory for every type, so it also runs on nested values: any JSON object
     * with a "code" member, at any depth, is rewritten before it is decoded.
     */
    private class ItemTypeAdapterFactory implements TypeAdapterFactory {
        public <T> TypeAdapter<T> create(Gson gson, final TypeToken<T> type) {
            // The delegate is the adapter Gson would pick without this factory, which keeps reads
            // from recursing back into it.
            final TypeAdapter<T> delegateAdapter = gson.getDelegateAdapter(this, type);
            final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);

            TypeAdapter<T> r = new TypeAdapter<T>() {
                public void write(JsonWriter out, T value) throws IOException {
                    delegateAdapter.write(out, value);
                }

                public T read(JsonReader in) throws IOException {
                    JsonElement jsonElement = elementAdapter.read(in);

                    JsonObject jsonObject = null;
                    if (jsonElement.isJsonObject()) {
                        JsonObject json = jsonElement.getAsJsonObject();

                        // With the success code and an object as data, e.g.
                        // {"code":C,"data":{"id":1}} where C is ERROR_NONE's code, the delegate
                        // gets {"id":1,"internalCode":C}. Any other code, or data that is missing
                        // or not an object, yields just {"internalCode":code}, so the other fields
                        // keep their defaults. A code that isn't a number makes getAsInt throw.
                        if (json.has("code")) {
                            if (json.get("code").getAsInt() == RetrofitErrorUtil.IERROR_TYPE.ERROR_NONE.code && json.has("data")
                                    && json.get("data").isJsonObject()) {
                                jsonObject = json.getAsJsonObject("data");
                                jsonObject.add("internalCode", json.get("code"));
                            } else {
                                jsonObject = new JsonObject();
                                jsonObject.add("internalCode", json.get("code"));
                            }
                        }
                    }

                    // Arrays, primitives and objects without "code" are decoded unchanged.
                    return delegateAdapter.fromJsonTree(jsonObject != null ? jsonObject : jsonElement);
                }
            };
            // nullSafe reads JSON null as null and writes a null value as null without calling the
            // delegate.
            return r.nullSafe();
        }
    }

    private class KKRequestInterceptor implements Interceptor {
        KKRequestInterceptor() {}

        @Override
        public Response intercept(Chain chain) throws IOException {
            Client.ensureIdentity();
            Request originalRequest = chain.request();

            // inject headers
            Request.Builder requestBuilder = originalRequest.newBuilder();
            // The Cookie header is sent only while a current cookie exists, and its value is built
            // for this request's host.
            if (!TextUtils.isEmpty(CookieMgr.getInstance().getCurrentCookie())) {
                requestBuilder.header("Cookie",
                        CookieMgr.getInstance().buildDomainCookie(originalRequest.url().url().getHost()));
            }

            // header() replaces any value the call already set, and empty values are skipped
            // rather than sent blank.
            if (!TextUtils.isEmpty(Client.distinctId))
                requestBuilder.header("X-Device", Client.distinctId);

            if (!TextUtils.isEmpty(Client.userAgent))
                requestBuilder.header("User-Agent", Client.userAgent);

            if (!TextUtils.isEmpty(Client.hashedDeviceId))
                requestBuilder.header("Muid", Client.hashedDeviceId);

            if (KKMHApp.getInstance() != null)
                requestBuilder.header("Package-Id", KKMHApp.getInstance().getPackageName());

            // Lower-Flow is always sent, as Yes or No. App-Info uses addHeader, so it is appended
            // beside any App-Info the call already carries.
            requestBuilder.header("Lower-Flow", ImageQualityManager.getInstance().isLowTraffic() ? "Yes" : "No");
            requestBuilder.addHeader("App-Info", AdvertisementManager.getAdvParams());

            return chain.proceed(requestBuilder.build());
        }
    }
}
