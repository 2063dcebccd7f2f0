/*
 * Drives the feed screens against the test server: the feed tab of MainActivity as sign-in and
 * follows change, a feed's detail screen with likes, comments, follow and report, the feed editor
 * across recreation and when posting with an image, a topic and a game link, and FeedTaskManager
 * posting two queued feeds. homeTab opens the home screen on one bottom tab and drains the
 * activities it started by itself, so later getNextStartedActivity calls see only what the test
 * triggered. Activities are built by hand from the intents that were started, and the home
 * controller is paused and resumed around them the way the real lifecycle would do. Screens are
 * polled with await and texts, and server state is read back through APIRestClient.
 */
package com.cyvetec.comic.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.cyvetec.comic.db.model.FeedModel;
import com.cyvetec.comic.hybrid.CommonHybridActivity;
import com.cyvetec.comic.manager.FeedTaskManager;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.API.CommentResponse;
import com.cyvetec.comic.rest.model.API.FeedDetailResponse;
import com.cyvetec.comic.rest.model.API.FeedListResponse;
import com.cyvetec.comic.rest.model.API.FollowingAuthorResponse;
import com.cyvetec.comic.rest.model.Comment;
import com.cyvetec.comic.rest.model.Feed;
import com.cyvetec.comic.storage.PreferencesStorageUtil;
import com.cyvetec.comic.ui.fragment.MainTabFeedFragment;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.library.ui.view.CommonTabLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import retrofit2.Callback;

