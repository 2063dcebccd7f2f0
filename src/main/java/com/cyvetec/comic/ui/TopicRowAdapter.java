/*
 * Holds a flat list of topics that the host replaces with setTopics or extends with appendTopics;
 * each call also sets whether another page exists. Binding the last row while that flag is set
 * clears it and calls the listener once. The host then passes the flag again with the next page.
 * Row taps read the tapped topic from the same list.
 */
package com.cyvetec.comic.ui;

import android.content.Context;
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
import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.entity.ReadTopicModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain topic rows (cover, title, author) for the author page and the search results. A row tap
 * fills the ReadTopic model with the trigger page and opens the topic. When the last row is shown
 * and more pages exist, the load-more listener is asked for the next page.
 */
class TopicRowAdapter extends RecyclerView.Adapter<TopicRowAdapter.TopicHolder> {

    /**
     * Called from onBindViewHolder when the last row is bound and more pages exist.
     */
    interface LoadMoreListener {
        void onLoadMore();
    }

    private final Context context;
    private final String triggerPage;
    private final List<Topic> topics = new ArrayList<>();
    private boolean hasMore = false;
    private LoadMoreListener loadMoreListener;

    TopicRowAdapter(Context context, String triggerPage, LoadMoreListener loadMoreListener) {
        this.context = context;
        this.triggerPage = triggerPage;
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Clears first and then delegates, so a null list empties the adapter.
     */
    void setTopics(List<Topic> list, boolean hasMore) {
        topics.clear();
        appendTopics(list, hasMore);
    }

    /**
     * A null list leaves the rows unchanged but still updates hasMore and refreshes.
     */
    void appendTopics(List<Topic> list, boolean hasMore) {
        if (list != null) {
            topics.addAll(list);
        }
        // The host sets this on every call; the adapter itself only ever clears it.
        this.hasMore = hasMore;
        notifyDataSetChanged();
    }

    boolean isEmpty() {
        return topics.isEmpty();
    }

    @Override
    public TopicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TopicHolder(LayoutInflater.from(context).inflate(R.layout.listitem_topic_row, parent, false));
    }

    @Override
    public void onBindViewHolder(TopicHolder holder, int position) {
        Topic topic = topics.get(position);
        holder.title.setText(topic.getTitle());
        holder.author.setText(topic.getUser() == null ? "" : topic.getUser().getNickname());
        if (!TextUtils.isEmpty(topic.getCover_image_url())) {
            Picasso.with(context).load(topic.getCover_image_url())
                    .placeholder(R.drawable.ic_common_placeholder_s_115).into(holder.cover);
        } else {
            Picasso.with(context).cancelRequest(holder.cover);
            holder.cover.setImageResource(R.drawable.ic_common_placeholder_s_115);
        }
        // Asked once per bind of the last row; the host clears hasMore while a page is loading.
        if (hasMore && position == topics.size() - 1 && loadMoreListener != null) {
            // Cleared before the callback, so rebinding the last row asks only once. For example,
            // with 20 rows, binding position 19 fires the listener, and later rebinds of position
            // 19 do nothing until appendTopics passes true again.
            hasMore = false;
            loadMoreListener.onLoadMore();
        }
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    class TopicHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView cover;
        final TextView title;
        final TextView author;

        TopicHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.topic_row_cover);
            title = (TextView) itemView.findViewById(R.id.topic_row_title);
            author = (TextView) itemView.findViewById(R.id.topic_row_author);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // getAdapterPosition is negative while the row is not placed in the adapter, and the
            // list may shrink between the tap and this check.
            if (position < 0 || position >= topics.size()) {
                return;
            }
            Topic topic = topics.get(position);
            // The shared tracker model is filled here and sent by TopicDetailActivity.onCreate
            // when the opened page starts.
            ReadTopicModel model = (ReadTopicModel) KKTrackAgent.getInstance().getModel(EventType.ReadTopic);
            model.TriggerPage = triggerPage;
            // The order number is the 0-based position in this adapter's list.
            model.TriggerOrderNumber = position;
            model.TopicID = topic.getId();
            model.TopicName = topic.getTitle();
            // With no user, AuthorID and NickName keep whatever values the model already held.
            if (topic.getUser() != null) {
                model.AuthorID = topic.getUser().getId();
                model.NickName = topic.getUser().getNickname();
            }
            CommonUtil.openTopicDetailParcel(context, topic);
        }
    }
}
