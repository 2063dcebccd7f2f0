/*
 * Checks the app's start-up work under Robolectric against the stub server: the client identity
 * and User-Agent, the stored migration version, the activation report, remote config, crash-log
 * upload, the unread poll with its local push, and the CDN report. The test drives each step by
 * hand in a fixed sequence, and every step shares one application and one server state. Two public
 * helpers do the waiting: waitFor polls a condition while moving the main looper on, and call
 * turns a callback-style request into a returned Response. signIn builds on call to make and log
 * in a fresh phone account.
 */
package com.cyvetec.comic;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.business.unread.UnReadManager;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.manager.CrashHandleManager;
import com.cyvetec.comic.manager.KKConfigManager;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
import com.cyvetec.comic.rest.model.SignUserInfo;
import com.cyvetec.comic.service.CDNTrackService;
import com.cyvetec.comic.service.LocalPushService;
import com.cyvetec.comic.service.PollingService;
import com.cyvetec.comic.storage.DefaultSharePrefUtil;
import com.cyvetec.comic.storage.PreferencesStorageUtil;
import com.cyvetec.comic.util.FileUtil;
import com.cyvetec.stubserver.StubServer;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J6: the start-up work of KKMHApp.onCreate and of the services and managers it and the first screens start.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupWorkJobTest {

    /**
     * Runs once before the tests; TestServer.start returns the stub's base URL and stores it under
     * BaseRestClient.SERVER_PROPERTY.
     */
    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    /**
     * Checks done roughly every 20 ms for up to 20 s of real time. The closing assertTrue checks
     * once more, so a condition met on the last round still passes, and a timeout fails under the
     * given label.
     */
    public static void waitFor(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call() && System.currentTimeMillis() < end) {
            // the main looper's clock moves on too, for what is posted with a delay
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Real sleep gives background threads, such as the network, time to progress between
            // looper steps.
            Thread.sleep(20);
        }
        assertTrue(what, done.call());
    }

    /**
     * The Consumer receives a Callback that stores either the Response or the Throwable. waitFor
     * then waits for it, and a failure becomes an AssertionError carrying the cause. An HTTP error
     * status still arrives through onResponse in Retrofit, so it comes back as a Response.
     */
    public static <T> Response<T> call(final java.util.function.Consumer<Callback<T>> request) throws Exception {
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals; the slot holds a Response or a Throwable.
        final Object[] answer = new Object[1];
        request.accept(new Callback<T>() {
            public void onResponse(Call<T> call, Response<T> response) {
                answer[0] = response;
            }

            public void onFailure(Call<T> call, Throwable t) {
                answer[0] = t;
            }
        });
        waitFor("answer", () -> answer[0] != null);
        if (answer[0] instanceof Throwable) {
            throw new AssertionError("call failed", (Throwable) answer[0]);
        }
        // Only a Response can be left here, since the Throwable case has already thrown.
        @SuppressWarnings("unchecked") Response<T> response = (Response<T>) answer[0];
        return response;
    }

    /** Signs a new phone account up and in, as LoginActivity does. */
    public static SignUserInfo signIn(final String phone) throws Exception {
        // sendCode makes the stub hold an SMS code for the phone, which StubServer.smsCode reads
        // for the sign-up. Sign-up and sign-in share one password, and the first two answers are
        // checked only for arriving.
        call((Callback<EmptyDataResponse> c) -> APIRestClient.getInstance().sendCode(phone, "signup", c));
        call((Callback<EmptyDataResponse> c) -> APIRestClient.getInstance().phoneSignup(phone, StubServer.smsCode(phone), "secret-6", c));
        // The type witness fixes T so that body() yields SignUserInfo; a null body fails the
        // assertNotNull.
        SignUserInfo info = StartupWorkJobTest.<SignUserInfo>call(c -> APIRestClient.getInstance().phoneSignin(null, phone, "secret-6", c)).body();
        assertNotNull(info);
        KKAccountManager.getInstance().onLogin(KKMHApp.getInstance(), info);
        return info;
    }

    /**
     * Scans every analytics event the stub recorded for an "activate" event whose
     * properties.device_id equals Client.hashedDeviceId. Events without an "event" key are
     * skipped.
     */
    private static boolean activationArrived() {
        for (JsonObject event : StubServer.analyticsEvents()) {
            if (event.has("event") && "activate".equals(event.get("event").getAsString())
                    && Client.hashedDeviceId.equals(event.getAsJsonObject("properties").get("device_id").getAsString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void appStartIdentifiesReportsMigratesAndRunsTheBackgroundServices() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        // identity and User-Agent, read by every request
        assertTrue(Client.userAgent, Client.userAgent.startsWith("Cyvetec/" + Client.versionName + "/" + Client.versionCode + "(Android;"));
        assertTrue(Client.distinctId.startsWith("A:"));
        // migration on upgrade stored the version it migrated to
        assertEquals(Client.versionCode, DefaultSharePrefUtil.getInt("app_version"));
        // activation report reached the server, and the flag is cleared
        waitFor("activation", () -> activationArrived() && !DefaultSharePrefUtil.getBoolean("key_need_activate", true));

        // remote config (LaunchActivity) and server switches (MainActivity)
        Client.fetchRemoteConfig();
        // Both fetches start back to back and are awaited together: a polling interval of 60000 ms
        // and a CDN interval of "600".
        KKConfigManager.getInstance().fetchConfigs(app);
        waitFor("config", () -> PreferencesStorageUtil.getPollingInterval(app) == 60000L
                && "600".equals(KKConfigManager.getInstance().getConfig(KKConfigManager.ConfigType.CDN_TRACK_INTERVAL_TIME)));

        // crash log capture is uploaded at the next start
        signIn("13900000601");
        // External storage is marked mounted before the crash folder under FileUtil.ROOT_PATH is
        // written and the upload runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(FileUtil.ROOT_PATH + "/crash");
        dir.mkdirs();
        final File log = new File(dir, "crash-test.log");
        try (FileOutputStream out = new FileOutputStream(log)) {
            out.write("java.lang.IllegalStateException: test".getBytes());
        }
        CrashHandleManager.getInstance().uploadCrashLogs();
        // The log file's deletion is the sign that the upload finished.
        waitFor("crash log uploaded", () -> !log.exists());

        // a followed topic's chapters arrive through the unread poll, and the local push tells of them
        call((Callback<EmptyDataResponse> c) -> APIRestClient.getInstance().addFavTopic(1, null, c));
        // The poll id is reset to 0 and the subscription count cleared, so the wait below can pass
        // only after a fresh poll raises both.
        UnReadManager.getInstance().setPollId(0);
        UnReadManager.getInstance().clearUnRead(UnReadManager.Type.SUBSCRIBE_COMIC);
        // The service is driven by hand: create, then startCommand with flags 0 and start id 1.
        // The later services use ids 2 and 3.
        Robolectric.buildService(PollingService.class, new Intent(app, PollingService.class)).create().startCommand(0, 1);
        waitFor("poll", () -> UnReadManager.getInstance().getPollId() > 0 && UnReadManager.getInstance().getSubscribeComicCount() > 0);

        // Runs after the poll so there are unread chapters to tell of; the first notification must
        // carry non-empty content text.
        Robolectric.buildService(LocalPushService.class, new Intent(app, LocalPushService.class)).create().startCommand(0, 2);
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("local push", () -> shadowOf(nm).size() > 0);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertTrue(String.valueOf(shadowOf(notification).getContentText()).length() > 0);

        // the CDN monitor reports a request that the server switches chose to track
        final long since = System.currentTimeMillis();
        Robolectric.buildService(CDNTrackService.class, new Intent(app, CDNTrackService.class)).create().startCommand(0, 3);
        // Returns on the first CDN event timed at or after since, and is true only when its
        // VisitURL host is the loopback address. An earlier match with another host gives false
        // for that round, and waitFor keeps polling.
        waitFor("cdn report", () -> {
            for (JsonObject event : StubServer.analyticsEvents()) {
                if (event.has("event") && "CDNNetworkMonitering".equals(event.get("event").getAsString()) && event.get("time").getAsLong() >= since) {
                    return "127.0.0.1".equals(new java.net.URL(event.getAsJsonObject("properties").get("VisitURL").getAsString()).getHost());
                }
            }
            return false;
        });
    }
}
