/*
 * Runs searches over topics and authors. With no keyword, the list shows the history adapter,
 * filled from a local database and from the hot-word service. search records the query in the
 * history, clears both result adapters and asks for the first topic page and the first author page
 * together. A response is dropped unless the query it captured still equals keyword, and the
 * selected tab decides which adapter the list shows. An empty first topic page switches the topic
 * list to recommended topics, with a hint shown while that tab is selected.
 */
package com.cyvetec.comic.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.business.search.HotWordManager;
import com.cyvetec.comic.business.search.SearchRecommendTopicManager;
import com.cyvetec.comic.db.DatabaseExecutor;
import com.cyvetec.comic.db.model.SearchHistoryModel;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.API.AuthorListResponse;
import com.cyvetec.comic.rest.model.API.FollowingAuthorResponse;
import com.cyvetec.comic.rest.model.API.TopicListResponse;
import com.cyvetec.comic.rest.model.HotWord;
import com.cyvetec.comic.rest.model.Topic;
import com.cyvetec.comic.rest.model.User;
import com.cyvetec.comic.ui.adapter.SearchAuthorsAdapter;
import com.cyvetec.comic.ui.adapter.SearchHistoryAdapter;
import com.cyvetec.comic.ui.base.GestureBaseActivity;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.Utility;
import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.manager.KKTrackAgent;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Search. Before a query the list shows the hot words and the search history; a query (typed, a
 * history entry or a hot word) searches topics (tab 0) and authors (tab 1), "key_search_tab"
 * choosing the first tab shown. With no topic found, recommended topics for the keyword are shown.
 */
public class SearchActivity extends GestureBaseActivity {

    /**
     * The count requested by both searches; a topic page this full is taken to have more after it.
     */
    private static final int PAGE_SIZE = 20;

