package com.cyvetec.comic.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.TestServer;
import com.cyvetec.comic.business.unread.UnReadManager;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
import com.cyvetec.comic.service.PollingService;
import com.cyvetec.comic.storage.DefaultSharePrefUtil;
import com.cyvetec.comic.storage.PreferencesStorageUtil;
import com.cyvetec.comic.ui.base.ActivityRecordMgr;
import com.cyvetec.comic.ui.fragment.MainTabFindFragment;
import com.cyvetec.comic.util.DateUtil;
import com.cyvetec.library.ui.view.CommonTabLayout;
import com.cyvetec.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home shell: the bottom tabs, their badges and the double back (job 2), the first-run guide (job 3) and the
 * wake-up ad when the app comes back to the front (job 5), against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

    /** Before the application is made, whose REST clients keep the address they are made with. */
    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    /** The analytics SDK keeps a sign-in in its singleton, which outlives the test. */
    @After
    public void forgetAnalyticsLogin() {
        SensorsDataAPI.sharedInstance(KKMHApp.getInstance()).logout();
    }

    /**
     * Runs the main looper in steps of 10 ms of its clock (background loopers such as Picasso's keep that clock too)
     * until the condition holds or 20 s have passed.
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /**
     * Opens each screen that the app starts, as the host would, letting their timers run, until it starts one of
     * the target class: answers the intent that starts it.
     */
    public static Intent follow(Activity from, Class<? extends Activity> target) throws Exception {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(target.getName())) {
                return next;
            } else if (next != null) {
                from = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            } else {
                Thread.sleep(50);
            }
        }
        throw new AssertionError("no " + target.getSimpleName() + " started");
    }

    /** Pages to the last guide page and taps it, the one page that takes a tap. */
    public static void tapLastGuidePage(GuideActivity guide) {
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i).findViewById(R.id.guide_item_bg);
            if (page.hasOnClickListeners()) {
                page.performClick();
            }
        }
    }

    private static View dot(CommonTabLayout tabs, int position) {
        return ((ViewGroup) tabs.getChildAt(position)).getChildAt(1);
    }

    @Test
    public void tabsSwitchRefreshShowBadgesAndBackTwiceLeaves() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // a new process: an earlier test's poll left its time and count in the singleton
        UnReadManager.getInstance().setPollId(0);
        UnReadManager.getInstance().clearUnRead(UnReadManager.Type.SUBSCRIBE_COMIC);
        PreferencesStorageUtil.markFirstLaunchDone(app);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        MainActivity main = controller.get();
        CommonTabLayout tabs = main.getTabLayout();

        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Fragment find = main.getCurrentFragment();
        assertTrue(find instanceof MainTabFindFragment);
        assertTrue(find.isVisible());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("MainTabCyvetecFragment").isHidden());
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) find.getView().findViewById(R.id.find_refresh_layout);
        final RecyclerView list = (RecyclerView) find.getView().findViewById(R.id.find_recycler_view);
        waitFor("discover page", () -> !refresh.isRefreshing() && list.getAdapter().getItemCount() > 0);

        // A tap on the tab that is shown reloads it.
        tabs.getChildAt(1).performClick();
        assertTrue(refresh.isRefreshing());
        waitFor("discover reload", () -> !refresh.isRefreshing());

        // A signed-in reader who follows a topic gets a dot on the home tab after the unread poll.
        assertEquals(View.GONE, dot(tabs, 0).getVisibility());
        TopicJobsTest.signIn("13977020201");
        TopicJobsTest.<EmptyDataResponse>call(answer -> APIRestClient.getInstance().addFavTopic(2, "", answer));
        Robolectric.buildIntentService(PollingService.class, new Intent("com.cyvetec.comic.common.PollingService")
                .setClass(app, PollingService.class)).create().handleIntent();
        waitFor("home badge", () -> dot(tabs, 0).getVisibility() == View.VISIBLE);

        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(app.getString(R.string.toast_app_exit), ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void firstRunGuideLeadsToTheHomeScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LaunchActivity.class);
        Intent next = follow(Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get(), GuideActivity.class);

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        tapLastGuidePage(guide);
        Intent home = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(guide.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        assertTrue(main.getCurrentFragment() instanceof MainTabFindFragment);
        assertFalse(PreferencesStorageUtil.isFirstLaunch(app));
    }

    @Test
    public void wakeAdShowsWhenTheAppComesBackToTheFront() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PreferencesStorageUtil.markFirstLaunchDone(app);
        // A new process: screens that earlier tests left started are not counted as this app's.
        Field started = ActivityRecordMgr.class.getDeclaredField("startedCount");
        started.setAccessible(true);
        started.setInt(ActivityRecordMgr.getInstance(), 0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        MainActivity main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).clearNextStartedActivities();

        // Back from the background within the configured interval: no ad.
        controller.pause().stop();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        controller.restart().resume();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertNull(shadowOf(main).getNextStartedActivity());

        // Back after more than the interval: the wake-up ad.
        controller.pause().stop();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(41));
        controller.restart().resume();
        final Intent[] wake = new Intent[1];
        waitFor("wake ad", () -> (wake[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(AdvertisementActivity.class.getName(), wake[0].getComponent().getClassName());
        assertTrue(wake[0].getBooleanExtra("_EXTRA_FROME_AWAKE_ADVERTISEMENT_", false));

        final AdvertisementActivity ad = Robolectric.buildActivity(AdvertisementActivity.class, wake[0]).setup().get();
        waitFor("ad picture", () -> ad.imageLoaded);
        assertEquals(DateUtil.getCurrentDate() + ":1", DefaultSharePrefUtil.getString("awake_ads_max_show_times_in_day", ""));
        waitFor("show report", () -> {
            for (JsonObject event : StubServer.analyticsEvents()) {
                JsonObject values = event.getAsJsonObject("properties");
                if (event.has("event") && "show_advs".equals(event.get("event").getAsString()) && "12".equals(values.get("ad_id").getAsString())
                        && "wake".equals(values.get("place").getAsString())) {
                    return true;
                }
            }
            return false;
        });

        ad.findViewById(R.id.skip_button).performClick();
        assertTrue(ad.isFinishing());
        assertNull(shadowOf(ad).getNextStartedActivity());
        controller.pause().stop().destroy();
    }

}
