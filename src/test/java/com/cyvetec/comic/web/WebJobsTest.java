package com.cyvetec.comic.web;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.webkit.WebView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.TestServer;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.business.game.GameManager;
import com.cyvetec.comic.business.unread.UnReadManager;
import com.cyvetec.comic.distribution.DownloaderService;
import com.cyvetec.comic.hybrid.CommonHybridActivity;
import com.cyvetec.comic.hybrid.HybridResourceManager;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.ui.FeedJobsTest;
import com.cyvetec.comic.ui.TopicJobsTest;
import com.cyvetec.comic.ui.MainActivity;
import com.cyvetec.comic.ui.WebViewActivity;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.FileUtil;
import com.cyvetec.comic.util.ThreadPoolUtils;
import com.cyvetec.comic.storage.DefaultSharePrefUtil;
import com.cyvetec.stubserver.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.time.Duration;

import static com.cyvetec.comic.StartupWorkJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 36 to 39: web pages, hybrid pages and their package, the game centre and game updates, the mall.
 */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {

    @BeforeClass
    public static void startServer() {
        // Runs before any test, so page URLs and REST calls reach the stub server.
        TestServer.start();
    }

    /** The web page that this intent opens, as WebViewActivity loads it. */
    static WebView open(Intent intent) {
        // Fails at once with both class names if the intent targets another activity.
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs the activity's creation, during which it loads its URL into the view looked
        // up below.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        return (WebView) web.findViewById(R.id.webview);
    }

    static Intent nextService(String className) {
        // Takes started services off the queue in order until one of the given class; the ones
        // skipped are dropped, and null comes back once the queue is empty.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(className)) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void webPagesLoadFromTheServerAndAPageDownloadGoesToTheDownloader() throws Exception {
        // A plain Activity hosts the call, so the only started intent is the one openWeekRank
        // makes.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CommonUtil.openWeekRank(host);
        WebView week = open(shadowOf(host).getNextStartedActivity());
        // The week rank page is the web base URL plus its fixed path.
        assertEquals(APIRestClient.webUrl + "webapp/total_list_new.html", shadowOf(week).getLastLoadedUrl());
        // Calling TestServer.start here only reads the server's base URL; the web base URL must
        // point at that server.
        assertTrue(APIRestClient.webUrl, APIRestClient.webUrl.startsWith(TestServer.start()));

        // Fires the page's download callback by hand for an apk on the test server; the download
        // must reach DownloaderService as a started service.
        shadowOf(week).getDownloadListener().onDownloadStart(TestServer.start() + "/pkg/game.apk", "", "", "", 1L);
        assertNotNull("download started", nextService(DownloaderService.class.getName()));
    }

    @Test
    public void mallEntryOfTheMeTabOpensItsHomePage() throws Exception {
        // homeTab(3) gives the main screen showing the tab that holds the mall entry.
        MainActivity main = FeedJobsTest.homeTab(3).get();
        main.findViewById(R.id.profile_mall).performClick();
        WebView mall = open(shadowOf(main).getNextStartedActivity());
        // The mall home is the web base URL plus its shop path.
        assertEquals(APIRestClient.webUrl + "v1/shop/home", shadowOf(mall).getLastLoadedUrl());
    }

    /** The page that the me tab's game centre entry opens, as CommonHybridActivity loads it; the home screen closes. */
    static WebView openGameCentre(ActivityController<MainActivity> controller) {
        MainActivity main = controller.get();
        main.findViewById(R.id.profile_game_center).performClick();
        // The hybrid intent is taken from the main activity's shadow before that activity is
        // destroyed.
        Intent hybrid = shadowOf(main).getNextStartedActivity();
        controller.pause().stop().destroy();
        assertEquals(CommonHybridActivity.class.getName(), hybrid.getComponent().getClassName());
        CommonHybridActivity page = Robolectric.buildActivity(CommonHybridActivity.class, hybrid).setup().get();
        // The hybrid page's WebView has its own id, not the one WebViewActivity uses.
        return (WebView) page.findViewById(R.id.activity_webview);
    }

    /** Waits until the app's background pool is idle: the hybrid syncs of the starts so far have ended. */
    static void awaitBackgroundWork() throws Exception {
        // Reads the private static multiExecutor field by reflection; renaming that field makes
        // this lookup throw NoSuchFieldException.
        Field pool = ThreadPoolUtils.class.getDeclaredField("multiExecutor");
        pool.setAccessible(true);
        ThreadPoolExecutor executor = (ThreadPoolExecutor) pool.get(null);
        // Idle means no running task and an empty queue; a task submitted after this check is not
        // waited for.
        waitFor("the background work", () -> executor.getActiveCount() == 0 && executor.getQueue().isEmpty());
    }

    @Test
    public void gameCentreOpensTheBundledHybridPackageUntilASyncedOneReplacesIt() throws Exception {
        // a new install, while the server's package is older than the one bundled in the app
        awaitBackgroundWork();
        // Deleting the hybrid directory and zeroing the stored version make the app act as a new
        // install for the package.
        FileUtil.deletePath(FileUtil.getDirPath("hybrid"));
        DefaultSharePrefUtil.putLong("key_hybrid_resource_version", 0);
        // The server publishes 11007, older than the bundled 11008, so the first start keeps the
        // bundled package.
        StubServer.publishHybrid(11007);
        ActivityController<MainActivity> first = FeedJobsTest.homeTab(3);
        // Lets this start's sync finish before the game centre reads which package to use.
        awaitBackgroundWork();
        String bundled = shadowOf(openGameCentre(first)).getLastLoadedUrl();
        assertTrue(bundled, bundled.endsWith("/hybrid_11008/gamecenter_game_list.html"));
        assertTrue(bundled, new File(bundled.substring("file://".length())).isFile());

        // a newer package comes out: the next start syncs it, and the pages take it up at once
        StubServer.publishHybrid(11009);
        // With 11009 published this start syncs it; the wait polls the manager's page path rather
        // than the background pool.
        ActivityController<MainActivity> controller = FeedJobsTest.homeTab(3);
        waitFor("synced package in use", () -> HybridResourceManager.getInstance()
                .getLocalPagePath("gamecenter_game_list.html").contains("/hybrid_11009/"));
        WebView webView = openGameCentre(controller);
        String loaded = shadowOf(webView).getLastLoadedUrl();
        // The page must be loaded from the local file of the synced package.
        assertTrue(loaded, loaded.startsWith("file://") && loaded.endsWith("/hybrid_11009/gamecenter_game_list.html"));

        // the page asks the app about itself through the bridge and gets its answer in its callback
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "kkhybrid://sys?callback=onSys&param=%7B%7D"));
        // The param %7B%7D is an empty JSON object, URL-encoded; the answer arrives as a
        // javascript:onSys( call loaded into the same view.
        waitFor("bridge answer", () -> shadowOf(webView).getLastLoadedUrl().startsWith("javascript:onSys("));
        // The answer must describe the app, including its version_code.
        assertTrue(shadowOf(webView).getLastLoadedUrl(), shadowOf(webView).getLastLoadedUrl().contains("version_code"));
    }

    @Test
    public void aBridgeCallWhoseParamHoldsAPercentSignIsAnswered() throws Exception {
        // A fresh main screen opens the game centre for this test alone.
        WebView webView = openGameCentre(FeedJobsTest.homeTab(3));
        // the page encoded {"text":"50%"} once
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "kkhybrid://sys?callback=onSys&param=%7B%22text%22%3A%2250%25%22%7D"));
        // %25 is the encoded percent sign; an answer means the bridge took the param after a
        // single decode.
        waitFor("bridge answer", () -> shadowOf(webView).getLastLoadedUrl().startsWith("javascript:onSys("));
    }

    @Test
    public void aLocalPageReachesTheWebOnlyThroughTheBridgeAndSendsTheSessionOnlyToTheAppsServers() throws Exception {
        // The sign-in gives the session whose cookie the first request must carry.
        TopicJobsTest.signIn("13900003901");
        // A copy-on-write list because the server's handler adds to it on the server's threads.
        List<String> seen = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(0), 0);
        server.createContext("/", exchange -> {
            // Records each request's path and whether the Cookie and X-Device headers came with
            // it.
            seen.add(exchange.getRequestURI().getPath() + " cookie=" + exchange.getRequestHeaders().containsKey("Cookie")
                    + " device=" + exchange.getRequestHeaders().containsKey("X-Device"));
            // A content length of 2 matches the two bytes of "{}".
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes("UTF-8"));
            exchange.close();
        });
        server.start();
        try {
            WebView webView = openGameCentre(FeedJobsTest.homeTab(3));
            // A page loaded from a file must not be allowed to read other origins directly.
            assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
            int port = server.getAddress().getPort();
            // the app's server replacement answers on 127.0.0.1; "localhost" stands for another host
            for (String host : new String[]{"127.0.0.1", "localhost"}) {
                // The callbacks are "on1" and "onl", from each host's first letter, so each wait
                // matches its own answer.
                String callback = "on" + host.charAt(0);
                // The request path is the host name, so the server's log tells the two calls
                // apart.
                String param = URLEncoder.encode("{\"url\":\"http://" + host + ":" + port + "/" + host + "\"}", "UTF-8");
                assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                        "kkhybrid://requestapi?callback=" + callback + "&param=" + param));
                waitFor("api answer", () -> shadowOf(webView).getLastLoadedUrl().startsWith("javascript:" + callback + "("));
            }
            assertEquals(Arrays.asList("/127.0.0.1 cookie=true device=true", "/localhost cookie=false device=false"), seen);
        } finally {
            // Stops at once and signs out, so later tests start without this session.
            server.stop(0);
            KKAccountManager.logout(RuntimeEnvironment.getApplication());
        }
    }

    @Test
    public void anOlderInstalledGameGetsItsUpdateNoticeAndDownload() throws Exception {
        // An installed version 1 of the game, with a signature, lets the update check find an
        // older copy.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.cyvetec.game.starwell";
        installed.versionCode = 1;
        installed.signatures = new Signature[]{new Signature("0a0b0c0d")};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);

        // The check runs in the background; its notice shows up on UnReadManager when it ends.
        GameManager.checkGameUpdates();
        waitFor("game notice", () -> UnReadManager.getInstance().getGame() != null);
        assertEquals("Star Well game 2", UnReadManager.getInstance().getGame().getNoticeText());
        // the download starts 30 s after the background check hands its result over
        final Intent[] download = new Intent[1];
        waitFor("game download started", () -> {
            // Each poll moves the main looper's clock on by 31 s, past the 30 s delay, then looks
            // through the started services; a found intent is kept, since nextService drops what
            // it has seen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
            download[0] = download[0] != null ? download[0] : nextService(DownloaderService.class.getName());
            return download[0] != null;
        });
    }
}
