/*
 * Lists the user's reading history, which is loaded asynchronously from TopicHistoryModel, and
 * fills in each topic's latest comic title from a network request. It also lets the user hide one
 * entry or all of them after a confirmation dialog. loadHistory runs from onActivityCreated, and
 * its result goes to showHistory, which creates the adapter on first use. updateEmptyState then
 * switches between the list and the empty image. Deletion runs from confirmDelete through
 * trackRemoval to hideByIdAsync or hideAllAsync, then updates the adapter and the empty state. The
 * paused flag, together with the adapter's editing state, decides whether a tap asks to delete and
 * whether the last-read row is highlighted on resume.
 */
package com.cyvetec.comic.ui.fragment;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.data.OnResultCallback;
import com.cyvetec.comic.db.model.TopicHistoryModel;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.KKCallback;
import com.cyvetec.comic.rest.TopicHistory;
import com.cyvetec.comic.rest.model.TopicComicTitleResult;
import com.cyvetec.comic.ui.TopicHistoryActivity;
import com.cyvetec.comic.ui.adapter.TopicHistoryAdapter;
import com.cyvetec.comic.ui.listener.AlertDialogClickListener;
import com.cyvetec.comic.ui.listener.OnRecyclerViewItemClickListener;
import com.cyvetec.comic.util.Utility;
import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.entity.RemoveReadHistoryModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.squareup.picasso.Picasso;

