package com.cyvetec.comic.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.TestServer;
import com.cyvetec.comic.db.model.SearchHistoryModel;
import com.cyvetec.comic.storage.PreferencesStorageUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.cyvetec.comic.ui.TopicJobsTest.await;
import static com.cyvetec.comic.ui.TopicJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 35: search (SearchActivity) against the server replacement: hot words, history, topic and author results,
 * recommended topics.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Types a query and sends it from the keyboard. */
    static void query(SearchActivity search, String keyword) {
        search.mSearchEdit.setText(keyword);
        search.mSearchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchShowsHotWordsHistoryResultsAndRecommendations() throws Exception {
        TopicJobsTest.signIn("13900003501");
        // The search button of the home tab.
        PreferencesStorageUtil.markFirstLaunchDone(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_search).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        final RecyclerView list = search.mRecyclerView;
        await("the hot words", () -> ((ViewGroup) row(list, 0).findViewById(R.id.layout_hot_words)).getChildCount() == 4);
        assertEquals("Spring Letters", search.mSearchEdit.getHint().toString());

        // Topics and authors found for a keyword; the author is followed from the results.
        query(search, "Mo Shan");
        await("the topics found", () -> search.topicAdapter.getItemCount() == 2);
        assertEquals("Iron Road", text(row(list, 0), R.id.topic_row_title));
        search.mAuthorTab.performClick();
        await("the authors found", () -> search.authorsAdapter.getItemCount() == 1 && list.getAdapter() == search.authorsAdapter);
        assertEquals("Mo Shan", text(row(list, 0), R.id.author_name));
        row(list, 0).findViewById(R.id.btn_fav).performClick();
        await("the follow", () -> row(list, 0).findViewById(R.id.btn_fav).getVisibility() == View.GONE);

        // Nothing found: recommended topics instead, under their hint.
        search.mTopicTab.performClick();
        query(search, "zzz");
        await("the recommended topics", () -> search.topicAdapter.getItemCount() > 0);
        assertEquals(View.VISIBLE, search.mRecommendHint.getVisibility());

        // Back to the history: the newest query first; an entry searches again and moves to the top.
        search.onBackPressed();
        await("the history", () -> list.getAdapter().getItemCount() == 4);
        assertEquals("zzz", text(row(list, 2), R.id.search_history_item_tv));
        row(list, 3).performClick();
        assertEquals("Mo Shan", search.keyword);
        search.onBackPressed();
        await("the history", () -> list.getAdapter().getItemCount() == 4 && text(row(list, 2), R.id.search_history_item_tv).equals("Mo Shan"));

        // Delete one entry, then a hot word opens its topic, then clear the history: the stored one follows.
        row(list, 3).findViewById(R.id.search_history_item_del).performClick();
        await("the deletion", () -> SearchHistoryModel.listHistory().size() == 1);
        ((ViewGroup) row(list, 0).findViewById(R.id.layout_hot_words)).getChildAt(1).performClick();
        Intent topic = shadowOf(search).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        row(list, 1).findViewById(R.id.btn_clear).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        await("the cleared history", () -> SearchHistoryModel.listHistory().isEmpty());
    }
}
