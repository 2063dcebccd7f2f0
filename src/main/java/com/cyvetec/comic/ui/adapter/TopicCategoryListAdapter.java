/*
 * Keeps one list of topics, a header state (title and selected order) and an empty flag, and
 * derives every row from them. getItemCount and getItemViewType both read empty, so the switch
 * between topic rows and the message row happens only through setTopics, appendTopics, showEmpty
 * and clearData, each of which notifies a full refresh. A single marker, loadMoreRequestedAt,
 * makes onLoadMore fire once per list length. A further request therefore comes only after the
 * list has grown or been reset.
 */
package com.cyvetec.comic.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.rest.model.Topic;
import com.cyvetec.comic.util.CommonUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Topics of one discover category. Row 0 holds the category title and the sort orders (1
 * recommended, 2 most popular, 3 newest); picking one is reported as a page selection. Topics
 * follow, and showing the last one asks for more. An empty category shows one message row.
 */
public class TopicCategoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_TOPIC = 1;
    private static final int TYPE_EMPTY = 2;
    /**
     * Index i of this array stands for order i + 1, so the recommend view maps to page 1 and the
     * new view to page 3; reordering the array changes which page each view reports.
     */
    private static final int[] PAGE_VIEW_IDS = {R.id.category_order_recommend, R.id.category_order_hot, R.id.category_order_new};

    private final Activity activity;
    private final TopicRefreshListener refreshListener;
    private final List<Topic> topics = new ArrayList<>();
    private String title;
    private int page;
    private boolean empty;
    /**
     * List size at which onLoadMore was last called; -1 means none since the last reset, which
     * lets the request fire at any length.
     */
    private int loadMoreRequestedAt = -1;

    public TopicCategoryListAdapter(Activity activity, int page, TopicRefreshListener refreshListener) {
        this.activity = activity;
        this.page = page;
        this.refreshListener = refreshListener;
    }

    public void setTitle(String title) {
        this.title = title;
        // Only row 0 shows the title, so only the header is rebound.
        notifyItemChanged(0);
    }

    public void setPage(int page) {
        this.page = page;
        notifyItemChanged(0);
    }

    public void setTopics(List<Topic> topics, int page) {
        this.topics.clear();
        if (topics != null) {
            this.topics.addAll(topics);
        }
        this.page = page;
        // Always leaves the empty state, even for a null or empty list; with no topics the adapter
        // then shows the header alone.
        empty = false;
        loadMoreRequestedAt = -1;
        notifyDataSetChanged();
    }

    /**
     * Adds a further page of topics; with clearFirst the list is replaced instead.
     */
    public void appendTopics(List<Topic> topics, boolean clearFirst) {
        if (clearFirst) {
            this.topics.clear();
            // Without clearFirst the marker is kept, so the next request fires once the new last
            // row, at the larger size, is bound.
            loadMoreRequestedAt = -1;
        }
        if (topics != null) {
            this.topics.addAll(topics);
        }
        // With clearFirst and no new topics this turns the list into the message row.
        empty = this.topics.isEmpty();
        notifyDataSetChanged();
    }

    public void showEmpty() {
        topics.clear();
        empty = true;
        notifyDataSetChanged();
    }

    public void clearData() {
        topics.clear();
        empty = false;
        loadMoreRequestedAt = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The header is always present; e.g. 3 topics give 4 rows, and an empty category gives 2.
        return 1 + (empty ? 1 : topics.size());
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        return empty ? TYPE_EMPTY : TYPE_TOPIC;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        switch (viewType) {
            case TYPE_HEADER:
                // Anonymous holders keep no view fields, so each bind looks its views up with
                // findViewById.
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.listitem_category_header, parent, false)) {
                };
            case TYPE_EMPTY:
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.listitem_list_message, parent, false)) {
                };
            default:
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.listitem_find_event, parent, false)) {
                };
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View itemView = holder.itemView;
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                ((TextView) itemView.findViewById(R.id.category_title)).setText(title);
                for (int i = 0; i < PAGE_VIEW_IDS.length; i++) {
                    // Order numbers start at 1, matching the page values given to setPage and
                    // onPageSelected.
                    final int order = i + 1;
                    View orderView = itemView.findViewById(PAGE_VIEW_IDS[i]);
                    orderView.setSelected(order == page);
                    orderView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the already selected order does nothing, and with no
                            // listener the selection does not change either.
                            if (order != page && refreshListener != null) {
                                page = order;
                                notifyItemChanged(0);
                                refreshListener.onPageSelected(order);
                            }
                        }
                    });
                }
                break;
            case TYPE_EMPTY:
                ((TextView) itemView.findViewById(R.id.list_message)).setText(R.string.category_empty);
                itemView.findViewById(R.id.list_message_button).setVisibility(View.GONE);
                break;
            default:
                // Topics start at row 1, so row p shows topics[p - 1].
                bindTopic(itemView, topics.get(position - 1));
                // Row topics.size() is the last topic; e.g. with 20 topics, binding row 20 calls
                // onLoadMore once, and rebinding it after scrolling back does not call it again
                // until the list size changes.
                if (position == topics.size() && loadMoreRequestedAt != topics.size() && refreshListener != null) {
                    loadMoreRequestedAt = topics.size();
                    refreshListener.onLoadMore();
                }
                break;
        }
    }

    private void bindTopic(View itemView, final Topic topic) {
        ((TextView) itemView.findViewById(R.id.event_title)).setText(topic.getTitle());
        ImageView cover = (ImageView) itemView.findViewById(R.id.banner_img);
        if (TextUtils.isEmpty(topic.getCover_image_url())) {
            // Cancelling keeps an earlier load for this recycled view from later replacing the
            // placeholder.
            Picasso.with(activity).cancelRequest(cover);
            cover.setImageResource(R.drawable.ic_common_placeholder_l);
        } else {
            Picasso.with(activity).load(topic.getCover_image_url()).placeholder(R.drawable.ic_common_placeholder_l).into(cover);
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.openTopicDetail(activity, topic.getId());
            }
        });
    }

    public interface TopicRefreshListener {
        void onLoadMore();

        void onPageSelected(int page);
    }
}
