/*
 * Shows related topics as cover-and-title cells, each a third of the screen width after four 16dp
 * gaps. The list only grows through appendTopics or empties through clearTopics. Binding the last
 * row reports the current count to a ListRefreshListener so the caller can fetch more. A tap
 * passes the row position and its topic to an OnResultListener.
 */
package com.cyvetec.comic.ui.adapter;

import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.listener.OnResultListener;
import com.cyvetec.comic.manager.ImageQualityManager;
import com.cyvetec.comic.rest.model.Topic;
import com.cyvetec.comic.ui.listener.ListRefreshListener;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.Utility;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class RelatedTopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Topic> topics;
    private OnResultListener resultListener;
    private ListRefreshListener refreshListener;
    /**
     * Integer math, computed once per adapter. For example, a 1080 px screen with 16dp at 48 px
     * gives (1080 − 192) / 3 = 296 px.
     */
    private final int itemWidth=(Utility.getScreenWidth(KKMHApp.getInstance()) - UIUtil.getDimensionPixelSize(R.dimen.dimens_16dp) * 4) / 3;

    public void setResultListener(OnResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setRefreshListener(ListRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Only a list that Utility.isEmpty reports as non-empty is added. The old count is the first
     * new row, and the notified range covers just the added items.
     */
    public void appendTopics(List<Topic> topics) {
        if (!Utility.isEmpty(topics)) {
            if (this.topics == null) {
                this.topics = new ArrayList<>();
            }
            int end = getItemCount();
            this.topics.addAll(this.topics.size(), topics);
            notifyItemRangeInserted(end, topics.size());
        }
    }

    /**
     * Notifies only when there was something to clear.
     */
    public void clearTopics() {
        if (!Utility.isEmpty(topics)) {
            topics.clear();
            notifyDataSetChanged();
        }
    }
    public boolean isEmpty() {
        return Utility.isEmpty(topics);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RelatedTopicHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_related_topic, parent, false));
    }

    /**
     * Binding the last row reports the count. With 12 topics, binding row 11 calls onRefresh(12),
     * and it fires again whenever that row is rebound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RelatedTopicHolder) {
            ((RelatedTopicHolder) holder).bindTopic(getTopic(position));
            int count = getItemCount();
            if (refreshListener != null && position == count - 1) {
                refreshListener.onRefresh(count);
            }
        }
    }

    @Override
    public int getItemCount() {
        return Utility.sizeOf(topics);
    }

    /**
     * Utility.getOrNull does the range handling, so callers must accept null.
     */
    public Topic getTopic(int position) {
        return Utility.getOrNull(topics, position);
    }

    class RelatedTopicHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.image)
        ImageView image;
        @BindView(R.id.desc)
        TextView desc;

        public RelatedTopicHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        /**
         * Width and height are forced on each bind so that every cell matches itemWidth. A view
         * without layout params gets new LinearLayoutCompat params, and existing params are
         * changed in place, followed by requestLayout.
         */
        public void bindTopic(Topic topic) {
            if(topic!=null){
                ViewGroup.LayoutParams params = image.getLayoutParams();
                if(params == null){
                    params = new LinearLayoutCompat.LayoutParams(itemWidth, getImageHeight(itemWidth));
                    image.setLayoutParams(params);
                }else{
                    params.width=itemWidth;
                    params.height = getImageHeight(itemWidth);
                    image.requestLayout();
                }
                String url =topic.getVerticalImageUrl();
                url= ImageQualityManager.getInstance().getImageUrl(ImageQualityManager.FROM.POPULAR,url);
                Picasso.with(itemView.getContext())
                        .load(url)
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.ic_common_placeholder_ss)
                        .into(image);

                String topicTitle = topic.getTitle();
                desc.setText(topicTitle == null ? "" : topicTitle);
            }
        }
        /**
         * A 102:137 width-to-height ratio, truncated. A width of 296 gives 296 × 137 / 102 ≈
         * 397.57, which becomes 397.
         */
        private int getImageHeight(int itemWidth) {
            return (int) (itemWidth * 137 / 102.0f);
        }

        /**
         * The position is read at tap time, so the topic matches the row's current place. When
         * getTopic gives null, no callback is made.
         */
        @Override
        public void onClick(View v) {
            if (resultListener != null) {
                int position = getAdapterPosition();
                Topic topic=getTopic(position);
                if(topic!=null){
                    resultListener.onResult(position, topic);
                }
            }
        }
    }
}
