/*
 * A process-wide singleton that pages hot search words from the server and caches them. While the
 * server's since cursor is non-negative, each load fetches the next page and appends it to the
 * cache. Once the server returns since equal to -1, loads stop calling the network and cycle
 * through the cached words ten at a time. The cancel flag, cursor, cache and read position are
 * shared by every caller, and the listener receives exactly one of onDataLoaded or onFailed per
 * load.
 */
package com.cyvetec.comic.business.search;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.API.HotWordsResponse;
import com.cyvetec.comic.rest.model.HotWord;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.Utility;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HotWordManager {
    private static volatile HotWordManager instance;
    List<HotWord> hotWords;
    int position;
    /**
     * Server cursor: 0 before the first fetch, the value from the last response afterwards, and -1
     * once the server has no more pages.
     */
    long since;
    String guideText;

    /**
     * Set by cancel and checked by the next callback, which clears it and reports failure instead
     * of applying the response.
     */
    boolean cancelled;

    private final int pageSize = 10;
    private HotWordManager() {
        reset();
    }

    public static HotWordManager getInstance() {
        if (instance == null) {
            synchronized (HotWordManager.class) {
                if (instance == null) {
                    instance = new HotWordManager();
                }
            }
        }
        return instance;
    }

    public void reset() {
        hotWords = new ArrayList<>();
        position = 0;
        since = 0;
        guideText = "";
    }

    /**
     * Returns up to pageSize cached words from position, wrapping to the start once the end has
     * been reached. For example, with 23 words and position 20 it returns words 20 to 22 and sets
     * position to 23; the next call wraps to 0 and returns words 0 to 9. An empty cache returns an
     * empty list.
     */
    final List<HotWord> nextBatch() {
        if (position >= hotWords.size()) position = 0;
        int start = position;
        int end = position + pageSize;
        if (end >= hotWords.size()) {
            end = hotWords.size();
        }
        position = end;
        List<HotWord> results = new ArrayList<>();
        results.addAll(hotWords.subList(start, end));
        return results;
    }

    public void loadHotWords(final Context context, final DataPrepareListener listener) {
        cancelled = false;
        if (hotWords == null) reset();
        // A negative position or a cursor below -1 fails immediately, a cursor of -1 serves from
        // the cache without a request, and any other cursor fetches the next server page.
        if (since < -1 || position < 0) {
            listener.onFailed();
        } else if (since == -1) {
            listener.onDataLoaded(nextBatch());
        } else {
            APIRestClient.getInstance().getHotWords(since, pageSize, new Callback<HotWordsResponse>() {
                @Override
                public void onResponse(Call<HotWordsResponse> call, Response<HotWordsResponse> response) {
                    // Cancellation is checked before anything else, so a cancelled load never
                    // changes the cursor or the cache.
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
                    HotWordsResponse body = response.body();
                    if (body == null) {
                        listener.onFailed();
                        return;
                    }

                    // Guide text is forwarded only when it is non-empty and differs from the last
                    // text forwarded, so repeated pages do not fire onGuideText again.
                    if (!TextUtils.isEmpty(body.getGuideText()) && !body.getGuideText().equals(guideText)) {
                        guideText = body.getGuideText();
                        listener.onGuideText(guideText);
                    }
                    List<HotWord> responseWords = body.getHotWords();
                    since = body.getSince();
                    // When the server signals the end, the batch is served from the cached list
                    // through nextBatch and this response's words are not appended.
                    if (since == -1) {
                        listener.onDataLoaded(nextBatch());
                    } else if (responseWords == null) {
                        listener.onFailed();
                    } else {
                        hotWords.addAll(responseWords);
                        // Moving position to the end of the cache makes the first cached batch
                        // start again from index 0 once the server is exhausted.
                        position = hotWords.size();
                        listener.onDataLoaded(responseWords);
                    }
                }

                @Override
                public void onFailure(Call<HotWordsResponse> call, Throwable t) {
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

    public void cancel() {
        cancelled = true;
    }

    public interface DataPrepareListener{
        void onDataLoaded(List<HotWord> results);
        void onGuideText(String text);
        void onFailed();
    }
}
