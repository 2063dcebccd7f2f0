/*
 * A process-wide singleton that pages recommended topics for each search keyword, keeping a
 * separate cache, read position and server cursor per keyword in three maps. While a keyword's
 * cursor is non-negative, each load fetches five more topics and appends them to that keyword's
 * cache. Once the server returns -1, loads cycle through the cached topics locally. A single
 * cancel flag covers all keywords, so cancel affects whichever load's callback arrives next.
 */
package com.cyvetec.comic.business.search;

import android.app.Activity;
import android.content.Context;

import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.API.SearchRecommendTopicsResponse;
import com.cyvetec.comic.rest.model.Topic;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchRecommendTopicManager {
    private static volatile SearchRecommendTopicManager instance;

    /**
     * Each keyword's cached topics; the list object is shared with in-flight callbacks, which
     * append to it directly.
     */
    private Map<String, List<Topic>> topicsByKeyword;
    Map<String, Integer> positionByKeyword;
    Map<String, Long> sinceByKeyword;

    boolean cancelled;

    private final int pageSize = 5;
    private SearchRecommendTopicManager() {
        topicsByKeyword = new HashMap<>();
        positionByKeyword = new HashMap<>();
        sinceByKeyword = new HashMap<>();
    }

    public static SearchRecommendTopicManager getInstance() {
        if (instance == null) {
            synchronized (SearchRecommendTopicManager.class) {
                if (instance == null) {
                    instance = new SearchRecommendTopicManager();
                }
            }
        }
        return instance;
    }

    public boolean isTopicListEmpty(String keyword) {
        // True when the map is null, the keyword has never been loaded or its cached list is
        // empty.
        return topicsByKeyword == null || topicsByKeyword.get(keyword) == null || topicsByKeyword.get(keyword).size() == 0;
    }

    /**
     * Returns up to pageSize topics starting at position, wrapping to 0 once the end is reached,
     * and stores the new end as the keyword's position. For example, with 12 cached topics and
     * position 10 it returns 2 topics and stores 12; the next call wraps and returns topics 0 to
     * 4.
     */
    private List<Topic> takeNextTopics(List<Topic> topicList, int position, String keyword) {
        if (position >= topicList.size()) position = 0;
        int start = position;
        int end = position + pageSize;
        if (end >= topicList.size()) {
            end = topicList.size();
        }
        positionByKeyword.put(keyword, end);
        List<Topic> results = new ArrayList<>();
        results.addAll(topicList.subList(start, end));
        return results;
    }

    /**
     * Replaces the keyword's cache with a new empty list and sets both its position and its cursor
     * to 0, so the next load starts again from the first server page.
     */
    public void resetKeyword(String keyword) {
        topicsByKeyword.put(keyword, new ArrayList<Topic>());
        positionByKeyword.put(keyword, 0);
        sinceByKeyword.put(keyword, 0l);
    }

    public void loadTopics(final Context context, final String keyword, final DataPrepareListener listener) {
        cancelled = false;
        // A keyword seen for the first time gets its initial state, so the three map lookups below
        // find values for it.
        if (topicsByKeyword.get(keyword) == null) resetKeyword(keyword);

        final List<Topic> loadedTopics = topicsByKeyword.get(keyword);
        // Position and cursor are read once here, and the callback uses this captured position
        // even if the stored one changes before the response arrives.
        final Integer position = positionByKeyword.get(keyword);
        Long since = sinceByKeyword.get(keyword);
        // Missing or out-of-range state fails immediately, a cursor of -1 serves from the cache,
        // and any other cursor requests the next server page.
        if (position == null || since == null || since < -1 || position < 0) {
            listener.onFailed();
        } else if (since == -1) {
            listener.onTopicsLoaded(takeNextTopics(loadedTopics, position, keyword));
        } else {
            APIRestClient.getInstance().getSearchRecommendTopics(keyword, since, pageSize, new Callback<SearchRecommendTopicsResponse>() {
                @Override
                public void onResponse(Call<SearchRecommendTopicsResponse> call, Response<SearchRecommendTopicsResponse> response) {
                    // Cancellation wins over every other outcome, and clearing the flag lets the
                    // next load proceed normally.
                    if (cancelled) {
                        cancelled = false;
                        listener.onFailed();
                        return;
                    }
                    if (context instanceof Activity) {
                        if (Utility.isActivityGone((Activity) context)) {
                            listener.onFailed();
                            return;
                        }
                    }
                    if (response == null) {
                        listener.onFailed();
                        return;
                    }

                    if (RetrofitErrorUtil.handleResponseError(context, response)) {
                        listener.onFailed();
                        return;
                    }
                    SearchRecommendTopicsResponse body = response.body();
                    if (body == null) {
                        listener.onFailed();
                        return;
                    }
                    List<Topic> responsedTopics = body.getTopics();
                    // A null topic list is treated as empty, so an end-of-data response can still
                    // complete without calling onFailed.
                    if (responsedTopics == null) responsedTopics = new ArrayList<>();
                    sinceByKeyword.put(keyword, body.getSince());
                    // When the server signals the end, topics in this response are not appended
                    // and the batch comes from the cache at the position captured when the load
                    // started.
                    if (body.getSince() == -1) {
                        listener.onTopicsLoaded(takeNextTopics(loadedTopics, position, keyword));
                    } else {
                        loadedTopics.addAll(responsedTopics);
                        // Setting the position to the cache size makes the first local batch,
                        // after the server is exhausted, wrap to the start of the cache.
                        positionByKeyword.put(keyword, loadedTopics.size());
                        listener.onTopicsLoaded(responsedTopics);
                    }
                }

                @Override
                public void onFailure(Call<SearchRecommendTopicsResponse> call, Throwable t) {
                    if (cancelled) {
                        cancelled = false;
                        listener.onFailed();
                        return;
                    }
                    if (context == null) {
                        listener.onFailed();
                        return;
                    }

                    RetrofitErrorUtil.handleRequestFailure(context);
                    listener.onFailed();
                }
            });
        }
    }

    /**
     * Only sets the flag; the request keeps running, and its callback reports onFailed instead of
     * updating the keyword's state.
     */
    public void cancel() {
        cancelled = true;
    }

    public interface DataPrepareListener{
        void onTopicsLoaded(List<Topic> topics);
        void onFailed();
    }
}
