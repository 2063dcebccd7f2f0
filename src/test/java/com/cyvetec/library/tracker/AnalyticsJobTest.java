/*
 * Checks that analytics sent during a visit reach the stub server's analytics receiver, read back
 * through StubServer.analyticsEvents. arrived picks the last event of a name that is no older than
 * a given time, and loads counts page-load reports for a URL. banner walks the view tree depth
 * first for a BannerImageView holding a Banner whose parent takes clicks, which is the view both
 * tests click. Both tests build MainActivity, wait with waitFor for a banner, click it and then
 * wait for the events that the click, the page load or the closing screen send.
 */
package com.cyvetec.library.tracker;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.TestServer;
import com.cyvetec.comic.rest.model.Banner;
import com.cyvetec.comic.ui.MainActivity;
import com.cyvetec.comic.ui.WebViewActivity;
import com.cyvetec.comic.ui.view.BannerImageView;
import com.cyvetec.stubserver.StubServer;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.cyvetec.comic.StartupWorkJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * J43: what a visit records reaches the analytics receiver: the agent's events when the home screen closes, and a
 * banner's click through the banner tracks.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobTest {

    @BeforeClass
    public static void startServer() {
        // Runs before either test, so the app's analytics reach the stub receiver.
        TestServer.start();
    }

    /**
     * Keeps the last match, so a later arrival wins; an event without a time always passes, and
     * since 0 accepts every time.
     */
    private static JsonObject arrived(String event, long since) {
        JsonObject found = null;
        for (JsonObject e : StubServer.analyticsEvents()) {
            if (e.has("event") && event.equals(e.get("event").getAsString())
                    && (!e.has("time") || e.get("time").getAsLong() >= since)) {
                found = e;
            }
        }
        return found;
    }

    private static BannerImageView banner(View view) {
        // Only a banner view with a Banner action and a clickable parent counts, since the tests
        // click that parent.
        if (view instanceof BannerImageView && ((BannerImageView) view).getAction() instanceof Banner
                && view.getParent() instanceof View && ((View) view.getParent()).hasOnClickListeners()) {
            return (BannerImageView) view;
        }
        // Searches children depth first in child order and returns the first match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BannerImageView found = banner(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no banner in this subtree qualifies yet, which waitFor treats as not ready.
        return null;
    }

    @Test
    public void aVisitsEventsAndBannerClickReachTheReceiver() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The host's part: a device on 4G where the app holds its manifest's network permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        // Taken before the activity starts, so its StartApp event has a time no earlier than this.
        final long start = System.currentTimeMillis();

        final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        final BannerImageView[] image = new BannerImageView[1];
        // The assignment inside the condition keeps the found banner for the click below.
        waitFor("discover banner", () -> (image[0] = banner(main.get().getWindow().getDecorView())) != null);
        ((View) image[0].getParent()).performClick();
        // The request id of the clicked banner is how its click track is matched on the receiver.
        final Banner clicked = (Banner) image[0].getAction();
        waitFor("banner click track", () -> arrived("banner_click_advs", 0) != null
                && clicked.getRequestId().equals(arrived("banner_click_advs", 0).get("reqId").getAsString()));

        // closing the home screen sends what the agent recorded
        main.pause().stop().destroy();
        // Filtered by start, so a StartApp sent by an earlier test does not count.
        waitFor("agent events", () -> arrived("StartApp", start) != null);
        JsonObject startApp = arrived("StartApp", start);
        // The event must be a track event carrying the app version among its properties.
        assertEquals("track", startApp.get("type").getAsString());
        assertNotNull(startApp.getAsJsonObject("properties").get("$app_version"));
    }

    private static int loads(String url) {
        // Counts, rather than picks, track_ad events whose properties have type "1" and the given
        // url, so a new report shows as a higher count.
        int count = 0;
        for (JsonObject e : StubServer.analyticsEvents()) {
            if (e.has("event") && "track_ad".equals(e.get("event").getAsString()) && "1".equals(e.getAsJsonObject("properties").get("type").getAsString())
                    && url.equals(e.getAsJsonObject("properties").get("url").getAsString())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void aWebBannersPageReportsItsLoadAndTheBannersLanding() throws Exception {
        final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        final BannerImageView[] image = new BannerImageView[1];
        waitFor("web banner", () -> {
            image[0] = banner(main.get().getWindow().getDecorView());
            // The banner's grandparent is taken as the pager, and each of its children is searched
            // for a banner that opens inside the app.
            ViewGroup pager = image[0] == null ? null : (ViewGroup) image[0].getParent().getParent();
            for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
                image[0] = banner(pager.getChildAt(i));
                if (image[0] != null && ((Banner) image[0].getAction()).isInnerWeb()) {
                    return true;
                }
            }
            return false;
        });
        final Banner clicked = (Banner) image[0].getAction();
        // Counted before the click, so reports from earlier loads of the same URL are not mistaken
        // for this one.
        final int before = loads(clicked.getTarget_web_url());
        ((View) image[0].getParent()).performClick();
        Intent web;
        // Skips intents that the home screen started by itself until the one for WebViewActivity.
        while (!WebViewActivity.class.getName().equals((web = shadowOf(main.get()).getNextStartedActivity()).getComponent().getClassName())) {
            // what the home screen opened by itself
        }
        // Builds the web page from that intent; setup loads its URL.
        WebView page = (WebView) Robolectric.buildActivity(WebViewActivity.class, web).setup().get().findViewById(R.id.webview);
        // the host's part: the page finishes loading
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        // The finished load must add a report for the banner's target URL.
        waitFor("page load report", () -> loads(clicked.getTarget_web_url()) > before);
        // The landing track is matched to the clicked banner by its request id.
        waitFor("banner landing track", () -> arrived("banner_landing_advs", 0) != null
                && clicked.getRequestId().equals(arrived("banner_landing_advs", 0).get("reqId").getAsString()));
    }
}
