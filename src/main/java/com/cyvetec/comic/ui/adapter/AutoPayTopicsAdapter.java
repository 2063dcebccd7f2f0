/*
 * Shows the topics a user has set to auto-pay in a RecyclerView, followed by one trailing hint
 * row, and lets the user cancel auto-pay for a topic or open it. Pages arrive through
 * replaceTopics and appendTopics together with a cursor. When the last topic row is bound, its
 * holder asks the DataLoadListener for the next page using the stored cursor. The cancel button
 * calls the pay client, and a successful response removes that topic and notifies the empty-view
 * listener once no topics remain. The adapter, its holders and the network callbacks all share the
 * topics list and the cursor.
 */
package com.cyvetec.comic.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvetec.comic.R;
import com.cyvetec.comic.manager.DataCategoryManager;
import com.cyvetec.comic.rest.PayRestClient;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
import com.cyvetec.comic.rest.model.Topic;
import com.cyvetec.comic.ui.view.LabelImageView;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.Utility;
import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.entity.CancelAutoPayModel;
import com.cyvetec.library.tracker.entity.ReadTopicModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AutoPayTopicsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These view-type ids are returned by getItemViewType and switched on in onCreateViewHolder,
     * so both must stay distinct.
     */
    private final int topicViewType = 1001;
    private final int hintViewType = 1002;
    Context context;
    private List<Topic> topics;
    private ShowEmptyViewListener emptyViewListener;
    private DataLoadListener dataLoadListener;
    /**
     * This paging position is passed to loadMore. A negative value stops bind from requesting
     * more, and appendTopics checks for zero when no list exists yet.
     */
    private long cursor;

    public AutoPayTopicsAdapter(Context context, DataLoadListener dataLoadListener) {
        this.context = context;
        this.dataLoadListener = dataLoadListener;
    }

    /**
     * Set this before any topic can be removed, because removeTopic calls it without a null check
     * once the list becomes empty.
     */
    public void setEmptyViewListener(ShowEmptyViewListener emptyViewListener) {
        this.emptyViewListener = emptyViewListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case topicViewType:
                holder = new AutoPayTopicViewHolder(LayoutInflater.from(context).inflate(R.layout.listitem_auto_pay_topic, parent, false));
                break;
            case hintViewType:
                holder = new CancelAutoPayHintViewHolder(LayoutInflater.from(context).inflate(R.layout.listitem_auto_pay_cancel_hint, parent, false));
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The hint row carries no data, so only topic holders are bound.
        if (holder instanceof AutoPayTopicViewHolder) {
            ((AutoPayTopicViewHolder) holder).bind(getTopic(position));
        }
    }

    @Override
    public int getItemViewType(int position) {

        int result = 0;

        // For example, with 3 topics getItemCount is 4, so positions 0–2 are topic rows and
        // position 3 is the hint row.
        if (position < getItemCount() - 1) {
            result = topicViewType;
        } else if (position == getItemCount() - 1) {
            result = hintViewType;
        }

        return result;
    }

    @Override
    public int getItemCount() {
        // The extra row is the hint, so an empty or unset list still shows one row.
        return getTopicCount() + 1;
    }

    private int getTopicCount() {
        return topics == null ? 0 : topics.size();
    }

    public boolean isEmpty() {
        return getTopicCount() == 0;
    }

    private Topic getTopic(int position) {
        return getItemCount() == 0 ? null : topics.get(position);
    }

    /**
     * 替换自动订阅漫画单列表
     */
    public void replaceTopics(List<Topic> items, long cursor) {

        // After this call topics is never null. When items is null the list is emptied, but the
        // cursor keeps its old value.
        if (topics != null) {
            topics.clear();
        } else {
            topics = new ArrayList<>();
        }

        if (items != null) {

            this.cursor = cursor;

            topics.addAll(items);
        }
        // A full refresh is used because both the row contents and the hint row's position may
        // change.
        notifyDataSetChanged();
    }

    /**
     * 加载更多自动下单漫画
     */
    public void appendTopics(List<Topic> items, long cursor) {

        // A null page is ignored, and the list and cursor stay unchanged.
        if (items != null) {

            if (topics == null) {
                // With no list yet and a stored cursor of 0, the page is installed through
                // replaceTopics. With any other stored cursor, the page is dropped, the cursor is
                // reset to 0 and loadMore(0) is requested instead.
                if (this.cursor == 0) {
                    replaceTopics(items, cursor);
                } else {
                    this.cursor = 0;
                    dataLoadListener.loadMore(this.cursor);
                }
            } else {

                int oldSize = topics.size();

                this.cursor = cursor;

                // New topics go after the old ones and before the hint row. For example, with 5
                // topics and 3 new items, rows 5–7 are inserted and the hint moves from position 5
                // to position 8.
                topics.addAll(oldSize, items);
                notifyItemRangeInserted(oldSize, items.size());
            }
        }
    }

    /**
     * 从自动订阅漫画单列表中移除漫画单
     */
    final void removeTopic(int position) {
        // Out-of-range positions are ignored, including the -1 that indexOf returns when the topic
        // is no longer in the list.
        if (position >= 0 && position < getTopicCount()) {
            topics.remove(position);
            // A list index equals an adapter position here because topic rows start at position 0.
            notifyItemRemoved(position);

            if (isEmpty()) {
                emptyViewListener.showEmptyView();
            }
        }
    }

    /**
     * This lets a caller change the cursor without touching the list; a negative value stops bind
     * from calling loadMore.
     */
    public void setCursor(long cursor) {
        this.cursor = cursor;
    }

    /**
     * 埋点：取消自动订阅
     */
    private static void trackCancelAutoPay(Context context, String topicName) {
        // The model fetched for the CancelAutoPay event is filled in here and then sent by track
        // for the same event type.
        CancelAutoPayModel model = (CancelAutoPayModel) KKTrackAgent.getInstance().getModel(EventType.CancelAutoPay);
        model.TriggerPage = "AutoPayPage";
        model.TopicName = topicName;
        KKTrackAgent.getInstance().track(context, EventType.CancelAutoPay);
    }

    public interface DataLoadListener {
        void loadMore(long cursor);
    }

    public interface ShowEmptyViewListener {
        void showEmptyView();
    }

    /**
     * Holder for the trailing hint row; its layout needs no data, so nothing is bound.
     */
    private class CancelAutoPayHintViewHolder extends RecyclerView.ViewHolder {

        CancelAutoPayHintViewHolder(View itemView) {
            super(itemView);
        }
    }

    class AutoPayTopicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.img_topic_cover)
        LabelImageView mImgTopicCover;

        @BindView(R.id.tv_topic_title)
        TextView mTvTopicTitle;

        @BindView(R.id.tv_author_name)
        TextView mTvAuthorName;

        @BindView(R.id.tv_payed_comics_count)
        TextView mTvPayedComicsCount;

        @BindView(R.id.btn_cancel_auto_pay)
        Button mBtnCancelAutoPay;

        @BindView(R.id.view_top_extra_padding)
        View mViewTopPadding;

        @BindView(R.id.view_bottom_extra_padding)
        View mViewBottomPadding;

        /**
         * Holds the topic last bound; onClick reads it and the cancel callback captures it.
         */
        Topic topic;

        AutoPayTopicViewHolder(View itemView) {
            super(itemView);

            // Binding has to come first, because mBtnCancelAutoPay stays null until ButterKnife
            // fills it.
            ButterKnife.bind(this, itemView);

            mBtnCancelAutoPay.setOnClickListener(this);
            // Both the button and the whole row route to onClick, which tells them apart by view
            // id.
            itemView.setOnClickListener(this);
        }

        void bind(Topic topicModel) {
            topic = topicModel;

            if (topic != null) {

                //漫画单Cover
                String coverUrl = topic.getCover_image_url();

                if (!TextUtils.isEmpty(coverUrl)) {
                    mImgTopicCover.loadImageAndLabel(coverUrl, null, R.drawable.ic_common_placeholder_s_115, topic.getSpecialOffer() != null ? topic.getSpecialOffer().imageUrl : null);
                }

                //漫画单标题
                mTvTopicTitle.setText(topic.getTitle());
                //已购订阅漫画数量
                mTvPayedComicsCount.setText(UIUtil.getString(R.string.payed_comic_count, topic.getPurchasedComicCount()));

                //作者昵称
                String authorName = "";
                // A missing user or nickname falls back to an empty string, so setText gets a
                // non-null value and replaces any text left on a recycled row.
                if (topic.getUser() != null) {
                    authorName = topic.getUser().getNickname();
                    if (authorName == null) {
                        authorName = "";
                    }
                }
                mTvAuthorName.setText(authorName);

                int position = getAdapterPosition();

                //是否显示顶部padding
                if (position == 0) {
                    mViewTopPadding.setVisibility(View.VISIBLE);
                } else {
                    mViewTopPadding.setVisibility(View.GONE);
                }

                //是否显示底部padding
                if (position == getItemCount() - 1) {
                    mViewBottomPadding.setVisibility(View.VISIBLE);
                } else {
                    mViewBottomPadding.setVisibility(View.GONE);
                }

                //是否需要加载更多数据
                if (cursor > -1 && position == getItemCount() - 2) {
                    dataLoadListener.loadMore(cursor);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Clicks are ignored when there is no context, before the first bind, or when the
            // topic id is not positive.
            if (context != null && topic != null && topic.getId() > 0) {
                switch (v.getId()) {
                    case R.id.btn_cancel_auto_pay:
                        //取消自动订阅
                        final Topic cancelledTopic = topic;
                        PayRestClient.getInstance().cancelAutoPay(cancelledTopic.getId(), new Callback<EmptyDataResponse>() {

                            @Override
                            public void onResponse(Call<EmptyDataResponse> call, Response<EmptyDataResponse> response) {
                                // The row is removed only while the activity still exists and the
                                // response passes the error check; a null response is skipped.
                                if (!Utility.isActivityGone(context) && response != null && !RetrofitErrorUtil.checkResponseError(context, response)) {

                                    // The index is looked up at response time, since rows may have
                                    // moved or been removed while the request was pending.
                                    removeTopic(topics.indexOf(cancelledTopic));
                                    trackCancelAutoPay(context, cancelledTopic.getTitle());
                                }
                            }

                            @Override
                            public void onFailure(Call<EmptyDataResponse> call, Throwable t) {
                                // On failure the row stays, and a network error is shown only if
                                // the activity still exists.
                                if (!Utility.isActivityGone(context)) {
                                    RetrofitErrorUtil.showNetworkError(context);
                                }
                            }
                        });
                        break;
                    default:
                        //埋点：漫画单点击
                        ReadTopicModel model = (ReadTopicModel) KKTrackAgent.getInstance().getModel(EventType.ReadTopic);
                        model.TriggerPage = "AutoPayPage";
                        model.TopicID = topic.getId();
                        model.TopicName = topic.getTitle();
                        model.GenderType = DataCategoryManager.getInstance().getCategoryName();
                        //打开漫画单
                        CommonUtil.openTopicDetailParcel(context, topic);
                        break;
                }
            }
        }
    }
}
