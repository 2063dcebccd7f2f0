/*
 * Shows popular topics in a three-column grid through RelatedTopicAdapter, and a tapped topic goes
 * back to the host EditFeedActivity as a RelatedTopic. The adapter's refresh listener asks
 * loadData for the next page, using the number of items shown as the offset. A single loading flag
 * allows only one request at a time. A response for offset 0 replaces the list; any other offset
 * appends to it.
 */
package com.cyvetec.comic.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.listener.OnResultListener;
import com.cyvetec.comic.manager.DataCategoryManager;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.API.HotTopicResponse;
import com.cyvetec.comic.rest.model.Topic;
import com.cyvetec.comic.ui.EditFeedActivity;
import com.cyvetec.comic.ui.adapter.RelatedTopicAdapter;
import com.cyvetec.comic.ui.listener.ListRefreshListener;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Picks the topic a feed is about from the popular topics, three to a row, paged as the list is
 * scrolled. The topic chosen goes back to the draft.
 */
public class RelatedTopicFragment extends Fragment {

    private TextView selectedView;
    private RelatedTopicAdapter adapter;
    private RelatedTopic selectedTopic;
    /**
     * True from the moment a request is sent until onResponse or onFailure runs. While it is set,
     * loadData returns at once, so a page asked for during a request is dropped, not queued.
     */
    private boolean loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_related_pick, container, false);
        selectedView = (TextView) view.findViewById(R.id.related_selected);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.related_list);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        adapter = new RelatedTopicAdapter();
        adapter.setResultListener(new OnResultListener() {
            @Override
            public void onResult(int position, Object... args) {
                // The adapter must pass a Topic as the first argument, or the cast throws.
                Topic topic = (Topic) args[0];
                EditFeedActivity activity = (EditFeedActivity) getActivity();
                activity.onTopicSelected(new RelatedTopic(topic.getId(), topic.getTitle()));
                activity.showFeedFragment();
            }
        });
        adapter.setRefreshListener(new ListRefreshListener() {
            @Override
            public void onRefresh(int count) {
                // The count of items already shown becomes the offset of the next page.
                loadData(count);
            }
        });
        recyclerView.setAdapter(adapter);
        showSelected();
        // The first showTopicFragment asks for the list before this view exists.
        loadData(0L);
        return view;
    }

    public void setSelectedTopic(RelatedTopic topic) {
        this.selectedTopic = topic;
        showSelected();
    }

    private void showSelected() {
        if (selectedView != null) {
            // With no topic chosen, the prompt string is shown instead of a title.
            selectedView.setText(selectedTopic == null ? getString(R.string.feed_add_topic) : selectedTopic.title);
        }
    }

    /**
     * Loads the popular topics from the given offset; 0 starts the list again.
     */
    public void loadData(final long since) {
        // adapter is null until onCreateView, so calls made before the view exists load nothing.
        if (adapter == null || loading) {
            return;
        }
        loading = true;
        // The stored category is sent as the request's gender parameter.
        int gender = DataCategoryManager.getInstance().getCategory(getActivity());
        // The long offset is cast to int for the request.
        APIRestClient.getInstance().getHotTopics(gender, (int) since, new Callback<HotTopicResponse>() {
            @Override
            public void onResponse(Call<HotTopicResponse> call, Response<HotTopicResponse> response) {
                // Cleared before any early return, so a response that arrives after the view is
                // gone still lets later loads run.
                loading = false;
                // Stops when the activity is gone, when the view is destroyed, or when
                // handleResponseError has already handled the response as an error.
                if (Utility.isActivityGone(getActivity()) || getView() == null || RetrofitErrorUtil.handleResponseError(getActivity(), response)) {
                    return;
                }
                if (response.body() != null) {
                    // The old list is cleared only when new data arrives, so it stays on screen
                    // during a reload; a null body leaves it as it was.
                    if (since == 0) {
                        adapter.clearTopics();
                    }
                    adapter.appendTopics(response.body().getTopics());
                }
            }

            @Override
            public void onFailure(Call<HotTopicResponse> call, Throwable t) {
                // A failure also clears the flag; the error is reported only while the activity is
                // still present.
                loading = false;
                if (!Utility.isActivityGone(getActivity())) {
                    RetrofitErrorUtil.handleError(getActivity());
                }
            }
        });
    }

    /**
     * The picker has nothing of its own to close, so back always returns to the draft.
     */
    public boolean handleBackPressed() {
        return false;
    }

    /**
     * Holds only the id and title of the topic that is handed to the draft.
     */
    public static class RelatedTopic {
        public final long id;
        public final String title;

        public RelatedTopic(long id, String title) {
            this.id = id;
            this.title = title;
        }
    }
}
