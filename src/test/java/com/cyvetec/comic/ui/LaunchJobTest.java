package com.cyvetec.comic.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.cyvetec.comic.R;
import com.cyvetec.comic.TestServer;
import com.cyvetec.comic.business.tracker.KKAdvTracker;
import com.cyvetec.comic.business.tracker.bean.KKTrack;
import com.cyvetec.comic.db.model.KKTrackMode;
import com.cyvetec.comic.rest.model.API.AdvertisementResponse;
import com.cyvetec.comic.storage.PreferencesStorageUtil;
import com.cyvetec.comic.util.ThreadPoolUtils;
import com.google.gson.Gson;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opening the app (job 1): the splash with the launch background that the server hands out, the opening ad shown,
 * then tapped or skipped, and the home screen, against the server replacement; the ad's monitoring pings.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    private static LaunchActivity launch(Context app) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LaunchActivity.class);
        return Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
    }

    /** The ad screen started by the splash, its picture loaded. */
    private static AdvertisementActivity openingAd(LaunchActivity splash) throws Exception {
        // The splash's clock runs at a twentieth of the wall clock's pace here, so that the first answer, slow while
        // the classes load, comes before the splash's own timeout; the collector runs meanwhile, as it may on a
        // device, and must not drop the ad picture's callback.
        Intent adIntent = null;
        for (long end = System.currentTimeMillis() + 30000; adIntent == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.MILLISECONDS);
            adIntent = shadowOf(splash).getNextStartedActivity();
            System.gc();
            Thread.sleep(100);
        }
        assertNotNull("no screen started", adIntent);
        assertEquals(AdvertisementActivity.class.getName(), adIntent.getComponent().getClassName());
        assertFalse(adIntent.getBooleanExtra("_EXTRA_FROME_AWAKE_ADVERTISEMENT_", true));
        ShellJobsTest.waitFor("splash closed", splash::isFinishing);
        // The ad screen, not the splash, leads on to the home screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
        final AdvertisementActivity ad = Robolectric.buildActivity(AdvertisementActivity.class, adIntent).setup().get();
        ShellJobsTest.waitFor("ad picture", () -> ad.imageLoaded);
        return ad;
    }

    @Test
    public void splashShowsItsBackgroundAndTheOpeningAdThenHome() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PreferencesStorageUtil.markFirstLaunchDone(app);

        // First start: the launch background package is downloaded and recorded; the ad is tapped.
        LaunchActivity first = launch(app);
        AdvertisementActivity ad = openingAd(first);
        ad.findViewById(R.id.advertisement_image).performClick();
        // The home screen, and the ad's topic over it (the last started comes first).
        Intent target = shadowOf(ad).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), target.getComponent().getClassName());
        assertEquals(2L, target.getLongExtra("topic_id", 0));
        assertEquals(MainActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ad.isFinishing());

        // Next start: the downloaded background is applied on the splash; the ad is skipped.
        ShellJobsTest.waitFor("launch background", () -> PreferencesStorageUtil.getSavedLaunchBGVersion(app) == 2);
        LaunchActivity second = launch(app);
        Drawable background = second.getLayout().getBackground();
        assertTrue(background instanceof BitmapDrawable);
        // The package's picture for this density (seed: bg_launch_xh.jpg, 480 x 800), not the 64 x 96 default.
        Bitmap picture = ((BitmapDrawable) background).getBitmap();
        assertEquals(480, picture.getWidth());
        assertEquals(800, picture.getHeight());
        ad = openingAd(second);
        ad.findViewById(R.id.skip_button).performClick();
        Intent home = shadowOf(ad).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(ad.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, main.getTabLayout().getChildCount());
    }

    @Test
    public void aMonitoringPingOfTheAdThatFailsStaysPendingWhenTheNextOneIsSent() throws Exception {
        String base = TestServer.start();
        // a third-party ad: its first monitoring url fails (404), its second answers
        AdvertisementResponse shown = new Gson().fromJson("{\"req_id\":7,\"adv_type\":3,\"adv\":[{\"id\":13,"
                + "\"action_type\":20,\"pm\":[\"" + base + "/no/such/ping\",\"" + base + "/webapp/faq.html\"]}]}",
                AdvertisementResponse.class);
        KKAdvTracker.trackAdvertisement(shown, "zhixing_advs_show");
        CountDownLatch sent = new CountDownLatch(1);
        ThreadPoolUtils.executeSingle((Runnable) sent::countDown);
        assertTrue(sent.await(30, TimeUnit.SECONDS));
        List<KKTrack> pending = KKTrackMode.queryTracks("zhixing_advs_show", KKTrack.class);
        assertEquals(1, pending.size());
        assertEquals(base + "/no/such/ping", pending.get(0).url);
    }

}
