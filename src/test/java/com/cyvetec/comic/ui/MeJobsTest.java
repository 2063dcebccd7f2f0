/*
 * Exercises the screens behind the profile tab (reading history, favourites, messages, settings,
 * about and the data saver switch) under Robolectric against the server replacement. Most tests
 * take the intent a profile entry starts through fromMeTab, build the target activity from it,
 * then poll with TopicJobsTest.await until the asynchronous loads show up in views. Helpers
 * prepare state directly: read saves history rows to the database, call blocks until one client
 * request answers successfully, and answeredComment sets up two accounts and their comments. texts
 * flattens the shown text of a view tree so that checks can use contains.
 */
package com.cyvetec.comic.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.TestServer;
import com.cyvetec.comic.account.AccountJobsTest;
import com.cyvetec.comic.account.LoginActivity;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.db.model.TopicHistoryModel;
import com.cyvetec.comic.manager.ImageQualityManager;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
import com.cyvetec.comic.rest.model.API.FollowingAuthorResponse;
import com.cyvetec.comic.rest.model.API.PostCommentResponse;
import com.cyvetec.comic.ui.view.MobileNetworkDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.cyvetec.comic.ui.TopicJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 31 to 34 from the profile tab: favourites, reading history, messages, settings and about, through their
 * screens against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    /** The intent that an entry of the home screen's "me" tab starts. */
    static Intent fromMeTab(int entryId) {
        // Index 3 is the profile tab, the fourth bottom tab as listed in MainActivityTest.
        ActivityController<MainActivity> controller = FeedJobsTest.homeTab(3);
        MainActivity main = controller.get();
        main.findViewById(entryId).performClick();
        // Robolectric records the start instead of launching it, so the intent is pulled here and
        // handed to the caller to build.
        Intent started = shadowOf(main).getNextStartedActivity();
        // The home screen is torn down once the intent is captured, so it does not keep running
        // alongside the screen under test.
        controller.pause().stop().destroy();
        return started;
    }

    /** The row at this position, scrolled into view. */
    static View row(RecyclerView recycler, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the row
        // is scrolled to and the looper idled first; without this, itemView would throw on rows
        // off screen.
        recycler.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Presses the positive button of the most recent dialog; the cast fails if that dialog is not
     * an AlertDialog.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static void read(long topicId, String topicTitle, long comicId, String comicTitle) throws InterruptedException {
        // The short sleep keeps the stamps of saves in one test distinct, so their newest-first
        // order is fixed.
        Thread.sleep(5); // each save is stamped with the time, newest first
        TopicHistoryModel model = new TopicHistoryModel();
        model.topicId = topicId;
        model.topicTitle = topicTitle;
        model.comicId = comicId;
        model.comicTitle = comicTitle;
        // Every row starts with "old title" as its latest chapter, so a changed title in the list
        // shows it was refreshed from the server.
        model.latestComicTitle = comicTitle;
        TopicHistoryModel.save(model);
    }

    @Test
    public void readingHistoryListDeleteAndClear() throws Exception {
        // Saved in the order 1, 2, 3, so topic 3 is newest and shown in row 0, and topic 2 lands
        // in row 1.
        read(1, "Spring Letters", 101, "old title");
        read(2, "Iron Road", 201, "old title");
        read(3, "Office Cats", 301, "old title");
        final TopicHistoryActivity activity = Robolectric.buildActivity(TopicHistoryActivity.class, fromMeTab(R.id.profile_history)).setup().get();
        final RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler_view);
        await("the history with the latest chapter titles", () -> recycler.getAdapter() != null
                && recycler.getChildCount() == 3
                && !"old title".equals(((TextView) recycler.getChildAt(0).findViewById(R.id.history_comic_title)).getText().toString()));
        // Newest first; the latest chapter's title from the server.
        assertEquals("Office Cats", ((TextView) recycler.getChildAt(0).findViewById(R.id.history_topic_title)).getText().toString());
        assertEquals("Tuesday", ((TextView) recycler.getChildAt(0).findViewById(R.id.history_comic_title)).getText().toString());

        // A long press starts editing; a tap then deletes that row after confirming.
        recycler.getChildAt(1).performLongClick();
        // Idling applies the edit mode entered by the long press before the tap, so the tap
        // deletes instead of opening the row.
        shadowOf(Looper.getMainLooper()).idle();
        recycler.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        confirm();
        await("the row removed", () -> recycler.getAdapter().getItemCount() == 2);
        // The deleted row is topic 2. Its record is still found by id, marked not visible, while
        // topic 1 stays visible.
        assertFalse(TopicHistoryModel.findById(2).visible);
        assertTrue(TopicHistoryModel.findById(1).visible);

        // Clear all from the action bar.
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.title_actionbar);
        // The last child of the action bar is taken to be the clear-all button.
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        confirm();
        await("the list cleared", () -> recycler.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        assertNull(TopicHistoryModel.queryPage(0, 0));
    }

    @Test
    public void historyRowTapOpensTheLastReadChapter() throws Exception {
        // The saved chapter 102 is the one ReaderJobsTest.open expects the tapped row to open.
        read(1, "Spring Letters", 102, "Letter 2");
        TopicHistoryActivity activity = Robolectric.buildActivity(TopicHistoryActivity.class, fromMeTab(R.id.profile_history)).setup().get();
        final RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler_view);
        await("the history", () -> recycler.getAdapter() != null && recycler.getChildCount() == 1);
        recycler.getChildAt(0).performClick();
        ReaderJobsTest.open(shadowOf(activity).getNextStartedActivity(), 102);
    }
    /** Every text shown under the view, shown or scrolled into its lists. */
    static String texts(View view) {
        // Walks the tree depth first in child order, appending each TextView's text followed by
        // '|'; a group holding TextViews "a" and "b" gives "a|b|". Only children that exist in the
        // tree count, so list rows must be laid out to appear.
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /** Waits for the answer of one of the app's calls. */
    static <T> void call(java.util.function.Consumer<Callback<T>> request) throws Exception {
        // A one-element array lets the anonymous callback set the flag. It turns true only for a
        // successful response, so a failure or an error status leaves await waiting.
        final boolean[] done = {false};
        request.accept(new Callback<T>() {
            public void onResponse(Call<T> call, Response<T> response) {
                done[0] = response.isSuccessful();
            }

            public void onFailure(Call<T> call, Throwable t) {
            }
        });
        await("the call", () -> done[0]);
    }

    @Test
    public void favouriteComicsTopicsAndAuthors() throws Exception {
        // The explicit type witnesses on call are needed because T cannot be inferred from an
        // implicitly typed lambda; the three calls favourite comic 102 and topic 2 and follow
        // author 1.
        AccountJobsTest.signUp("13900003101", "secret31");
        final APIRestClient client = APIRestClient.getInstance();
        MeJobsTest.<EmptyDataResponse>call(cb -> client.addFavComic(102, "", cb));
        MeJobsTest.<EmptyDataResponse>call(cb -> client.addFavTopic(2, "", cb));
        MeJobsTest.<FollowingAuthorResponse>call(cb -> client.updateFollowingAuthor(1, "AuthorPage", "3", "", cb));

        final FavActivity comics = Robolectric.buildActivity(FavActivity.class, fromMeTab(R.id.profile_fav_comics)).setup().get();
        final View comicsContent = comics.findViewById(R.id.content_main);
        // Chapter 102 is the one saved with the title "Letter 2" elsewhere in these tests.
        await("the followed comic", () -> texts(comicsContent).contains("Letter 2"));

        final FavActivity subscriptions = Robolectric.buildActivity(FavActivity.class, fromMeTab(R.id.profile_subscribe)).setup().get();
        final View content = subscriptions.findViewById(R.id.content_main);
        await("the followed topic", () -> texts(content).contains("Iron Road"));
        final ViewPager pager = (ViewPager) content.findViewById(R.id.fav_viewpager);
        // The pager's second page lists followed authors, and its text is awaited the same way.
        pager.setCurrentItem(1);
        await("the followed author", () -> texts(content).contains("Qi Ke"));
    }
    @Test
    public void messagesListAndOpenEachByItsAction() throws Exception {
        // Another reader answers this reader's comment on chapter 101.
        answeredComment("13900003301", "13900003302", "first!", "welcome", 1);

        final MyMsgActivity activity = Robolectric.buildActivity(MyMsgActivity.class, fromMeTab(R.id.profile_messages)).setup().get();
        final RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Three notices: the reply, the new-chapter note and the welcome note.
        await("the notices", () -> recycler.getAdapter().getItemCount() == 3);
        String shown = texts(row(recycler, 0)) + texts(row(recycler, 1)) + texts(row(recycler, 2));
        // The shown text is the failure message. "welcome|" with the separator matches the whole
        // reply text, and the case keeps it apart from the "Welcome" note.
        assertTrue(shown, shown.contains("Welcome") && shown.contains("Spring Letters has a new chapter.") && shown.contains("welcome|"));

        // The reply, newest, opens the chapter it was written on.
        row(recycler, 0).findViewById(R.id.noti_layout).performClick();
        // The start is read from the application's shadow rather than the activity's.
        Intent comic = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ComicDetailActivity.class.getName(), comic.getComponent().getClassName());
        assertEquals(101L, comic.getLongExtra("comic_id", 0));

        // Newest first: the new chapter opens its topic, the welcome note its web page.
        row(recycler, 1).findViewById(R.id.noti_layout).performClick();
        Intent topic = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(1L, topic.getLongExtra("topic_id", 0));
        // Row 2 is the oldest notice, the welcome note.
        row(recycler, 2).findViewById(R.id.noti_layout).performClick();
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("webview_url").endsWith("/webapp/faq.html"));
    }

    @Test
    public void settingsPagesAndAbout() throws Exception {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, fromMeTab(R.id.profile_settings)).setup().get();
        // Signed out: no sign-out entry.
        assertEquals(View.GONE, more.findViewById(R.id.more_logout).getVisibility());

        more.findViewById(R.id.more_faq).performClick();
        Intent faq = shadowOf(more).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), faq.getComponent().getClassName());
        assertTrue(faq.getStringExtra("webview_url").endsWith("webapp/faq.html"));
        more.findViewById(R.id.more_agreement).performClick();
        Intent agreement = shadowOf(more).getNextStartedActivity();
        assertTrue(agreement.getStringExtra("webview_url").endsWith("anim/protocol.html"));

        more.findViewById(R.id.more_about).performClick();
        Intent aboutIntent = shadowOf(more).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, aboutIntent).setup().get();
        String version = ((TextView) about.findViewById(R.id.about_version)).getText().toString();
        // Only the start of the version text is checked.
        assertTrue(version, version.contains("v1.0(1"));
    }

    @Test
    public void dataSaverSwitchAsksBeforeAChapterOnMobileData() throws Exception {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, fromMeTab(R.id.profile_settings)).setup().get();
        // The switch turns low-traffic mode on in ImageQualityManager, which the chapter row then
        // consults.
        more.findViewById(R.id.more_save_mode_switch).performClick();
        assertTrue(ImageQualityManager.getInstance().isLowTraffic());
        // On Robolectric's mobile data, a chapter row now asks first instead of opening the reader.
        TopicDetailActivity topic = TopicJobsTest.openTopic(1);
        TopicJobsTest.row(topic.listFragment.mRecyclerView, 2).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MobileNetworkDialog);
        // Only the dialog appears: no reader is started.
        assertNull(shadowOf(topic).getNextStartedActivity());
        // A second click turns the mode back off, checked below.
        more.findViewById(R.id.more_save_mode_switch).performClick();
        assertFalse(ImageQualityManager.getInstance().isLowTraffic());
    }

    @Test
    public void messagesPageOnWithTheOlderNoticesBelow() throws Exception {
        // Twenty-one replies to this reader's comment fill more than the first page of messages.
        answeredComment("13900003311", "13900003312", "page me", "a reply", 21);

        // Built with the default intent rather than one from the profile tab.
        final MyMsgActivity activity = Robolectric.buildActivity(MyMsgActivity.class).setup().get();
        final RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // The first page holds 20 of the notices.
        await("the first page", () -> recycler.getAdapter().getItemCount() == 20);
        // Bringing each of the first 20 rows into view reaches the end of the list, which is
        // followed by the next page.
        for (int i = 0; i < 20; i++) {
            row(recycler, i);
        }
        // 21 replies plus the new-chapter and welcome notes make 23: the first page of 20, then
        // the 3 left.
        await("the next page", () -> recycler.getAdapter().getItemCount() == 23);
        // The next page goes below the first: the oldest notice, the welcome note, comes last.
        assertTrue(texts(row(recycler, 22)).contains("Welcome"));
    }

    @Test
    public void signedOutMessagesShowNoticesUnderTheLoginRow() throws Exception {
        final MyMsgActivity activity = Robolectric.buildActivity(MyMsgActivity.class).setup().get();
        final RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Signed out, row 0 is the login row, so the three items are the login row and two
        // notices, and the welcome note is in row 2.
        await("the notices", () -> recycler.getAdapter().getItemCount() == 3);
        assertTrue(texts(row(recycler, 2)).contains("Welcome"));
        // No toast means the signed-out load raised no message.
        assertNull(ShadowToast.getLatestToast());
        row(recycler, 0).findViewById(R.id.account_login_btn).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The reader comments on chapter 101, another reader answers it `replies` times, and the reader signs in again
     * through the sign-in page.
     */
    static void answeredComment(String reader, String replier, String comment, String reply, int replies) throws Exception {
        AccountJobsTest.signUp(reader, "secret33");
        final APIRestClient client = APIRestClient.getInstance();
        // The posted comment is captured so that each reply can quote its id.
        final PostCommentResponse[] posted = {null};
        // The wrapping callback stores the body, then forwards to call's callback so call sees the
        // success and stops waiting.
        MeJobsTest.<PostCommentResponse>call(cb -> client.postComment(101, comment, "", new Callback<PostCommentResponse>() {
            public void onResponse(Call<PostCommentResponse> call, Response<PostCommentResponse> response) {
                posted[0] = response.body();
                cb.onResponse(call, response);
            }

            public void onFailure(Call<PostCommentResponse> call, Throwable t) {
            }
        }));
        KKAccountManager.logout(RuntimeEnvironment.getApplication());
        AccountJobsTest.signUp(replier, "secret33");
        // Replies are sent one at a time, each awaited, so exactly `replies` of them exist.
        for (int i = 0; i < replies; i++) {
            MeJobsTest.<PostCommentResponse>call(cb -> client.replyComment(posted[0].getComment().getId(), reply, "", cb));
        }
        KKAccountManager.logout(RuntimeEnvironment.getApplication());
        // The reader signs back in through the sign-in page itself; waiting for it to finish marks
        // the sign-in done.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText(reader);
        ((EditText) login.findViewById(R.id.login_password)).setText("secret33");
        login.findViewById(R.id.login_submit).performClick();
        await("the sign-in", login::isFinishing);
    }
}
