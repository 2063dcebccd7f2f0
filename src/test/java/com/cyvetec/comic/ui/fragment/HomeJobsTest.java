/*
 * Drives the home tab's followed-comics timeline, the day's smart cache and the recommendations by
 * day through a Robolectric MainActivity, against the test server started once for the class. Each
 * test signs in or follows topics through the REST client, opens the home screen with openMain and
 * reaches the child fragment through homeTab. It then polls with await until the list's row count
 * or the stored data matches the server's seed. row forces a measure and layout so that view
 * holders exist before their views are read or clicked. The recommendation test takes its expected
 * row from the weekday of each page's day start, through updatingOn and latestChapterOf.
 */
package com.cyvetec.comic.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.TestServer;
import com.cyvetec.comic.cache.KKCacheManager;
import com.cyvetec.comic.db.model.CacheTaskModel;
import com.cyvetec.comic.db.model.ComicBriefModel;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
import com.cyvetec.comic.storage.PreferencesStorageUtil;
import com.cyvetec.comic.ui.CommentListActivity;
import com.cyvetec.comic.ui.ComicDetailActivity;
import com.cyvetec.comic.ui.MainActivity;
import com.cyvetec.comic.ui.TopicJobsTest;
import com.cyvetec.comic.ui.view.CacheNetWorkDialog;
import com.cyvetec.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;


