/*
 * Holds a copy of the history entries and one editing flag shared by all rows. Binding reads that
 * flag to show the delete mark and each entry's own editing flag to mark its row selected. The
 * long-press handler flips the shared flag and refreshes every row, and stopEditing clears both
 * levels. Clicks check the flag at tap time, so the same row either opens content or goes to the
 * item listener, depending on the mode at that moment.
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
import com.cyvetec.comic.rest.TopicHistory;
import com.cyvetec.comic.ui.listener.OnRecyclerViewItemClickListener;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.Utility;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Reading history, one row per topic: cover, topic, the chapter last read and the latest
 * chapter's title. A tap goes on reading; a long press switches to editing, where a tap is
 * handed to the item listener instead. The row read last is marked while it is flagged.
 */
public class TopicHistoryAdapter extends RecyclerView.Adapter<TopicHistoryAdapter.HistoryViewHolder> {

    private final Activity activity;
    private final List<TopicHistory> histories = new ArrayList<>();
    private OnRecyclerViewItemClickListener<TopicHistory> onItemClickListener;
    /**
     * Adapter-wide mode, distinct from each TopicHistory's own editing flag, which marks a row as
     * selected.
     */
    private boolean editing;

    public TopicHistoryAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener<TopicHistory> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setData(List<TopicHistory> data) {
        histories.clear();
        if (data != null) {
            // setData does not notify; the caller has to refresh after it.
            histories.addAll(data);
        }
    }

    public TopicHistory getItem(int position) {
        return Utility.getOrNull(histories, position);
    }

    /**
     * Position of the topic read most recently, or -1 for an empty list.
     */
    public int getLastReadPosition() {
        int position = -1;
        // Starting below any readTime lets the first entry replace the start value; ties keep the
        // earliest index, e.g. read times 5, 9, 9 give position 1.
        long latest = Long.MIN_VALUE;
        for (int i = 0; i < histories.size(); i++) {
            if (histories.get(i).readTime > latest) {
                latest = histories.get(i).readTime;
                position = i;
            }
        }
        return position;
    }

    public void removeItem(int position) {
        // A position outside the list is ignored rather than throwing.
        if (position >= 0 && position < histories.size()) {
            histories.remove(position);
            // notifyItemRemoved lets the rows below move up; their click handlers read
            // getAdapterPosition at tap time, so they report the shifted positions.
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        histories.clear();
        notifyDataSetChanged();
    }

    public boolean isEditing() {
        return editing;
    }

    public void stopEditing() {
        editing = false;
        // Entry flags are cleared too, so no row keeps its selected state after editing ends.
        for (TopicHistory history : histories) {
            history.setEditing(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return histories.size();
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HistoryViewHolder(LayoutInflater.from(activity).inflate(R.layout.listitem_topic_history, parent, false));
    }

    @Override
    public void onBindViewHolder(final HistoryViewHolder holder, int position) {
        final TopicHistory history = histories.get(position);
        holder.topicTitle.setText(history.topicTitle);
        holder.comicTitle.setText(history.latestComicTitle);
        holder.itemView.setSelected(history.isEditing());
        // The delete mark follows the adapter mode, so all rows show or hide it together.
        holder.deleteMark.setVisibility(editing ? View.VISIBLE : View.GONE);
        if (TextUtils.isEmpty(history.coverImageUrl)) {
            holder.cover.setImageResource(R.drawable.ic_common_placeholder_s_115);
        } else {
            // Requests are tagged with the activity, so Picasso can pause or cancel them as a
            // group by that tag.
            Picasso.with(activity).load(history.coverImageUrl).placeholder(R.drawable.ic_common_placeholder_s_115).tag(activity).into(holder.cover);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time so a row moved by removeItem reports its current position; it
                // can be RecyclerView.NO_POSITION (-1) while the adapter is updating.
                int adapterPosition = holder.getAdapterPosition();
                if (editing) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, history, adapterPosition);
                    }
                } else if (history.comicId > 0) {
                    CommonUtil.openComicDetail(activity, history.comicId, history.comicTitle);
                } else {
                    CommonUtil.openTopicDetail(activity, history.topicId);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Toggles rather than only entering, so a long press while editing leaves the
                // mode; unlike stopEditing, it keeps the entries' own flags.
                editing = !editing;
                notifyDataSetChanged();
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    static class HistoryViewHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView topicTitle;
        final TextView comicTitle;
        final View deleteMark;

        HistoryViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.history_cover);
            topicTitle = (TextView) itemView.findViewById(R.id.history_topic_title);
            comicTitle = (TextView) itemView.findViewById(R.id.history_comic_title);
            // Views are looked up once per holder rather than on each bind.
            deleteMark = itemView.findViewById(R.id.history_delete);
        }
    }
}
