/*
 * Lists topics with purchased comics and pages them by a numeric cursor. setTopics replaces the
 * list, appendTopics adds a page, and binding the second-to-last row asks DataLoadListener for the
 * next page while the cursor is above -1. Each row shows a cover with an optional offer label, the
 * title, the purchased count and the latest comic name. Extra spacing is shown above the first row
 * and below the last one. Tapping a row fills the ReadTopic tracking model and opens the topic's
 * detail page.
 */
package com.cyvetec.comic.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvetec.comic.R;
import com.cyvetec.comic.manager.DataCategoryManager;
import com.cyvetec.comic.rest.model.Topic;
import com.cyvetec.comic.ui.view.LabelImageView;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.entity.ReadTopicModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;

import java.util.ArrayList;
import java.util.List;

public class PayedTopicsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Topic> topics;
    /**
     * Starts at 0. Any value of -1 or below stops further load requests from binding.
     */
    private long nextCursor = 0L;
    private DataLoadListener dataLoadListener;

    public PayedTopicsAdapter(Context context, DataLoadListener listener){
        this.context = context;
        this.dataLoadListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PayedTopicViewHolder(LayoutInflater.from(context).inflate(R.layout.listitem_payed_topic, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof PayedTopicViewHolder){
            PayedTopicViewHolder viewHolder = (PayedTopicViewHolder)holder;
            viewHolder.bindTopic(getTopic(position));
        }
    }

    @Override
    public int getItemCount() {
        return topics == null ? 0 : topics.size();
    }

    public boolean isEmpty(){
        return getItemCount() == 0;
    }

    /**
     * Returns null only for an empty list. Otherwise List.get throws for an index out of range.
     */
    private Topic getTopic(int position){
        if(getItemCount() == 0){
            return null;
        }
        return topics.get(position);
    }

    /**
     * The existing list object is cleared and refilled. Only a non-null argument updates the
     * cursor and notifies the view.
     */
    public void setTopics(List<Topic> topics, long nextCursor){
        if(this.topics != null){
            this.topics.clear();
        } else {
            this.topics = new ArrayList<>();
        }
        if(topics != null){
            this.nextCursor = nextCursor;
            this.topics.addAll(topics);
            notifyDataSetChanged();
        }
    }

    /**
     * A null page is ignored. With no list yet and a cursor of 0, the page becomes the whole list.
     * With no list yet and any other cursor, the page is dropped, the cursor resets to 0 and a
     * load from 0 is requested. For example, a cursor of 40 leads to onNeedLoad(0).
     */
    public void appendTopics(List<Topic> list, long nextCursor){
        if(list != null){
            if(this.topics == null){
                if(this.nextCursor == 0){
                    setTopics(list, nextCursor);
                }else {
                    this.nextCursor = 0L;
                    dataLoadListener.onNeedLoad(this.nextCursor);
                }
            }else {
                int oldSize = this.topics.size();
                this.nextCursor = nextCursor;
                // Inserting at oldSize appends, so existing rows keep their positions. Only the
                // new range is notified.
                this.topics.addAll(oldSize, list);
                notifyItemRangeInserted(oldSize, list.size());
            }
        }
    }

    public void setNextCursor(long nextCursor){
        this.nextCursor = nextCursor;
    }

    class PayedTopicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        @BindView(R.id.img_topic_cover)
        LabelImageView mImgTopicCover;
        @BindView(R.id.tv_topic_title)
        TextView mTvTopicTitle;
        @BindView(R.id.tv_payed_comics_count)
        TextView mTvPayedComicsCount;
        @BindView(R.id.tv_last_comic_name)
        TextView mTvLastComicName;
        @BindView(R.id.view_top_extra_padding)
        View mViewTopPadding;
        @BindView(R.id.view_bottom_extra_padding)
        View mViewBottomPadding;

        private Topic topic;

        public PayedTopicViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        /**
         * A null topic only clears the stored reference and leaves the views unchanged. The cover
         * loads only for a non-empty URL, and the offer's image URL, when present, is passed as
         * the label.
         */
        void bindTopic(Topic topic){
            this.topic = topic;
            if(topic != null){
                final String coverUrl = topic.getCover_image_url();
                if(!TextUtils.isEmpty(coverUrl)){
                    mImgTopicCover.loadImageAndLabel(coverUrl, null,
                            R.drawable.ic_common_placeholder_s_115, topic.getSpecialOffer() != null ? topic.getSpecialOffer().imageUrl : null);
                }
                mTvTopicTitle.setText(topic.getTitle());
                // The purchased count is formatted into a string resource. A missing latest-comic
                // title becomes an empty string before formatting, so the template never receives
                // null.
                mTvPayedComicsCount.setText(UIUtil.getString(R.string.payed_comic_count, new Object[]{topic.getPurchasedComicCount()}));
                String comicName = topic.getLatest_comic_title();
                if(comicName == null){
                    comicName = "";
                }
                mTvLastComicName.setText(UIUtil.getString(R.string.payed_topic_last_comic_name, new Object[]{comicName}));
                // The top spacer shows only when the adapter position is 0, and the bottom spacer only when it is
                // the last index.
                if(getAdapterPosition() == 0){
                    mViewTopPadding.setVisibility(View.VISIBLE);
                }else {
                    mViewTopPadding.setVisibility(View.GONE);
                }
                if(getAdapterPosition() == getItemCount()-1){
                    mViewBottomPadding.setVisibility(View.VISIBLE);
                }else {
                    mViewBottomPadding.setVisibility(View.GONE);
                }
                // Asks for the next page when the adapter position reaches the second-to-last index, which is 8
                // with 10 topics. A single-topic list never asks. Each rebind of that row asks
                // again.
                if(nextCursor > -1 && getAdapterPosition() == getItemCount()-2){
                    dataLoadListener.onNeedLoad(nextCursor);
                }
            }
        }

        /**
         * A tap does nothing without a context or a topic with a positive id. The tracking model
         * is filled before the detail page opens.
         */
        @Override
        public void onClick(View v) {
            if(context != null && topic != null && topic.getId() > 0){
                ReadTopicModel readTopicModel = (ReadTopicModel)KKTrackAgent.getInstance().getModel(EventType.ReadTopic);
                readTopicModel.TriggerPage = "PayedTopicPage";
                readTopicModel.TopicID = topic.getId();
                readTopicModel.TopicName = topic.getTitle();
                readTopicModel.GenderType= DataCategoryManager.getInstance().getCategoryName();
                CommonUtil.openTopicDetailParcel(context, topic);
            }
        }
    }

    /**
     * Receives the cursor that the next page should start from.
     */
    public interface DataLoadListener{
        void onNeedLoad(long cursor);
    }
}
