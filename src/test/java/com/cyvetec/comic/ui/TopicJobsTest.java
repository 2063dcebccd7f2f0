/*
 * Robolectric tests that drive the topic page, its about tab with reviews, the review detail page
 * and an author page against the stub server that TestServer starts. The helpers form a chain:
 * await idles the main looper until a condition holds, call turns an enqueued Retrofit request
 * into a blocking one by way of await, and signIn chains three such calls before passing the user
 * to the account manager. openTopic and openAbout take the intent that CommonUtil starts, build
 * that activity by hand and wait for its lists. Every test signs in with its own phone number, so
 * each gets a new account.
 */
package com.cyvetec.comic.ui;

import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.TestServer;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
import com.cyvetec.comic.rest.model.API.ReviewDetailResponse;
import com.cyvetec.comic.rest.model.SignUserInfo;
import com.cyvetec.comic.ui.view.ActionBar;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;
import java.util.function.Consumer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 23 to 25: a topic's page (chapters, follow), its about page with the reviews, and an author's page, against
 * the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicJobsTest {

    /**
     * Runs once before any test of the class, so the server is up before the first request.
     */
    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    /**
     * Polls the condition before each idle, so one that already holds returns at once; otherwise
     * it fails 15 s after entry. The short sleep lets other threads progress between idles of the
     * main looper.
     */
    public static void await(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The body of one enqueued call's answer. */
    @SuppressWarnings("unchecked")
    public static <T> T call(Consumer<Callback<T>> request) throws Exception {
        // A one-slot array, because the anonymous callback can only capture effectively final
        // locals; it holds either the Response or the Throwable, and null means no answer yet.
        final Object[] answer = new Object[1];
        request.accept(new Callback<T>() {
            public void onResponse(Call<T> call, Response<T> response) {
                // The whole Response is kept whatever its status, so for an error status the body
                // returned below is null rather than a failure.
                answer[0] = response;
            }

            public void onFailure(Call<T> call, Throwable t) {
                answer[0] = t;
            }
        });
        // Idling the main looper here is what lets a callback posted to it run.
        await("the server's answer", () -> answer[0] != null);
        if (answer[0] instanceof Throwable) {
            // Rethrown with the cause attached, so the test report shows why the request failed.
            throw new AssertionError("call failed", (Throwable) answer[0]);
        }
        return ((Response<T>) answer[0]).body();
    }

    /** Signs a new phone account up and in as LoginActivity does, and hands it to the account manager. */
    public static void signIn(String phone) throws Exception {
        // The three requests run strictly in turn, each awaited before the next starts.
        APIRestClient api = APIRestClient.getInstance();
        TopicJobsTest.<EmptyDataResponse>call(answer -> api.sendCode(phone, "signup", answer));
        // The code comes from StubServer.smsCode for the same phone after sendCode has answered;
        // the password here must match the one used to sign in below.
        TopicJobsTest.<EmptyDataResponse>call(answer -> api.phoneSignup(phone, StubServer.smsCode(phone), "secret", answer));
        KKAccountManager.getInstance().onLogin(KKMHApp.getInstance(), TopicJobsTest.<SignUserInfo>call(answer -> api.phoneSignin(null, phone, "secret", answer)));
    }

    /** Opens the topic as the lists do (CommonUtil.openTopicDetail) and waits for its chapters. */
    static TopicDetailActivity openTopic(long topicId) throws Exception {
        CommonUtil.openTopicDetail(RuntimeEnvironment.getApplication(), topicId);
        // The activity is started from the application context, so its shadow records the intent;
        // Robolectric does not launch it, hence the build and setup by hand.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final TopicDetailActivity topic = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
        // Waits until the chapter adapter holds more than one item.
        await("the topic's chapters", () -> topic.listFragment.mRecyclerView.getAdapter().getItemCount() > 1);
        return topic;
    }

    /** The row view at an adapter position, once laid out. */
    static View row(RecyclerView list, int position) {
        // Measured and laid out at an exact 480 by 2000 so that the RecyclerView binds its rows; a
        // position outside that area has no view holder and the call below then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void topicShowsItsChaptersOpensOneAndIsFollowed() throws Exception {
        TopicDetailActivity topic = openTopic(1);
        // Expected titles and counts are the stub server's data for topic 1.
        assertEquals("Spring Letters", topic.mTitleText.getText().toString());
        assertEquals("Lan Yu", topic.mAuthorText.getText().toString());
        RecyclerView chapters = topic.listFragment.mRecyclerView;
        assertEquals(4, chapters.getAdapter().getItemCount());

        // A chapter row opens the reader on that chapter.
        row(chapters, 2).performClick();
        // The row click starts the reader from the topic activity, so its shadow holds the intent.
        Intent reader = shadowOf(topic).getNextStartedActivity();
        assertEquals(ComicDetailActivity.class.getName(), reader.getComponent().getClassName());
        // A default of -1 makes a missing extra fail the check instead of matching.
        assertEquals(102, reader.getLongExtra("comic_id", -1));

        // Signed in, the follow button follows the topic on the server: a new page of it shows it followed.
        signIn("13900002301");
        // Signed in first, so the follow goes to the server rather than to a login screen.
        topic.mFollowButton.performClick();
        await("the follow", () -> topic.topicDetail.is_favourite());
        assertEquals(topic.getString(R.string.cancel_subscribe), topic.mFollowButton.getText().toString());
        // A second page loads the topic afresh, so its followed state comes from the server.
        TopicDetailActivity again = openTopic(1);
        await("the followed state", () -> again.mFollowButton.isSelected());
    }

    /** Opens the topic on its about tab, as CommonUtil.openTopicDetailAtTab does, and waits for its reviews. */
    static TopicDetailActivity openAbout(long topicId, int reviews) throws Exception {
        // Tab index 1 opens the about tab, whose list must be visible right after setup.
        CommonUtil.openTopicDetailAtTab(RuntimeEnvironment.getApplication(), topicId, 1);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final TopicDetailActivity topic = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, topic.mAboutRecyclerView.getVisibility());
        // The about adapter holds two rows before the reviews, the description row at 0 and the
        // row with the write button at 1, so 1 review gives 3 items.
        await("the reviews", () -> topic.aboutAdapter.getItemCount() == 2 + reviews && !TextUtils.isEmpty(topic.topicDetail.getDescription()));
        return topic;
    }

    @Test
    public void aboutShowsDescriptionAuthorsAndReviewsTakesALikeAndANewReview() throws Exception {
        signIn("13900002401");
        // Topic 1 has one review, which sits at row 2.
        final TopicDetailActivity topic = openAbout(1, 1);
        RecyclerView about = topic.mAboutRecyclerView;
        View info = row(about, 0);
        assertEquals("Two pen friends who never met.", ((TextView) info.findViewById(R.id.fragment_detail_desc)).getText().toString());
        RecyclerView authors = (RecyclerView) info.findViewById(R.id.recycler_view_authors);
        assertEquals("Lan Yu", ((TextView) row(authors, 0).findViewById(R.id.fragment_detail_author_name)).getText().toString());
        View review = row(about, 2);
        assertEquals("Slow and warm, like a letter should be.", ((TextView) review.findViewById(R.id.etv_topic_review_content)).getText().toString());

        // Like the review: the server counts it, as a reload shows.
        TextView likes = (TextView) review.findViewById(R.id.tv_like_count);
        // The count text is trimmed before parsing; the like must raise it by exactly one.
        final int before = Integer.parseInt(likes.getText().toString().trim());
        review.findViewById(R.id.layout_like).performClick();
        await("the like", () -> likes.getText().toString().trim().equals("" + (before + 1)));
        // Reloading from offset 0 rebinds the rows, so the count below is the server's.
        topic.loadReviews(0L);
        await("the reloaded like", () -> ((TextView) row(about, 2).findViewById(R.id.tv_like_count)).getText().toString().trim().equals("" + (before + 1)));

        // Write a review: the editor hands it back and the list, reloaded, shows it first.
        row(about, 1).findViewById(R.id.btn_review_contribute).performClick();
        // The editor is started for a result, which Robolectric does not deliver by itself.
        Intent write = shadowOf(topic).getNextStartedActivityForResult().intent;
        ReviewEditActivity edit = Robolectric.buildActivity(ReviewEditActivity.class, write).setup().get();
        edit.mReviewEdit.setText("Worth every letter.");
        edit.mSubmitButton.performClick();
        await("the saved review", edit::isFinishing);
        // Hands the editor's result code and data back to the topic page, which then reloads.
        shadowOf(topic).receiveResult(write, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // Two fixed rows plus the earlier review and the new one; the new one shows at row 2.
        await("the new review in the list", () -> topic.aboutAdapter.getItemCount() == 4);
        assertEquals("Worth every letter.", ((TextView) row(about, 2).findViewById(R.id.etv_topic_review_content)).getText().toString());
    }

    /** The right-hand stub of a page's action bar, then the item of the menu that it opens; the screen then draws. */
    static void menuItem(ReviewDetailActivity detail, int item) {
        // Opens the menu dialog; the item is then looked up in the latest dialog.
        detail.mActionBar.getChildAt(ActionBar.STUB_RIGHT).performClick();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reviewDetailTakesALikeAReportAnEditAndADelete() throws Exception {
        signIn("13900002402");
        // The user's own review on topic 2 is posted before the page opens, so it shows at row 2
        // and the other reader's at row 3.
        TopicJobsTest.<ReviewDetailResponse>call(answer -> APIRestClient.getInstance().contributeReview(2, "Sand in every panel.", answer));
        TopicDetailActivity topic = openAbout(2, 2);
        RecyclerView about = topic.mAboutRecyclerView;

        // Another reader's review: like it, and report it.
        row(about, 3).performClick();
        ReviewDetailActivity other = Robolectric.buildActivity(ReviewDetailActivity.class, shadowOf(topic).getNextStartedActivity()).setup().get();
        assertEquals("The desert pages are beautiful.", other.mTvContent.getText().toString());
        // Taken before the like, to check the shown count rises by one.
        final long likes = other.review.getLikes_count();
        other.mLayoutLike.performClick();
        await("the like", () -> other.review.is_liked());
        assertEquals("" + (likes + 1), other.mTvLikeStatus.getText().toString());
        // The report item opens a web page rather than a request from this screen.
        menuItem(other, R.id.top_item);
        Intent report = shadowOf(other).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), report.getComponent().getClassName());
        assertTrue(report.getStringExtra("webview_url").endsWith("comics/review/reporton"));

        // The reader's own review: edit it after the warning, then delete it.
        row(about, 2).performClick();
        ReviewDetailActivity mine = Robolectric.buildActivity(ReviewDetailActivity.class, shadowOf(topic).getNextStartedActivity()).setup().get();
        // Editing goes through a warning dialog whose OK button starts the editor.
        menuItem(mine, R.id.item_first);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent editing = shadowOf(mine).getNextStartedActivityForResult().intent;
        ReviewEditActivity edit = Robolectric.buildActivity(ReviewEditActivity.class, editing).setup().get();
        assertEquals("Sand in every panel.", edit.mReviewEdit.getText().toString());
        edit.mReviewEdit.setText("Sand and wind in every panel.");
        edit.mSubmitButton.performClick();
        await("the saved edit", edit::isFinishing);
        shadowOf(mine).receiveResult(editing, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // The detail page updates its text from the returned result at once, with no reload.
        assertEquals("Sand and wind in every panel.", mine.mTvContent.getText().toString());

        // Deleting also asks for confirmation, then finishes the detail page.
        menuItem(mine, R.id.item_second);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        await("the deletion", mine::isFinishing);
        // The topic page already dropped the deleted review, leaving two fixed rows and one
        // review.
        assertEquals(3, topic.aboutAdapter.getItemCount());
        topic.loadReviews(0L);
        // The reload confirms the server deleted it too.
        await("the reload", () -> !topic.reviewsLoading);
        assertEquals(3, topic.aboutAdapter.getItemCount());
    }

    @Test
    public void authorPageShowsTheAuthorsTopicsAndIsFollowed() throws Exception {
        signIn("13900002501");
        // From the author strip of a topic's about page.
        TopicDetailActivity topic = openAbout(4, 0);
        // The first row of the author strip inside the description row opens the author page.
        row((RecyclerView) row(topic.mAboutRecyclerView, 0).findViewById(R.id.recycler_view_authors), 0).performClick();
        Intent intent = shadowOf(topic).getNextStartedActivity();
        final AuthorActivity author = Robolectric.buildActivity(AuthorActivity.class, intent).setup().get();
        // Both the author and two topics must arrive before the checks below.
        await("the author and the topics", () -> author.author != null && author.topicAdapter.getItemCount() == 2);
        assertEquals("Mo Shan", author.mNameText.getText().toString());
        assertEquals("Sword, road and sea.", author.mIntroText.getText().toString());
        assertEquals("Iron Road", ((TextView) row(author.mRecyclerView, 0).findViewById(R.id.topic_row_title)).getText().toString());

        // A topic row opens that topic.
        row(author.mRecyclerView, 1).performClick();
        // The topic row passes a parcelable topic rather than an id extra.
        assertEquals(4, ((com.cyvetec.comic.rest.model.Topic) shadowOf(author).getNextStartedActivity().getParcelableExtra("topic")).getId());

        // Follow: the server keeps it, as the page opened again shows.
        author.mFollowButton.performClick();
        await("the follow", () -> author.mFollowButton.isSelected());
        // The same intent builds a fresh page, whose follow state is loaded from the server.
        final AuthorActivity again = Robolectric.buildActivity(AuthorActivity.class, intent).setup().get();
        await("the followed state", () -> again.author != null);
        assertTrue(again.mFollowButton.isSelected());
    }
}