import static com.cyvetec.comic.ui.TopicJobsTest.await;
import static com.cyvetec.comic.ui.MeJobsTest.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 26 to 28, the feed: the feed tab's subscribed feeds, a feed post with its comments, and writing a feed.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {

    /**
     * Starts the test server once for the class.
     */
    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    /** The app's home from its start, on the bottom tab at this index (2 feed, 3 me), with what it opened by itself taken off. */
    public static ActivityController<MainActivity> homeTab(int index) {
        // Marks the first launch as done before MainActivity is built, so the home screen starts
        // as it does after a first launch.
        PreferencesStorageUtil.markFirstLaunchDone(RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        ((CommonTabLayout) main.get().findViewById(R.id.bottom_tab)).getChildAt(index).performClick();
        // Idling lets the tab switch, and the loads it starts, run before anything is drained or
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        // The loop body is empty on purpose: each call removes one started intent, until none are
        // left.
        while (shadowOf(main.get()).getNextStartedActivity() != null) {
            // what the home screen opened by itself
        }
        // Returns the controller rather than the activity, so callers can pause and resume it
        // around the activities they build.
        return main;
    }

    @Test
    public void feedTabSignsInAndListsTheFeedsOfAnAuthorFollowedMeanwhile() throws Exception {
        // Signed out, the tab offers to sign in; sign up through it.
        ActivityController<MainActivity> controller = homeTab(2);
        final MainActivity main = controller.get();
        final View tab = main.getSupportFragmentManager().findFragmentByTag(MainTabFeedFragment.class.getSimpleName()).getView();
        // Signed out, the feed tab shows the feed_empty_not_login text, and its list button starts
        // LoginActivity.
        await("the sign-in prompt", () -> texts(tab).contains(main.getString(R.string.feed_empty_not_login)));
        tab.findViewById(R.id.list_message_button).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        controller.pause();
        // The sign-up goes through AccountJobsTest rather than the LoginActivity just started. The
        // tab is expected to show the signed-in empty state only after the resume.
        AccountJobsTest.signUp("13900002601", "secret26");
        controller.resume();
        await("the empty feed", () -> texts(tab).contains(main.getString(R.string.feed_empty_subscribe)));

        // Over on discover, the author's page follows the author; back on the feed tab, the list shows the feed.
        CommonTabLayout tabs = (CommonTabLayout) main.findViewById(R.id.bottom_tab);
        // Index 1 is the discover tab; a new account is sent to its profile editor from here, and
        // that intent is drained.
        tabs.getChildAt(1).performClick();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the profile editor a new account is sent to
        }
        // openAuthor starts AuthorActivity for author 1, which is built from that intent while
        // home is paused.
        CommonUtil.openAuthor(main, 1, "");
        controller.pause();
        final AuthorActivity author = Robolectric.buildActivity(AuthorActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The author has to be loaded before the tap; the button's selected state shows whether
        // the author is followed.
        await("the author", () -> author.author != null);
        author.mFollowButton.performClick();
        await("the follow", () -> author.mFollowButton.isSelected());
        controller.resume();
        tabs.getChildAt(2).performClick();
        // The followed author's post has to appear, while the subscribe prompt and "Sketches from
        // the desert trip" must not be in the list.
        await("the followed author's feed", () -> texts(tab).contains("Letter 4 is inked"));
        assertFalse(texts(tab).contains(main.getString(R.string.feed_empty_subscribe)));
        assertFalse(texts(tab).contains("Sketches from the desert trip"));

        // Signed out from the settings, the tab offers to sign in again and lists none of the account's feeds.
        controller.pause();
        // MoreActivity is built on its own here; its logout is confirmed through KKAccountManager
        // before home resumes.
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.more_logout).performClick();
        await("the sign-out", () -> !KKAccountManager.isLoggedIn(main));
        controller.resume();
        tabs.getChildAt(2).performClick();
        await("the sign-in prompt again", () -> texts(tab).contains(main.getString(R.string.feed_empty_not_login)));
        assertFalse(texts(tab).contains("Letter 4 is inked"));

        // Signed in again through the tab, the account's feeds are back.
        tab.findViewById(R.id.list_message_button).performClick();
        controller.pause();
        // Signing in again goes through the LoginActivity that the tab's button started, with the
        // same phone and password; the activity finishing marks the sign-in as done.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText("13900002601");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret26");
        login.findViewById(R.id.login_submit).performClick();
        await("the sign-in", login::isFinishing);
        controller.resume();
        tabs.getChildAt(2).performClick();
        await("the feed after signing in again", () -> texts(tab).contains("Letter 4 is inked"));

        // Unfollowing the author leaves the follow message alone on the list.
        CommonUtil.openAuthor(main, 1, "");
        controller.pause();
        final AuthorActivity again = Robolectric.buildActivity(AuthorActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The follow was kept on the server, so the second author page opens already selected; the
        // unfollow is tapped only after that.
        await("the author", () -> again.author != null && again.mFollowButton.isSelected());
        again.mFollowButton.performClick();
        await("the unfollow", () -> !again.mFollowButton.isSelected());
        controller.resume();
        tabs.getChildAt(2).performClick();
        // With no followed authors, the tab goes back to the subscribe message.
        await("the follow message", () -> texts(tab).contains(main.getString(R.string.feed_empty_subscribe)));
        assertFalse(texts(tab).contains("Letter 4 is inked"));
    }

    /** The shown row of the list that holds this text. */
    static View row(RecyclerView list, String text) {
        // Only attached children are searched, so a row scrolled out of view gives null. The loop
        // keeps overwriting, so when several rows match, the last one wins.
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            row = texts(list.getChildAt(i)).contains(text) ? list.getChildAt(i) : row;
        }
        return row;
    }

    /** The action bar's right-hand stub, the last of its three. */
    static void moreMenu(Activity activity) {
        // Depends on the order of the bar's children: the last child is the one tapped.
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.toolbar_actionbar);
        bar.getChildAt(bar.getChildCount() - 1).performClick();
    }

    /** The like count shown on the other reader's comment. */
    static String commentLikes(RecyclerView list) {
        // Trimmed, because the count text is compared as a plain number.
        return ((TextView) row(list, "Can't wait.").findViewById(R.id.comment_like_count)).getText().toString().trim();
    }

    /** A phone's height, so that the comments show below the post's pictures. */
    @Test
    @Config(qualifiers = "h640dp")
    public void feedPostCommentLikeFollowAndReport() throws Exception {
        // A reader who follows author 1 opens the author's feed from the feed tab.
        AccountJobsTest.signUp("13900002701", "secret27");
        // Follows author 1 through the API, so the feed tab lists that author's post without going
        // through the author page.
        final APIRestClient client = APIRestClient.getInstance();
        MeJobsTest.<FollowingAuthorResponse>call(cb -> client.updateFollowingAuthor(1, "AuthorPage", "1", "", cb));
        MainActivity main = homeTab(2).get();
        View tab = main.getSupportFragmentManager().findFragmentByTag(MainTabFeedFragment.class.getSimpleName()).getView();
        final RecyclerView feeds = (RecyclerView) tab.findViewById(R.id.recyclerView);
        // Waits for more than one row, as well as for the post's text, before a row is picked.
        await("the feed list", () -> feeds.getChildCount() > 1 && texts(feeds).contains("Letter 4 is inked"));
        row(feeds, "Letter 4 is inked").performClick();
        // The detail screen is built from the intent that the row tap started.
        final FeedDetailActivity detail = Robolectric.buildActivity(FeedDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        final RecyclerView list = (RecyclerView) detail.findViewById(R.id.recyclerView);
        await("the post and its comments", () -> texts(list).contains("Letter 4 is inked") && texts(list).contains("Can't wait."));

        // Like the post: the count goes up on screen and on the server.
        final TextView likes = (TextView) list.getChildAt(0).findViewById(R.id.like_count);
        // The expected text comes from the count shown before the tap; for example, "5" shown
        // means "6" is expected.
        final String liked = String.valueOf(Integer.parseInt(likes.getText().toString().trim()) + 1);
        list.getChildAt(0).findViewById(R.id.like_layout).performClick();
        await("the like", () -> liked.equals(likes.getText().toString().trim()));
        // The server has to agree with the screen: the post is liked, and its count equals the new
        // text.
        FeedDetailResponse post = TopicJobsTest.call(cb -> client.getFeedDetail(1, cb));
        assertTrue(post.isLiked());
        assertEquals(liked, String.valueOf(post.getLikeCount()));

        // Comment on it: the new comment goes on top and the counter counts it.
        final TextView commentCount = (TextView) detail.findViewById(R.id.feed_comment_count);
        // commentsBefore is used again after the delete, where the server's comment count must
        // come back to it.
        final int commentsBefore = Integer.parseInt(commentCount.getText().toString().trim());
        ((EditText) detail.findViewById(R.id.comment_edit)).setText("Inked beautifully");
        detail.findViewById(R.id.comment_send_layout).performClick();
        await("the new comment", () -> texts(list).contains("Inked beautifully"));
        assertEquals(String.valueOf(commentsBefore + 1), commentCount.getText().toString().trim());

        // Like the other reader's comment: its row shows the like, and a second tap takes it back.
        final String commentLikes = commentLikes(list);
        row(list, "Can't wait.").findViewById(R.id.comment_like_layout).performClick();
        // Waits until the shown count changes, then requires it to be exactly one higher.
        await("the comment like", () -> !commentLikes.equals(commentLikes(list)));
        assertEquals(Integer.parseInt(commentLikes) + 1, Integer.parseInt(commentLikes(list)));
        CommentResponse comments = TopicJobsTest.call(cb -> client.getFeedComments(1, "time", 0, 20, "", cb));
        for (Comment comment : comments.getComments()) {
            // On the server, only the other reader's comment is liked; every other comment must
            // not be.
            assertEquals("Can't wait.".equals(comment.getContent()), comment.is_liked());
        }
        // A second tap takes the like back, after which no comment on the server is liked.
        row(list, "Can't wait.").findViewById(R.id.comment_like_layout).performClick();
        await("the comment like taken back", () -> commentLikes.equals(commentLikes(list)));
        for (Comment comment : TopicJobsTest.call((Callback<CommentResponse> cb) -> client.getFeedComments(1, "time", 0, 20, "", cb)).getComments()) {
            assertFalse(comment.is_liked());
        }

        // Delete one's own comment: tap it and confirm.
        row(list, "Inked beautifully").performClick();
        // Tapping one's own comment opens a confirm dialog; the idle shows it so that
        // MeJobsTest.confirm can accept it.
        shadowOf(Looper.getMainLooper()).idle();
        MeJobsTest.confirm();
        await("the comment removed", () -> !texts(list).contains("Inked beautifully"));
        // Fetches up to 20 comments; after the delete, their number must equal the count shown
        // before the comment was added.
        assertEquals(commentsBefore, TopicJobsTest.call((Callback<CommentResponse> cb) -> client.getFeedComments(1, "time", 0, 20, "", cb)).getComments().size());

        // Unfollow the author from the more menu, then follow again; then report the post.
        moreMenu(detail);
        // item_first switches the follow state: the first tap unfollows and the same item follows
        // again later. Both are checked on screen and on the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.item_first).performClick();
        await("unfollowing the author", () -> !detail.feed.isFollowing());
        assertFalse(TopicJobsTest.call((Callback<FeedDetailResponse> cb) -> client.getFeedDetail(1, cb)).isFollowing());
        moreMenu(detail);
        ShadowDialog.getLatestDialog().findViewById(R.id.item_first).performClick();
        await("following the author", () -> detail.feed.isFollowing());
        assertTrue(TopicJobsTest.call((Callback<FeedDetailResponse> cb) -> client.getFeedDetail(1, cb)).isFollowing());
        moreMenu(detail);
        // item_second opens WebViewActivity on a URL that ends with the report path.
        ShadowDialog.getLatestDialog().findViewById(R.id.item_second).performClick();
        Intent report = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), report.getComponent().getClassName());
        assertTrue(report.getStringExtra("webview_url").endsWith("comics/feed/reporton"));
    }

    @Test
    public void feedDraftStaysAloneOnScreenWhenTheScreenIsRecreated() throws Exception {
        // Built without an intent. After recreate, the container must hold exactly one child with
        // the restored draft; a second child would be a fragment added again on restore.
        ActivityController<EditFeedActivity> controller = Robolectric.buildActivity(EditFeedActivity.class).setup();
        ((EditText) controller.get().findViewById(R.id.feed_edit)).setText("Half a draft");
        controller.recreate();
        ViewGroup container = (ViewGroup) controller.get().findViewById(R.id.fragment_container);
        assertEquals(1, container.getChildCount());
        assertEquals("Half a draft", ((EditText) container.getChildAt(0).findViewById(R.id.feed_edit)).getText().toString());
    }

    @Test
    public void writeAndPostAFeedWithAnImageAndATopic() throws Exception {
        AccountJobsTest.signUp("13900002801", "secret28");
        // Follows author 1 first, so the tab's reloaded list later holds both this account's post
        // and the author's.
        MeJobsTest.<FollowingAuthorResponse>call(cb -> APIRestClient.getInstance().updateFollowingAuthor(1, "AuthorPage", "1", "", cb));
        final MainActivity main = homeTab(2).get();
        main.findViewById(R.id.feed_add).performClick();
        // feed_add starts EditFeedActivity, which is built from that intent.
        final EditFeedActivity edit = Robolectric.buildActivity(EditFeedActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.feed_edit)).setText("Fan art of Letter 4");

        // Pick an image from the gallery, which hands back content, not a file.
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};
        // The content URI is registered with an input stream, so reading it through the resolver
        // gives exactly these bytes.
        Uri gallery = Uri.parse("content://media/external/images/media/28");
        shadowOf(edit.getContentResolver()).registerInputStream(gallery, new ByteArrayInputStream(image));
        edit.findViewById(R.id.feed_add_image).performClick();
        // The image button starts an activity for a result; the test answers it with RESULT_OK and
        // the content URI.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(gallery));

        // Relate a topic from the picker.
        edit.findViewById(R.id.feed_topic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView topics = (RecyclerView) edit.findViewById(R.id.related_list);
        // The picker's list is filled from the server, so the test waits for its first row.
        await("the topics to pick from", () -> topics.getChildCount() > 0);
        final String picked = texts(topics.getChildAt(0));
        topics.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The topic button must then show a title that is contained in the picked row's text.
        assertTrue(picked.contains(((TextView) edit.findViewById(R.id.feed_topic)).getText().toString()));

        // Link a game by its name and page.
        edit.findViewById(R.id.feed_game).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) edit.findViewById(R.id.game_name_edit)).setText("Letter Quest");
        ((EditText) edit.findViewById(R.id.game_link_edit)).setText(TestServer.start() + "/games/letter-quest");
        // Confirming saves the name and the link, which the posted feed's row shows later.
        edit.findViewById(R.id.game_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        edit.findViewById(R.id.feed_post).performClick();
        // Posting finishes the editor straight away, while the upload goes on, so the server's
        // feeds are polled next.
        assertTrue(edit.isFinishing());
        final APIRestClient client = APIRestClient.getInstance();
        final Feed[] posted = {null};
        // Reads the feed list each time; if several feeds have the text, the last one wins.
        await("the feed posted", () -> {
            for (Feed feed : TopicJobsTest.call((Callback<FeedListResponse> cb) -> client.getFeeds("0", 0, 0, 20, "", cb)).getFeeds()) {
                posted[0] = "Fan art of Letter 4".equals(feed.getContentText()) ? feed : posted[0];
            }
            return posted[0] != null;
        });
        // The feed tab shows feed_public_success once the post succeeds.
        await("the feed tab telling it", () -> ShadowToast.showedToast(main.getString(R.string.feed_public_success)));
        // The feed tab lists it on top, and it opens from there.
        View tab = main.getSupportFragmentManager().findFragmentByTag(MainTabFeedFragment.class.getSimpleName()).getView();
        final RecyclerView feeds = (RecyclerView) tab.findViewById(R.id.recyclerView);
        await("the posted feed in the list", () -> row(feeds, "Fan art of Letter 4") != null);
        // Its row shows its picture and the names of its topic and game, which open the topic and the game's page.
        View postedRow = row(feeds, "Fan art of Letter 4");
        // The row shows exactly one image, and both the topic title the server stored and the game
        // name.
        assertEquals(1, ((ViewGroup) postedRow.findViewById(R.id.feed_images)).getChildCount());
        assertTrue(texts(postedRow).contains(posted[0].getRelatedTopicTitle()) && texts(postedRow).contains("Letter Quest"));
        postedRow.findViewById(R.id.feed_related_topic).performClick();
        // The topic link has to open TopicDetailActivity with topic_id equal to the feed's related
        // topic.
        Intent topic = shadowOf(main).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(posted[0].getRelatedTopicId(), topic.getLongExtra("topic_id", 0));
        postedRow.findViewById(R.id.feed_related_link).performClick();
        assertEquals(CommonHybridActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        row(feeds, "Fan art of Letter 4").performClick();
        // Tapping the row passes the Feed as a parcelable, with the same id as on the server.
        Feed opened = shadowOf(main).getNextStartedActivity().getParcelableExtra(FeedDetailActivity.INTENT_EXTRA_FEED);
        assertEquals(posted[0].getId(), opened.getId());
        assertTrue(picked.contains(posted[0].getRelatedTopicTitle()));
        assertEquals(1, posted[0].getContent().getImages().length);
        // The image is in the server's storage, as uploaded.
        try (InputStream in = new URL(TestServer.start() + "/upload/" + posted[0].getContent().getImages()[0]).openStream()) {
            // The file under the server's upload path must be byte for byte what the resolver
            // gave.
            assertArrayEquals(image, in.readAllBytes());
        }

        // It stays on top of the followed author's feed when the tab loads its list again.
        CommonTabLayout tabs = (CommonTabLayout) main.findViewById(R.id.bottom_tab);
        tabs.getChildAt(1).performClick();
        // Switching away and back makes the tab load its list again; the wait ends when the
        // refresh stops.
        tabs.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) tab.findViewById(R.id.swipe_refresh_layout);
        await("the list loaded again", () -> !refresh.isRefreshing());
        // texts gives one string, so these are character positions; a smaller index means the row
        // comes earlier on screen.
        int own = texts(feeds).indexOf("Fan art of Letter 4");
        assertTrue(own >= 0 && own < texts(feeds).indexOf("Letter 4 is inked"));
    }

    /** A second feed posted while the first is still on its way: each reaches the server once. */
    @Test
    public void twoFeedsPostedOneAfterTheOtherArePostedOnceEach() throws Exception {
        AccountJobsTest.signUp("13900002802", "secret28");
        // Opens the home screen on the feed tab while the worker posts.
        homeTab(2);
        // The worker reports a feed done after deleting its rows; nothing it does later touches this test's database.
        final List<String> done = new ArrayList<>();
        // Records every finished feed's identity, whether it succeeded or not.
        FeedTaskManager.TaskListener listener = (identity, success, message) -> done.add(identity);
        FeedTaskManager.getInstance().addTaskListener(listener);
        for (String text : new String[] {"First of two posts", "Second of two posts"}) {
            FeedModel feed = new FeedModel();
            // Each row carries the signed-in user's id, type 1, a unique identity and no images.
            feed.userId = KKAccountManager.getInstance().getSignUserInfo(RuntimeEnvironment.getApplication()).getId();
            feed.feedType = 1;
            feed.createAt = System.currentTimeMillis();
            feed.identity = UUID.randomUUID().toString();
            feed.content = text;
            feed.setImagePaths(new String[0]);
            // Both feeds are added back to back, so the second is queued while the first is still
            // being posted.
            FeedTaskManager.getInstance().addFeed(feed);
        }
        // The listener is removed after the wait, so it gets nothing from later tests.
        await("both feeds done", () -> done.size() >= 2);
        FeedTaskManager.getInstance().removeTaskListener(listener);
        final int[] posted = new int[2];
        for (Feed feed : TopicJobsTest.call((Callback<FeedListResponse> cb) -> APIRestClient.getInstance().getFeeds("0", 0, 0, 20, "", cb)).getFeeds()) {
            posted[0] += "First of two posts".equals(feed.getContentText()) ? 1 : 0;
            posted[1] += "Second of two posts".equals(feed.getContentText()) ? 1 : 0;
        }
        // Each text must appear exactly once on the server; a feed posted twice would count 2.
        assertArrayEquals(new int[] {1, 1}, posted);
    }
}
