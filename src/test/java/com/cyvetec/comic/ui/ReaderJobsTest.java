/*
 * Robolectric tests that drive the comic reader screen against a local test server, checking both
 * what the screens show and what the server itself reports over HTTP. Chapters are opened through
 * the same intent the app builds, then built into a live activity and polled with await, which
 * keeps draining the main looper until a condition holds or 15 seconds pass. Touch input is faked
 * with synthetic drags dispatched to the activity. Tests that need an account sign up through the
 * login screen with their own phone number and log out at their end. Server counters are read
 * before an action and compared after it, so earlier state does not matter.
 */
package com.cyvetec.comic.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.cyvetec.comic.R;
import com.cyvetec.comic.TestServer;
import com.cyvetec.comic.account.LoginActivity;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.business.shortcut.ShortCutManager;
import com.cyvetec.comic.storage.PreferencesStorageUtil;
import com.cyvetec.stubserver.StubServer;
import com.cyvetec.comic.db.model.TopicHistoryModel;
import com.cyvetec.comic.rest.model.API.ComicDetailResponse;
import com.cyvetec.comic.ui.view.ActionBar;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.UIUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 12 to 16: the reader (ComicDetailActivity) against the server replacement: opening and paging a chapter,
 * liking it, its comments, following its topic, sharing it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {

    /**
     * Runs once before any test in the class; viewCount and get call TestServer.start again and
     * use its return value as the base URL for their requests.
     */
    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    /**
     * The condition is checked before the deadline, so one that already holds returns at once
     * without idling. Each failed check drains the main looper, delivering results that background
     * work posted there, then sleeps 10 ms. The failure message carries the latest toast text,
     * which shows what the app last reported.
     */
    static void await(String what, Callable<Boolean> done) throws Exception {
        // A wall-clock deadline, 15 seconds from the call.
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out waiting for " + what + " " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Opens the chapter as the lists do (CommonUtil.openComicDetail) and waits for its pages. */
    static ActivityController<ComicDetailActivity> openChapter(long comicId, String title) throws Exception {
        // Robolectric records the start instead of launching anything, so the next started
        // activity of the application is the intent to build from.
        CommonUtil.openComicDetail(RuntimeEnvironment.getApplication(), comicId, title);
        return open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), comicId);
    }

    public static ActivityController<ComicDetailActivity> open(Intent intent, long comicId) throws Exception {
        // Asserts the intent targets the reader and carries the comic id; the -1 default makes a
        // missing extra fail.
        assertEquals(ComicDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(comicId, intent.getLongExtra("comic_id", -1));
        // setup() runs the create, start and resume lifecycle, which begins loading the chapter.
        ActivityController<ComicDetailActivity> controller = Robolectric.buildActivity(ComicDetailActivity.class, intent).setup();
        final ComicDetailActivity reader = controller.get();
        // Both conditions must hold, so a loaded detail with no pages in the adapter is not yet
        // enough.
        await("the chapter's pages", () -> reader.comicDetail.getId() == comicId && reader.adapter.getDataCount() > 0);
        return controller;
    }

    /** A topic's read count as the server answers it. */
    static long viewCount(long topicId) throws Exception {
        // Reads the topic straight from the server, so the count reflects what the server stored
        // rather than what the app shows.
        HttpURLConnection get = (HttpURLConnection) new URL(TestServer.start() + "/v1/topics/" + topicId).openConnection();
        try (InputStreamReader in = new InputStreamReader(get.getInputStream(), "UTF-8")) {
            // Expects a body of the form {"data": {"view_count": n}}.
            return new JsonParser().parse(in).getAsJsonObject().getAsJsonObject("data").get("view_count").getAsLong();
        }
    }

    @Test
    public void openChapterPageThroughAndMoveBetweenChapters() throws Exception {
        // Taken before opening so the later check is relative: a count of 7 now must become 8
        // after the reader closes.
        long views = viewCount(1);
        ActivityController<ComicDetailActivity> controller = openChapter(101, "Letter 1");
        final ComicDetailActivity reader = controller.get();
        // Chapter 101 has four pages in the server's data.
        assertEquals(4, reader.adapter.getDataCount());

        // The first visit shows the tap-zone guide; its middle zone hides it and the bar.
        assertEquals(View.VISIBLE, reader.mLayoutComicPageGuide.getVisibility());
        // The guide's middle zone hides the guide; the one-second idle lets any delayed or
        // animated hiding finish.
        reader.mLayoutComicPageGuideMiddleArea.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, reader.mLayoutComicPageGuide.getVisibility());

        // Paging to the end preloads the next chapter.
        for (int i = 0; i < 6; i++) {
            // Each drag moves the finger up 300 px, from y 400 to 100, scrolling forward; six of
            // them reach the chapter's end.
            drag(reader, 400, 100);
        }
        // detailCache holds the next chapter's detail once the preload returns.
        await("the next chapter's preload", () -> reader.detailCache != null && reader.detailCache.getId() == 102);

        // Next chapter: it opens with the preloaded detail.
        reader.findViewById(R.id.next_button).performClick();
        Intent next = shadowOf(reader).getNextStartedActivity();
        // The next chapter's intent carries the preloaded response as a parcelable, so its id must
        // be 102.
        assertEquals(102, ((ComicDetailResponse) next.getParcelableExtra("INTENT_COMIC_DETAIL_RESPONSE")).getId());

        // Leaving saves the read position and uploads the read count.
        controller.pause().stop().destroy();
        // Tearing the activity down triggers the save; the history row for topic 1 must point at
        // chapter 101 and mark it read.
        await("the read position", () -> {
            TopicHistoryModel history = TopicHistoryModel.findById(1);
            return history != null && history.comicId == 101 && history.readComic;
        });
        // The upload happens on leaving, so the count is one above the value read before opening.
        await("the read count upload", () -> viewCount(1) == views + 1);

        // Previous chapter from the next one: it opens on chapter 101, and the bar names it.
        ComicDetailActivity second = open(next, 102).get();
        // A tap on the bottom third jumps to the chapter's last page.
        drag(second, 400, 400);
        // The drag above it starts and ends at y 400, so it acts as a tap on the bottom third; the
        // idle lets the jump scroll settle on page index 3, the last of four.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(3, second.layoutManager.findLastVisibleItemPosition());
        // Scrolls forward so the previous button on the description row can take the click.
        drag(second, 400, 100);
        second.findViewById(R.id.previous_button).performClick();
        ComicDetailActivity previous = open(shadowOf(second).getNextStartedActivity(), 101).get();
        // The action bar's child at STUB_TITLE is the title view, which must name chapter 101.
        assertEquals("Letter 1", ((TextView) previous.mActionBar.getChildAt(ActionBar.STUB_TITLE)).getText().toString());

        // Opened again from the reading history, the stored chapter scrolls to its saved page; leaving saves the new one.
        final int saved = TopicHistoryModel.findById(1).readPosition;
        // The page saved on leaving must be past the first one, or the scroll check below would
        // prove nothing.
        assertTrue(saved > 0);
        // The history screen is built from the intent that MeJobsTest.fromMeTab returns for the
        // history entry.
        TopicHistoryActivity history = Robolectric.buildActivity(TopicHistoryActivity.class, MeJobsTest.fromMeTab(R.id.profile_history)).setup().get();
        RecyclerView rows = (RecyclerView) history.findViewById(R.id.recycler_view);
        // Only topic 1 has been read so far, so a single row is expected.
        await("the history", () -> rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();
        ActivityController<ComicDetailActivity> again = open(shadowOf(history).getNextStartedActivity(), 101);
        final ComicDetailActivity reopened = again.get();
        // The stored history must be loaded before the reader can scroll to its page.
        await("the chapter's history", () -> reopened.topicHistory != null);
        await("the saved page in view", () -> {
            // Each poll advances the looper by 300 ms so the pending scroll can run, then checks
            // that the saved page lies in the visible range.
            shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
            return reopened.layoutManager.findFirstVisibleItemPosition() <= saved && saved <= reopened.layoutManager.findLastVisibleItemPosition();
        });
        // Drags from y 100 down to 400 scroll back toward the start, at most six times, stopping
        // once page 0 is fully visible.
        for (int i = 0; i < 6 && reopened.layoutManager.findFirstCompletelyVisibleItemPosition() != 0; i++) {
            drag(reopened, 100, 400);
        }
        assertEquals(0, reopened.layoutManager.findFirstCompletelyVisibleItemPosition());
        again.pause().stop().destroy();
        // Leaving from the first page must overwrite the saved position with 0.
        await("the new read position", () -> TopicHistoryModel.findById(1).readPosition == 0);
    }

    /** Signs up a new account with this phone through the login screen, as a user does; it stays signed in. */
    static void signUp(String phone) throws Exception {
        // Each caller passes a new phone number, since the account is created on the stub server.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Switches the login screen to the sign-up form that the code field and password belong
        // to.
        login.findViewById(R.id.login_switch_mode).performClick();
        ((EditText) login.findViewById(R.id.login_phone)).setText(phone);
        login.findViewById(R.id.login_send_code).performClick();
        // Waits until the stub server has issued a code for this phone and the send button has
        // been disabled.
        await("the SMS code", () -> StubServer.smsCode(phone) != null && !login.findViewById(R.id.login_send_code).isEnabled());
        ((EditText) login.findViewById(R.id.login_code)).setText(StubServer.smsCode(phone));
        ((EditText) login.findViewById(R.id.login_password)).setText("secret" + phone);
        login.findViewById(R.id.login_submit).performClick();
        // The login screen finishing marks a completed sign-in.
        await("the sign-in", login::isFinishing);
    }

    /** Brings the chapter's description row (like, follow, share, previous, next) on screen. */
    static View descriptionRow(ComicDetailActivity reader) {
        // On a first visit the tap-zone guide covers the pages, so it is dismissed before
        // dragging.
        if (reader.mLayoutComicPageGuide.getVisibility() == View.VISIBLE) {
            reader.mLayoutComicPageGuideMiddleArea.performClick();
        }
        // Stops as soon as the like layout exists; if six drags do not bring it into the view
        // tree, null is returned.
        for (int i = 0; i < 6 && reader.findViewById(R.id.like_layout) == null; i++) {
            drag(reader, 400, 100);
        }
        return reader.findViewById(R.id.like_layout);
    }

    /** A chapter's like count as the server answers it. */
    static long likes(long comicId) throws Exception {
        // Reads the chapter through the shared request helper.
        return get("/v1/comics/" + comicId).get("likes_count").getAsLong();
    }

    /**
     * Sends a GET to the test server and returns the response's "data" object.
     */
    static JsonObject get(String path) throws Exception {
        HttpURLConnection get = (HttpURLConnection) new URL(TestServer.start() + path).openConnection();
        try (InputStreamReader in = new InputStreamReader(get.getInputStream(), "UTF-8")) {
            return new JsonParser().parse(in).getAsJsonObject().getAsJsonObject("data");
        }
    }

    @Test
    public void likeAndUnlikeChapter() throws Exception {
        // Signed in, because liking needs an account.
        signUp("13900001301");
        // The server's count before the like, so the check does not depend on other tests.
        long before = likes(301);
        final ComicDetailActivity reader = openChapter(301, "").get();
        // The row returned is the like layout itself, so clicking it likes the chapter.
        descriptionRow(reader).performClick();
        // Both the reader's own copy and the server must show the like.
        await("the like", () -> reader.comicDetail.is_liked() && likes(301) == before + 1);
        assertEquals(before + 1, reader.comicDetail.getLikes_count());
        // The description row shows the new count.
        await("the like on screen", () -> ((TextView) reader.findViewById(R.id.like_count)).getText().toString()
                .equals(UIUtil.formatCount(before + 1, true)));
        // The same layout toggles, so a second click unlikes the chapter.
        reader.findViewById(R.id.like_layout).performClick();
        await("the unlike", () -> !reader.comicDetail.is_liked() && likes(301) == before);
        // Logging out leaves the next test signed out.
        KKAccountManager.logout(RuntimeEnvironment.getApplication());
    }

    @Test
    public void commentOnChapterAndOpenAllComments() throws Exception {
        signUp("13900001401");
        final ComicDetailActivity reader = openChapter(302, "").get();
        reader.mCommentEdit.requestFocus();
        // The text is padded with spaces; the await below looks for the quoted text without them,
        // together with an emptied input field.
        reader.mCommentEdit.setText("  Great chapter 1401  ");
        reader.findViewById(R.id.comment_send_layout).performClick();
        await("the comment", () -> get("/v1/comics/302/comments").toString().contains("\"Great chapter 1401\"")
                && reader.mCommentEdit.getText().length() == 0);
        // The comment count row opens the full comment list.
        reader.findViewById(R.id.comment_count_layout).performClick();
        Intent all = shadowOf(reader).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), all.getComponent().getClassName());
        final CommentListActivity list = Robolectric.buildActivity(CommentListActivity.class, all).setup().get();
        // Waits for both data and laid-out rows, since the clicks below go to row 0.
        await("all comments", () -> list.adapter.getItemCount() > 0 && list.mRecyclerView.getChildCount() > 0);
        // Like one's own comment, the newest row.
        list.mRecyclerView.getChildAt(0).findViewById(R.id.comment_row_like).performClick();
        // The stub server's comment list must now hold a comment with one like.
        await("the comment like", () -> get("/v1/comics/302/comments").toString().contains("\"likes_count\":1"));
        // Reply to it through the reply screen.
        list.mRecyclerView.getChildAt(0).performClick();
        // Tapping the row opens a dialog; item 0 leads to the reply screen.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals(ReplyActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // Delete it.
        list.mRecyclerView.getChildAt(0).performClick();
        // Item 1 asks to delete; the confirm dialog's positive button then deletes.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The comment text must be gone from the server's list.
        await("the deletion", () -> !get("/v1/comics/302/comments").toString().contains("Great chapter 1401"));
        KKAccountManager.logout(RuntimeEnvironment.getApplication());
    }

    @Test
    public void followChapterTopic() throws Exception {
        signUp("13900001501");
        final ComicDetailActivity reader = openChapter(401, "").get();
        descriptionRow(reader);
        // The follow button sits on the description row, so that row is brought on screen first.
        reader.findViewById(R.id.fav_button).performClick();
        await("the follow", () -> reader.getString(R.string.subscribe_success).equals(ShadowToast.getTextOfLatestToast()));
        // A freshly opened reader reloads from the server, which confirms that the follow was
        // stored.
        assertTrue(openChapter(401, "").get().comicDetail.getTopic().is_favourite());
        // The reader records the follow: its button turns to unfollow, and tapping it again unfollows.
        await("the follow on screen", () -> reader.getString(R.string.comic_unsubscribe)
                .equals(((TextView) reader.findViewById(R.id.fav_button)).getText().toString()));
        reader.findViewById(R.id.fav_button).performClick();
        await("the unfollow", () -> reader.getString(R.string.cancel_subscribe_success).equals(ShadowToast.getTextOfLatestToast()));
        // A fresh open must now report the topic as not followed.
        assertFalse(openChapter(401, "").get().comicDetail.is_favourite());

        // Chapters of a topic read in a row past 90%, from its list and then next and previous: the fourth shows the
        // follow guide, and its button follows the topic.
        TopicDetailActivity topic = TopicJobsTest.openTopic(1);
        // Row 3 of the topic's chapter list opens chapter 101.
        TopicJobsTest.row(topic.listFragment.mRecyclerView, 3).performClick();
        ComicDetailActivity chapter = open(shadowOf(topic).getNextStartedActivity(), 101).get();
        // Next, previous, next moves 101 to 102, back to 101, then to 102; none of the first three
        // chapters shows the follow guide.
        for (int button : new int[] {R.id.next_button, R.id.previous_button, R.id.next_button}) {
            descriptionRow(chapter);
            assertNull(followGuide(chapter));
            chapter.findViewById(button).performClick();
            Intent intent = shadowOf(chapter).getNextStartedActivity();
            // The id to wait for is read from the intent, since it differs at each step.
            chapter = open(intent, intent.getLongExtra("comic_id", -1)).get();
        }
        descriptionRow(chapter);
        // The fourth chapter read in a row is the one that shows the guide.
        View guide = followGuide(chapter);
        assertNotNull(guide);
        guide.findViewById(R.id.button).performClick();
        // reader serves only to resolve the string resource here.
        await("the follow from the guide", () -> reader.getString(R.string.subscribe_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(openChapter(101, "").get().comicDetail.getTopic().is_favourite());
        KKAccountManager.logout(RuntimeEnvironment.getApplication());
    }

    /** The follow guide that the reader lays over its pages, if it shows. */
    static View followGuide(ComicDetailActivity reader) {
        // Found by tag under the content view; null when the guide is not shown.
        return reader.findViewById(android.R.id.content).findViewWithTag("showTopicSubscribeToast");
    }

    @Test
    public void shortcutHintShowsOnceAtChapterEnd() throws Exception {
        ComicDetailActivity reader = openChapter(101, "Letter 1").get();
        descriptionRow(reader);
        View hint = reader.findViewById(R.id.shortcut_hint);
        // The hint shows once the chapter's end is on screen.
        assertEquals(View.VISIBLE, hint.getVisibility());
        // The preference is already off, so the hint will not show a second time.
        assertFalse(PreferencesStorageUtil.isShortcutHintEnabled(reader));
        // Three seconds later the hint hides itself.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(View.GONE, hint.getVisibility());
    }

    @Test
    public void shareChapter() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ComicDetailActivity reader = openChapter(101, "Letter 1").get();
        // Marks the hint as shown before sharing.
        ShortCutManager.getInstance().setHintShown(context, true);
        reader.findViewById(R.id.comment_share).performClick();
        // Sharing ends the home-screen shortcut hint.
        assertFalse(PreferencesStorageUtil.isShortcutHintEnabled(context));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the share dialog starts a chooser, and the chooser wraps the send intent in
        // EXTRA_INTENT.
        shadowOf(dialog).clickOnItem(0);
        Intent chooser = shadowOf(reader).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text joins the topic title and the chapter title.
        assertEquals("Spring Letters Letter 1", send.getStringExtra(Intent.EXTRA_TEXT));

    }

    /** A finger drag on the chapter's list from one height to another. */
    static void drag(ComicDetailActivity reader, float fromY, float toY) {
        // All events share this down time, with moves 10 ms apart and the up at 200 ms.
        long t = SystemClock.uptimeMillis();
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten steps interpolate linearly: from 400 to 100, step 1 is at y 370 and step 10 at y
            // 100.
            reader.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, toY, 0));
        // Drains the looper so the scroll the drag started is processed before the caller checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