    @BindView(R.id.search_edit)
    EditText mSearchEdit;
    @BindView(R.id.search_cancel)
    TextView mCancelText;
    @BindView(R.id.search_tab_topic)
    TextView mTopicTab;
    @BindView(R.id.search_tab_author)
    TextView mAuthorTab;
    @BindView(R.id.search_tab_layout)
    View mTabLayout;
    @BindView(R.id.search_recommend_hint)
    TextView mRecommendHint;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    SearchHistoryAdapter historyAdapter;
    TopicRowAdapter topicAdapter;
    SearchAuthorsAdapter authorsAdapter;
    /**
     * Null while the history is shown; onBackPressed, selectTab and the checks for outdated
     * responses all read it.
     */
    String keyword;
    /**
     * The tab the user picked. It is kept across queries and applied whenever results are shown.
     */
    int selectedTab;
    /**
     * The last topic page applied; load-more asks for the one after it.
     */
    int topicPage = 0;
    /**
     * The tab whose results the list shows, -1 before the first query shows one.
     */
    private int currentTabShown = -1;
    /**
     * True while the topic list holds recommended topics rather than search results.
     */
    private boolean mRecommendShown = false;
    /** The guide word that the hot-word service sent, shown as the box's hint. */
    private String guideText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);
        // Only an extra of 1 starts on authors; anything else starts on topics.
        selectedTab = getIntent().getIntExtra("key_search_tab", 0) == 1 ? 1 : 0;
        initAdapters();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL is the action an Enter key press reports, so Enter searches too.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    // The text is trimmed, so a box of spaces counts as empty and falls back to
                    // the guide word. With no guide word yet, search shows the empty-keyword
                    // toast.
                    String text = mSearchEdit.getText().toString().trim();
                    // An empty box searches the guide word the hot-word service suggests, once it came.
                    search(TextUtils.isEmpty(text) ? guideText : text);
                    return true;
                }
                return false;
            }
        });
        mCancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View.OnClickListener tabClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(v == mAuthorTab ? 1 : 0);
            }
        };
        mTopicTab.setOnClickListener(tabClick);
        mAuthorTab.setOnClickListener(tabClick);
        showHistory();
        loadHotWords();
    }

    @Override
    protected void onDestroy() {
        // Both managers come from getInstance and outlive this page, so their pending work is
        // cancelled before the base class's onDestroy.
        HotWordManager.getInstance().cancel();
        SearchRecommendTopicManager.getInstance().cancel();
        super.onDestroy();
    }

    private void initAdapters() {
        historyAdapter = new SearchHistoryAdapter(this, new SearchHistoryAdapter.SearchHistoryChangeListener() {
            @Override
            public void onHotWordSelected(String hotWord) {
                // A tapped hot word runs the same search as typed text, and search writes it into
                // the box.
                search(hotWord);
            }

            @Override
            public void onHistoryCleared() {
            }
        });
        topicAdapter = new TopicRowAdapter(this, "SearchPage", new TopicRowAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // topicPage advances only when a page arrives, so after a failed load-more the
                // same page is asked for again.
                searchTopics(topicPage + 1);
            }
        });
        authorsAdapter = new SearchAuthorsAdapter(this, new SearchAuthorsAdapter.AuthorAttentionListener() {
            @Override
            public void onAttentionClick(User user) {
                toggleFollow(user);
            }
        }, new SearchAuthorsAdapter.DataLoadListener() {
            @Override
            public void onLoadMore(int start) {
                // Authors are paged by a start offset that the adapter supplies, not by a page
                // number.
                searchAuthors(start);
            }
        }, null);
    }

    /**
     * The hint of the search box; the hot-word service supplies it.
     */
    public void setGuideText(String guideText) {
        // An empty guide word is ignored, so the previous hint and the fallback query stay.
        if (!TextUtils.isEmpty(guideText)) {
            this.guideText = guideText;
            mSearchEdit.setHint(guideText);
        }
    }

    private void loadHotWords() {
        HotWordManager.getInstance().loadHotWords(this, new HotWordManager.DataPrepareListener() {
            @Override
            public void onDataLoaded(List<HotWord> results) {
                historyAdapter.setHotWords(results);
            }

            @Override
            public void onGuideText(String text) {
                setGuideText(text);
            }

            @Override
            public void onFailed() {
                // On failure the adapter is given null instead of a list.
                historyAdapter.setHotWords(null);
            }
        });
    }

    final void showHistory() {
        // Clearing keyword first makes late search responses fail their query check, so they are
        // dropped.
        keyword = null;
        mTabLayout.setVisibility(View.GONE);
        mRecommendHint.setVisibility(View.GONE);
        mRecyclerView.setAdapter(historyAdapter);
        // The history loads asynchronously. The callback skips a gone activity, turns a null
        // result into an empty list and maps each model to its content string.
        SearchHistoryModel.loadHistory(new DatabaseExecutor.DAOCallBack<List<SearchHistoryModel>>() {
            @Override
            public void onResult(List<SearchHistoryModel> result) {
                if (Utility.isActivityGone(SearchActivity.this)) {
                    return;
                }
                List<String> history = new ArrayList<>();
                if (result != null) {
                    for (SearchHistoryModel model : result) {
                        history.add(model.getContent());
                    }
                }
                historyAdapter.setHistory(history);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back from the results returns to the history first.
        if (keyword != null) {
            mSearchEdit.setText("");
            showHistory();
        } else {
            super.onBackPressed();
        }
    }

    final void search(String text) {
        if (TextUtils.isEmpty(text)) {
            UIUtil.showToast(this, R.string.search_empty_keyword);
            return;
        }
        keyword = text;
        // The box is rewritten only when it differs, as for a hot word or the guide word, so typed
        // text keeps its cursor.
        if (!text.equals(mSearchEdit.getText().toString())) {
            mSearchEdit.setText(text);
            mSearchEdit.setSelection(text.length());
        }
        UIUtil.hideSoftInput(this, mSearchEdit);
        // A query searched again moves to the top of the history instead of showing twice.
        SearchHistoryModel.deleteByContent(text);
        SearchHistoryModel history = new SearchHistoryModel();
        history.setContent(text);
        SearchHistoryModel.save(history);
        KKTrackAgent.getInstance().track(this, EventType.Search);
        mTabLayout.setVisibility(View.VISIBLE);
        // Both result adapters are reset before any response arrives, so old results never appear
        // under the new keyword.
        topicAdapter.setTopics(null, false);
        authorsAdapter.showEmpty();
        // Reset to -1 so that selectTab reattaches the result adapter even when the same tab is
        // chosen again.
        currentTabShown = -1;
        selectTab(selectedTab);
        // Topics and authors are requested at the same time; each answer fills its own adapter,
        // whichever tab is showing.
        searchTopics(0);
        searchAuthors(0);
    }

    final void selectTab(int tab) {
        // Also runs before any query, so the chosen tab is remembered and used once results
        // arrive.
        selectedTab = tab;
        mTopicTab.setSelected(tab == 0);
        mAuthorTab.setSelected(tab == 1);
        if (keyword == null || tab == currentTabShown) {
            return;
        }
        currentTabShown = tab;
        mRecyclerView.setAdapter(tab == 0 ? topicAdapter : authorsAdapter);
        // The hint can only show on the topic tab.
        mRecommendHint.setVisibility(tab == 0 && mRecommendShown ? View.VISIBLE : View.GONE);
    }

    final void searchTopics(final int page) {
        // The keyword is captured so that a response to an older query can be recognised and
        // dropped.
        final String query = keyword;
        APIRestClient.getInstance().searchTopic(query, page, PAGE_SIZE, new Callback<TopicListResponse>() {
            @Override
            public void onResponse(Call<TopicListResponse> call, Response<TopicListResponse> response) {
                if (Utility.isActivityGone(SearchActivity.this) || response == null || !TextUtils.equals(query, keyword)) {
                    return;
                }
                TopicListResponse body = response.body();
                if (RetrofitErrorUtil.handleResponseError(SearchActivity.this, response) || body == null) {
                    return;
                }
                List<Topic> topics = body.getTopics();
                // With PAGE_SIZE 20, a page of 20 topics keeps load-more on, while a page of 13,
                // or a null list, turns it off.
                boolean hasMore = topics != null && topics.size() >= PAGE_SIZE;
                // Set only on success, so a failed or outdated page is requested again with the
                // same number.
                topicPage = page;
                if (page == 0) {
                    topicAdapter.setTopics(topics, hasMore);
                    // An empty first page turns to recommendations for the same query; any result
                    // hides the hint.
                    if (topicAdapter.isEmpty()) {
                        showRecommendTopics(query);
                    } else {
                        setRecommendShown(false);
                    }
                } else {
                    topicAdapter.appendTopics(topics, hasMore);
                }
            }

            @Override
            public void onFailure(Call<TopicListResponse> call, Throwable t) {
                if (!Utility.isActivityGone(SearchActivity.this)) {
                    RetrofitErrorUtil.handleFailure(SearchActivity.this);
                }
            }
        });
    }

    final void showRecommendTopics(final String query) {
        SearchRecommendTopicManager.getInstance().resetKeyword(query);
        SearchRecommendTopicManager.getInstance().loadTopics(this, query, new SearchRecommendTopicManager.DataPrepareListener() {
            @Override
            public void onTopicsLoaded(List<Topic> topics) {
                if (Utility.isActivityGone(SearchActivity.this) || !TextUtils.equals(query, keyword)) {
                    return;
                }
                // Recommendations replace the list with load-more turned off, and the hint shows
                // only if any arrived. onFailed leaves the empty list without a hint.
                topicAdapter.setTopics(topics, false);
                setRecommendShown(!topicAdapter.isEmpty());
            }

            @Override
            public void onFailed() {
            }
        });
    }

    private void setRecommendShown(boolean shown) {
        mRecommendShown = shown;
        // The hint shows only while the topic tab is selected; selectTab applies the flag again
        // when the tab changes.
        mRecommendHint.setVisibility(shown && selectedTab == 0 ? View.VISIBLE : View.GONE);
    }

    final void searchAuthors(final int start) {
        final String query = keyword;
        APIRestClient.getInstance().searchAuthors(query, start, PAGE_SIZE, new Callback<AuthorListResponse>() {
            @Override
            public void onResponse(Call<AuthorListResponse> call, Response<AuthorListResponse> response) {
                if (Utility.isActivityGone(SearchActivity.this) || response == null || !TextUtils.equals(query, keyword)) {
                    return;
                }
                AuthorListResponse body = response.body();
                if (RetrofitErrorUtil.handleResponseError(SearchActivity.this, response) || body == null) {
                    return;
                }
                // A null author list becomes an empty one, so the start-0 branch shows the
                // no-result state.
                List<User> authors = new ArrayList<>();
                if (body.getAuthors() != null) {
                    authors.addAll(body.getAuthors());
                }
                if (start == 0) {
                    if (authors.isEmpty()) {
                        authorsAdapter.showNoResult();
                    } else {
                        authorsAdapter.showResults(authors);
                    }
                } else if (!authors.isEmpty()) {
                    authorsAdapter.appendResults(authors);
                }
            }

            @Override
            public void onFailure(Call<AuthorListResponse> call, Throwable t) {
                if (!Utility.isActivityGone(SearchActivity.this)) {
                    RetrofitErrorUtil.handleFailure(SearchActivity.this);
                }
            }
        });
    }

    /**
     * Follows or unfollows an author from the results; the row shows the server's answer.
     */
    final void toggleFollow(final User user) {
        if (!KKAccountManager.requireLogin(this)) {
            return;
        }
        // Operation 0 asks to unfollow an author already followed, and 1 asks to follow one who is
        // not.
        final int operation = user.isFollowing() ? 0 : 1;
        // The author id is sent as a string built from the number.
        APIRestClient.getInstance().updateFollowingAuthor(operation, "SearchPage", "" + user.getId(), "",
                new Callback<FollowingAuthorResponse>() {
                    @Override
                    public void onResponse(Call<FollowingAuthorResponse> call, Response<FollowingAuthorResponse> response) {
                        if (Utility.isActivityGone(SearchActivity.this) || response == null || response.body() == null) {
                            return;
                        }
                        // The row follows the server's following flag, where 1 means followed, not
                        // the operation that was requested. A missing body changes nothing.
                        authorsAdapter.updateFollowing(user.getId(), response.body().getFollowing() == 1);
                    }

                    @Override
                    public void onFailure(Call<FollowingAuthorResponse> call, Throwable t) {
                        if (!Utility.isActivityGone(SearchActivity.this)) {
                            RetrofitErrorUtil.handleFailure(SearchActivity.this);
                        }
                    }
                });
    }
}
