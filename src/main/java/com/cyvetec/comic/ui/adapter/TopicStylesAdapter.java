/*
 * Feeds a RecyclerView whose row 0 is always a header spacer sized by setHeaderOffset. After it
 * comes one row per topic or, when there are none, a single empty-content row. Data arrives
 * through setTopics for the first page or appendTopics for later pages, which drops topics whose
 * id is already shown, and reset empties everything. Binding a topic row fills its cover, title,
 * up to three category labels and description. Binding the row four before the end asks the
 * endless-scroll listener for more, passing a page value derived from loadState.
 */
package com.cyvetec.comic.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvetec.comic.R;
import com.cyvetec.comic.business.tracker.TopicPageTracker;
import com.cyvetec.comic.manager.ImageQualityManager;
import com.cyvetec.comic.rest.model.Topic;
import com.cyvetec.comic.ui.listener.OnEndlessScrollListener;
import com.cyvetec.comic.ui.view.LabelImageView;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.Utility;
import com.makeramen.RoundedTransformationBuilder;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

public class TopicStylesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Topic> topics;
    /**
     * Height handed to the header row in bindOffset; zero until setHeaderOffset is called.
     */
    private int headerOffset;
    private Transformation coverTransformation;
    /**
     * Set to 1 by setTopics, raised by appendTopics, cleared by reset; onBindViewHolder turns it
     * into the load-more page value.
     */
    private int loadState = 0; // 已加载页数
    private OnEndlessScrollListener refreshListener;

    public TopicStylesAdapter(Context context) {
        this.context = context;
        coverTransformation = new RoundedTransformationBuilder()
                .borderWidthDp(0.0F)
                .cornerRadiusDp(4.0F)
                .oval(false)
                .build();
    }

    public void setOnEndlessScrollListener(OnEndlessScrollListener listener) {
        refreshListener = listener;
    }

    public void reset() {
        loadState = 0;
        if (topics != null) {
            // Clears the held list in place, so a list passed to setTopics is emptied for its
            // caller too.
            topics.clear();
        }
        notifyDataSetChanged();
    }

    public void setTopics(List<Topic> topics) {
        loadState = 1;
        this.topics = topics;
        notifyDataSetChanged();
    }

    public void appendTopics(List<Topic> newTopics) {
        // Counted even when every new topic is a duplicate and nothing gets added.
        loadState++;

        // 列表已存在数据,需要过滤重复数据再添加
        newTopics = filterNewTopics(newTopics);

        if (this.topics == null)
            this.topics = new ArrayList<>();
        int oldSize = this.topics.size();
        int lengthAdded = newTopics.size();
        this.topics.addAll(newTopics);
        // An empty list was on screen as header plus empty row, so a range insert would not match
        // that layout; a full refresh rebuilds it.
        if (oldSize == 0) {
            notifyDataSetChanged();
        } else {
            // Adds one because adapter position 0 is the header: with 20 topics already, the new
            // ones start at position 21.
            notifyItemRangeInserted(oldSize + 1, lengthAdded);
        }
    }

    /**
     * 过滤新的topics，剔除已经存在的
     */
    private List<Topic> filterNewTopics(List<Topic> newTopics) {
        // Null input becomes an empty list. With no current list the input is returned unfiltered,
        // and duplicates inside one batch are kept in either case.
        if (newTopics == null) {
            newTopics = new ArrayList<>();
        } else if (topics != null) {
            List<Topic> filteredTopics = new ArrayList<>();
            filteredTopics.addAll(newTopics);
            // Each new topic's id is compared with every shown topic, so the cost grows with new
            // count times shown count.
            for (Topic topic : newTopics) {
                for (Topic item : topics) {
                    if (topic.getId() == item.getId()) {
                        filteredTopics.remove(topic);
                        break;
                    }
                }
            }

            newTopics = filteredTopics;
        }
        return newTopics;
    }

    public void setHeaderOffset(int offset) {
        this.headerOffset = offset;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the header, 0 the empty placeholder and 2 a topic; onCreateViewHolder must
        // branch on the same values.
        if (position == 0) {
            return 1;
        }
        return Utility.isEmpty(topics) ? 0 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 1) {
            View headerLayout = LayoutInflater.from(context).inflate(R.layout.header_view_layout, parent, false);
            holder = new HeaderViewHolder(headerLayout);
        } else if (viewType == 2) {
            View topicView = LayoutInflater.from(context).inflate(R.layout.listitem_topic_styles, parent, false);
            holder = new TopicViewHolder(topicView);
        } else if (viewType == 0) {
            View emptyView = LayoutInflater.from(context).inflate(R.layout.view_empty_content, parent, false);
            // An anonymous holder is enough because onBindViewHolder does nothing for this row.
            holder = new RecyclerView.ViewHolder(emptyView) {
            };
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TopicViewHolder) {
            TopicViewHolder topicVH = (TopicViewHolder) holder;
            // Shifts past the header, so adapter position 1 reads topic index 0.
            topicVH.bind(context, position - 1);
            int size = getItemCount();
            // 接近列表末尾时加载下一页
            if (refreshListener != null
                    && position == size - 4) {
                // Before any page is loaded the item count itself is passed; otherwise loadState 2
                // gives 20 * 2 + 1 = 41.
                int page = size;
                if (loadState > 0) {
                    page = 20 * loadState + 1;
                }
                refreshListener.onLoadMore(page);
            }
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerVH = (HeaderViewHolder) holder;
            headerVH.bindOffset(headerOffset);
        }
    }

    @Override
    public int getItemCount() {
        // Empty data still yields 2 rows, the header and the empty placeholder; otherwise one row
        // per topic plus the header.
        return Utility.isEmpty(topics) ? 2 : topics.size() + 1;
    }

    class TopicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.comic_cover)
        LabelImageView cover;
        @BindView(R.id.topic_title)
        TextView title;
        @BindView(R.id.topic_label1)
        TextView label1;
        @BindView(R.id.topic_label2)
        TextView label2;
        @BindView(R.id.topic_label3)
        TextView label3;
        @BindView(R.id.topic_desc)
        TextView desc;

        public TopicViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        public void bind(Context context, final int position) {
            // Receives the topic index rather than the adapter position, so 0 is the first topic
            // right under the header.
            if (position == 0) {
                //第一张用圆角
                itemView.setBackgroundResource(R.drawable.recyclerview_rounded_corner);
            } else {
                //其它直接显示白色
                itemView.setBackgroundColor(Color.WHITE);
            }

            Topic topic = getTopic(position);
            if (topic != null) {
                String topicUrl =  topic.getCover_image_url();
                String coverUrl = ImageQualityManager.getInstance().getImageUrl(ImageQualityManager.FROM.OFFICAL_EVENT,topicUrl);
                // The special-offer image, when present, is passed as the label URL; with no
                // offer, null is passed.
                cover.loadImageAndLabel(coverUrl, coverTransformation, R.drawable
                        .ic_common_placeholder_s_115, topic.getSpecialOffer() != null
                        ? ImageQualityManager.getInstance().getImageUrl(ImageQualityManager.FROM.PROFILE_AVATAR,topic.getSpecialOffer().imageUrl)
                        : null);
                String topicTitle = topic.getTitle();
                topicTitle = TextUtils.isEmpty(topicTitle) ? "" : topicTitle;
                title.setText(topicTitle);
                bindLabels(topic);
                String topicDesc = topic.getDescription();
                topicDesc = TextUtils.isEmpty(topicDesc) ? "" : topicDesc;
                desc.setText(topicDesc);
            }
        }

        /**
         * 活动标签部分
         */
        private void bindLabels(Topic topic) {
            // Labels fill in order, so a count of 2 shows label1 and label2 and hides label3.
            // Every branch sets each label's visibility because a recycled row keeps the state of
            // its last topic. INVISIBLE keeps the hidden labels' space in the layout.
            int categoryCount = topic.getCategoryCount();
            if (categoryCount > 0) {
                label1.setVisibility(View.VISIBLE);
                label1.setText(Utility.getOrDefault(topic.getCategory(), 0, ""));

                if (categoryCount > 1) {
                    label2.setVisibility(View.VISIBLE);
                    label2.setText(Utility.getOrDefault(topic.getCategory(), 1, ""));

                    if (categoryCount > 2) {
                        label3.setVisibility(View.VISIBLE);
                        label3.setText(Utility.getOrDefault(topic.getCategory(), 2, ""));
                    } else {
                        label3.setVisibility(View.INVISIBLE);
                    }
                } else {
                    label2.setVisibility(View.INVISIBLE);
                    label3.setVisibility(View.INVISIBLE);
                }
            } else {
                label1.setVisibility(View.INVISIBLE);
                label2.setVisibility(View.INVISIBLE);
                label3.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // Subtracts the header row to get the same topic index bind uses; the null check skips
            // a click with no matching topic.
            int position = getAdapterPosition() - 1;
            Topic topic = getTopic(position);
            if (topic != null) {
                TopicPageTracker.trackReadTopic(topic,
                        position, false);
                CommonUtil.openTopicDetailParcel(context, topic);
            }
        }
    }

    /**
     * Takes a topic-list index, so callers holding an adapter position subtract one first, as bind
     * and onClick do.
     */
    public Topic getTopic(int position) {
        return Utility.getOrNull(topics, position);
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.header_view)
        View header;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindOffset(int offset) {
            // Applied on every header bind, so a new offset shows once the header row is rebound.
            UIUtil.setViewHeight(header, offset, itemView);
        }
    }

}