import org.apache.http.Header;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicHistoryFragment extends BaseFragment {

    @BindView(R.id.empty_view)
    ImageView mEmptyView;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    LinearLayoutManager layoutManager;
    TopicHistoryAdapter adapter;
    /**
     * Read by the item click handler and by the delayed highlight; stopEditing resets it to false.
     */
    volatile boolean paused;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mRecyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        // While the list moves, Picasso requests tagged with the activity are paused, and they
        // resume once scrolling is idle. This only affects loads the adapter tags with the
        // activity.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Picasso.with(getActivity()).resumeTag(getActivity());
                } else {
                    Picasso.with(getActivity()).pauseTag(getActivity());
                }
            }
        });
        return view;
    }

    @Override
    public int getLayoutId() {
        return R.layout.topic_history_fragment;
    }

    @Override
    public Priority getPriority() {
        return Priority.LOW;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadHistory();
    }

    @Override
    public void onResume() {
        super.onResume();
        highlightLastRead();
    }

    /**
     * Returns early when there is no adapter, when the last-read position is negative, or when no
     * item exists there. Otherwise, after 400 ms it marks that item as editing and redraws only
     * that row.
     */
    private void highlightLastRead() {
        if (adapter == null) {
            return;
        }
        final int position = adapter.getLastReadPosition();
        if (position < 0) {
            return;
        }
        final TopicHistory last = adapter.getItem(position);
        if (last == null) {
            return;
        }
        // mEmptyView is used only to post to its message queue. The check on paused runs when the
        // delay ends, not when the task is posted.
        mEmptyView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!paused) {
                    last.setEditing(true);
                    adapter.notifyItemChanged(position);
                }
            }
        }, 400);
    }

    private void showHistory(List<TopicHistory> topics) {
        // A null list leaves the adapter's data untouched but still refreshes the empty state.
        if (topics != null) {
            // The adapter and its click listener are created once, on the first non-null result;
            // later calls only replace the data.
            if (adapter == null) {
                adapter = new TopicHistoryAdapter(getActivity());
                adapter.setOnItemClickListener(new OnRecyclerViewItemClickListener<TopicHistory>() {
                    @Override
                    public void onItemClick(View v, TopicHistory model, int position) {
                        // Taps ask for deletion only while paused or editing. The row position is
                        // passed as deleteCost, which deleteHistory uses as the adapter index to
                        // remove.
                        if (paused || adapter.isEditing()) {
                            confirmDelete(model.getId(), position, false);
                        }
                    }
                });
                mRecyclerView.setAdapter(adapter);
            }
            adapter.setData(topics);
            adapter.notifyDataSetChanged();
        }
        updateEmptyState();
    }

    final void updateEmptyState() {
        boolean isEmpty = Utility.isEmpty(adapter);
        FragmentActivity activity = getActivity();
        // The host activity's setLoadingVisible is called with true when the list has rows and
        // false when it is empty.
        if (activity instanceof TopicHistoryActivity) {
            ((TopicHistoryActivity) activity).setLoadingVisible(!isEmpty);
        }
        if (isEmpty) {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    public void onClearAllClick() {
        if (!Utility.isEmpty(adapter)) {
            // The id and position are ignored on the clear-all path, because confirmDelete calls
            // clearReadHistory instead of deleteHistory.
            confirmDelete(0, 0, true);
        }
    }

    public void stopEditing() {
        paused = false;
        final TopicHistoryAdapter historyAdapter = adapter;
        if (historyAdapter != null) {
            historyAdapter.stopEditing();
        }
    }

    private int getItemCount() {
        final TopicHistoryAdapter historyAdapter = adapter;
        // Returns 0 before the first result has created the adapter; this count is what
        // loadHistory passes to loadHistoryAsync.
        return historyAdapter != null ? historyAdapter.getItemCount() : 0;
    }

    public void loadHistory() {
        TopicHistoryModel.loadHistoryAsync(getItemCount(), new OnResultCallback<List<TopicHistory>>() {
            @Override
            public void onResult(List<TopicHistory> topicHistories) {
                // The list is shown first, so rows appear before their titles arrive. A null or
                // empty result stops here without a network request.
                showHistory(topicHistories);
                if (topicHistories == null || topicHistories.isEmpty()) {
                    return;
                }
                // Topic ids are collected in list order; three histories give a three-element
                // array.
                long[] topicIds = new long[topicHistories.size()];
                for (int i = 0; i < topicHistories.size(); i++) {
                    topicIds[i] = topicHistories.get(i).getTopicId();
                }
                deleteHistories(topicHistories, topicIds);
            }
        });
    }

    /**
     * Nothing is removed here. It requests update info for the topic ids and copies each returned
     * comic title onto the history with the same topic id.
     */
    private void deleteHistories(final List<TopicHistory> models, long[] topicIds) {
        APIRestClient client = APIRestClient.getInstance();

        client.getTopicComicTitleUpdateInfo(topicIds, new KKCallback<TopicComicTitleResult>() {
            @Override
            public void onSuccess(TopicComicTitleResult result, Header[] headers) {
                // Only a result with code 200 is applied; any other outcome leaves the titles as
                // they were.
                if (result != null && result.getCode() == 200) {
                    List<TopicComicTitleResult.TopicComicTitle> data = result.getData();
                    // Keyed by topic id, so if an id appears twice in the response, the last title
                    // wins. Histories with no entry keep their current title.
                    Map<Long, TopicComicTitleResult.TopicComicTitle> topicMap = new HashMap<>();
                    for (TopicComicTitleResult.TopicComicTitle title : data) {
                        topicMap.put(title.getTopicId(), title);
                    }
                    for (TopicHistory history : models) {
                        TopicComicTitleResult.TopicComicTitle comicTitle = topicMap.get(history.getTopicId());
                        if (comicTitle != null) {
                            history.setComicTitle(comicTitle.getComicTitle());
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    final void confirmDelete(final long id, final int deleteCost, final boolean clearAll) {
        // The dialog tag ends with uptimeMillis, so each dialog that is shown gets its own tag.
        final ConfirmDialog.Builder builder = ConfirmDialog.Builder.create(getChildFragmentManager());
        builder.setMessage(clearAll ? R.string.clear_confirm : R.string.confirm_delete)
                .setClickListener(new AlertDialogClickListener() {
                    @Override
                    public void onConfirm() {
                        // Tracking happens only on confirm, before the hide starts. Cancel only
                        // dismisses the dialog.
                        trackRemoval(clearAll);
                        if (clearAll) {
                            clearReadHistory();
                        } else {
                            deleteHistory(id, deleteCost);
                        }
                        builder.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        builder.dismiss();
                    }
                })
                .show("delete_feed_comment_" + SystemClock.uptimeMillis());
    }

    private void deleteHistory(long historyId, final int deleteCost) {
        // The row at deleteCost is removed from the adapter whatever hidden reports, then the
        // empty state is refreshed.
        TopicHistoryModel.hideByIdAsync(historyId, new OnResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean hidden) {
                if (adapter != null) {
                    adapter.removeItem(deleteCost);
                }
                updateEmptyState();
            }
        });
    }

    final void clearReadHistory() {
        // The adapter is cleared whatever the result reports, which shows the empty image.
        TopicHistoryModel.hideAllAsync(new OnResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean hidden) {
                if (adapter != null) {
                    adapter.clear();
                }
                updateEmptyState();
            }
        });
    }

    private void trackRemoval(boolean isAll) {
        // Fills the tracker's shared model for RemoveReadHistory, which track then sends. The
        // fields must be set before track is called.
        RemoveReadHistoryModel data = (RemoveReadHistoryModel) KKTrackAgent.getInstance().getModel(EventType.RemoveReadHistory);
        data.TriggerPage = "ReadHistoryPage";
        data.IsAllRemoved = isAll;
        KKTrackAgent.getInstance().track(getActivity(), EventType.RemoveReadHistory);
    }

}