import static com.cyvetec.comic.ui.TopicJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home tab jobs: the timeline of followed comics (job 7) and the recommendations by day (job 8), run from
 * MainActivity against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @BeforeClass
    public static void startServer() {
        // Runs before any test of the class, so every REST call and page load below reaches the
        // stub server.
        TestServer.start();
    }

    static MainActivity openMain() {
        // Set before the activity is built, so that setup already sees the first launch as done.
        PreferencesStorageUtil.markFirstLaunchDone(RuntimeEnvironment.getApplication());
        // setup drives the activity through create, start and resume to visible; idling the main
        // looper then runs posted work such as fragment transactions, so the tab fragments exist
        // when the caller looks for them.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static MainTabCyvetecFragment homeTab(MainActivity activity) {
        // The home tab fragment is found under its simple class name as tag; the result is null if
        // no fragment holds that tag, and the cast fails if another type does.
        return (MainTabCyvetecFragment) activity.getSupportFragmentManager().findFragmentByTag(MainTabCyvetecFragment.class.getSimpleName());
    }

    static int rows(RecyclerView list) {
        // An unset adapter counts as zero rows, so await conditions can poll before the fragment
        // attaches one.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Lays the list out so that its rows are bound, and answers the row at position. */
    static View row(RecyclerView list, int position) {
        // Exact specs of 480 by 4000 pixels give the list room for several rows; without a measure
        // and layout pass no view holders are bound, and the lookup below returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // A null holder means the position lies outside what the layout bound, for example a
        // position past the last row.
        assertNotNull("row " + position + " not laid out", holder);
        return holder.itemView;
    }

    @Test
    public void followedComicsTimelineListsLikesCommentsAndOpensAChapter() throws Exception {
        // Signs in with this test's own phone number first, so the follow below and the timeline
        // belong to that account.
        TopicJobsTest.signIn("13900000701");
        // call waits for the REST answer, so topic 2 is followed before the home screen first
        // loads the timeline.
        TopicJobsTest.<EmptyDataResponse>call(answer -> APIRestClient.getInstance().addFavTopic(2, "", answer));

        MainActivity activity = openMain();
        MainTabCyvetecFragment home = homeTab(activity);
        // The click shows the followed-comics page; idling runs the fragment switch before
        // getCurrentFragment is read.
        home.getView().findViewById(R.id.tab_first).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ComicAttentionFragment attention = (ComicAttentionFragment) home.getCurrentFragment();
        final RecyclerView list = (RecyclerView) attention.getView().findViewById(R.id.recyclerView);
        // topic 2 has three chapters, newest first
        await("the timeline", () -> !attention.isEmptyState() && rows(list) == 3);
        // row lays the list out first; the newest chapter of topic 2 is expected at position 0.
        View first = row(list, 0);
        assertEquals("Storm", ((TextView) first.findViewById(R.id.comic_title)).getText().toString());
        assertEquals("Iron Road", ((TextView) first.findViewById(R.id.topic_title)).getText().toString());

        final TextView likes = (TextView) first.findViewById(R.id.like_count);
        // A second click on the same layout takes the like back, so the count goes from 77 to 78
        // and back to 77.
        first.findViewById(R.id.like_layout).performClick();
        // like the newest chapter, then take the like back: the count comes from the server's answer
        await("the like", () -> "78".equals(likes.getText().toString().trim()));
        first.findViewById(R.id.like_layout).performClick();
        await("the unlike", () -> "77".equals(likes.getText().toString().trim()));

        // following one more topic, a re-tap of the title reloads the list
        TopicJobsTest.<EmptyDataResponse>call(answer -> APIRestClient.getInstance().addFavTopic(4, "", answer));
        // With topics 2 and 4 followed, the reloaded list must have five rows: the three of topic
        // 2 and two more.
        home.getView().findViewById(R.id.tab_first).performClick();
        await("the reload", () -> rows(list) == 5);
        // the first page is stored as the list shown before the network answers on the next start
        await("the stored list", () -> ComicBriefModel.listByIndexAndCategory(ComicBriefModel.CATEGORY_SEVEN, 2).size() == 5);

        // comments of a chapter, then the chapter itself
        row(list, 0).findViewById(R.id.comment_layout).performClick();
        // getNextStartedActivity takes the oldest started intent off the queue, so each click is
        // checked against its own intent, in order.
        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
        // A click on the row itself, not on its comment area, opens the chapter.
        row(list, 0).performClick();
        Intent chapter = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComicDetailActivity.class.getName(), chapter.getComponent().getClassName());
        // The extra defaults to 0 when absent, so a positive value shows that the row passed a
        // real comic id.
        assertTrue(chapter.getLongExtra("comic_id", 0) > 0);
    }

    @Test
    public void smartCacheAsksOnMobileDataThenCachesTodaysFollowedChapter() throws Exception {
        // A different phone number from the timeline test keeps this account's follow list
        // separate.
        TopicJobsTest.signIn("13900007001");
        TopicJobsTest.<EmptyDataResponse>call(answer -> APIRestClient.getInstance().addFavTopic(3, "", answer));
        // a free chapter of the followed topic comes out today
        StubServer.publishNow(302);

        // the day's first cache starts with the app; on mobile data (Robolectric's network) it waits and asks
        MainActivity activity = openMain();
        // A one-element array lets the polling lambda keep the dialog it found between polls.
        final Dialog[] question = new Dialog[1];
        await("the mobile data question", () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Keeps the last CacheNetWorkDialog among all dialogs shown so far; any other
                // dialog leaves the found value unchanged.
                question[0] = dialog instanceof CacheNetWorkDialog ? dialog : question[0];
            }
            return question[0] != null;
        });
        // Allowing mobile data releases the waiting cache task.
        question[0].findViewById(R.id.btn_allow).performClick();
        await("the day's cache", () -> {
            // The task is looked up by the current time; it must be done and must list chapter 302
            // among its cached ids.
            CacheTaskModel task = CacheTaskModel.findByTime(System.currentTimeMillis());
            return task != null && task.getStatus() == KKCacheManager.STATUS_DONE && task.getCachedComicIds().contains("302");
        });

        // the followed timeline marks the cached chapter and says that today's chapters are cached
        MainTabCyvetecFragment home = homeTab(activity);
        // Same tab switch as in the timeline test; the idle lets the followed page replace the
        // current fragment.
        home.getView().findViewById(R.id.tab_first).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ComicAttentionFragment attention = (ComicAttentionFragment) home.getCurrentFragment();
        final RecyclerView list = (RecyclerView) attention.getView().findViewById(R.id.recyclerView);
        // Both rows must be bound and the empty state gone before the first row's cache label is
        // checked.
        await("the timeline", () -> rows(list) == 2 && !attention.isEmptyState());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.cache_label).getVisibility());
        // Polled because the toast can come after the list is shown; its text is compared with the
        // string resource.
        await("the cached toast", () -> activity.getString(R.string.toast_smart_cache_sucessed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void recommendationsByDayShowTheDayUpdatesAndPageToAnotherDay() throws Exception {
        // No sign-in here, so the home tab stays on its default child page.
        MainActivity activity = openMain();
        // Without a tab click the current fragment is the recommendation manager; the cast fails
        // otherwise.
        final RecommendManagerFragment recommend = (RecommendManagerFragment) homeTab(activity).getCurrentFragment();
        // today's page first: the chapters of the topics that update on today's weekday (all topics on a day without)
        final ViewPager pager = (ViewPager) recommend.getView().findViewById(R.id.recommend_viewpager);
        // The pager must open on its first page.
        assertEquals(0, pager.getCurrentItem());
        for (int day = 0; day < 3; day++) {
            // Each page is selected in turn, and the looper idled so that its fragment exists
            // before its list is read.
            pager.setCurrentItem(day);
            shadowOf(Looper.getMainLooper()).idle();
            // Example: if a page's day start falls on a Wednesday, updatingOn gives topic 2 and
            // latestChapterOf gives "Storm", so the page must hold one row titled Storm; on a
            // Tuesday both give nothing, and the page must list all four topics.
            final String expected = latestChapterOf(updatingOn(RecommendManagerFragment.getDayStart(day)));
            final RecyclerView list = (RecyclerView) recommend.getCurrentFragment().getView().findViewById(R.id.recyclerView);
            // Waits for any row first, since the page loads on its own; the exact count is checked
            // after.
            await("day " + day, () -> rows(list) > 0);
            assertEquals(expected == null ? 4 : 1, rows(list));
            if (expected != null) {
                assertEquals(expected, ((TextView) row(list, 0).findViewById(R.id.comic_title)).getText().toString());
            }
        }
    }

    /** The seed's topic that updates on the weekday of day, or 0. */
    private static int updatingOn(long day) {
        // The calendar uses the default time zone, so the weekday is that of the day start in that
        // zone.
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTimeInMillis(day);
        // Monday, Wednesday, Friday and Sunday each map to one of the seed's topics 1 to 4; the
        // other three weekdays give 0.
        switch (calendar.get(java.util.Calendar.DAY_OF_WEEK)) {
            case java.util.Calendar.MONDAY: return 1;
            case java.util.Calendar.WEDNESDAY: return 2;
            case java.util.Calendar.FRIDAY: return 3;
            case java.util.Calendar.SUNDAY: return 4;
            default: return 0;
        }
    }

    private static String latestChapterOf(int topic) {
        // Topics 1 to 4 index the array from 0, so topic 2 gives "Storm"; 0 gives null, which the
        // caller reads as a day with no topic of its own.
        return topic == 0 ? null : new String[]{"Letter 3", "Storm", "Tuesday", "The rope"}[topic - 1];
    }
}
