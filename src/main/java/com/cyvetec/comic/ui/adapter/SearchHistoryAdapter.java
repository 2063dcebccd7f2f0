/*
 * Shows the search screen's list before a search is run. Row 0 is always the hot-words panel. In
 * HISTORY_MODE it is followed by a header row with a clear button at position 1 and up to 20
 * history rows from position 2, newest first. History is a list of strings kept oldest first and
 * persisted through SearchHistoryModel. Deleting, clearing and tapping a new hot word update both
 * the list and the store. Hot words arrive through setHotWords, which the refresh button in row 0
 * also feeds via HotWordManager. Selections of a word to search are reported through
 * SearchHistoryChangeListener.
 */
package com.cyvetec.comic.ui.adapter;

import android.content.Context;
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
import com.cyvetec.comic.business.search.HotWordManager;
import com.cyvetec.comic.db.model.SearchHistoryModel;
import com.cyvetec.comic.manager.DataCategoryManager;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.NetworkSubscriber;
import com.cyvetec.comic.rest.model.HotWord;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
import com.cyvetec.comic.ui.SearchActivity;
import com.cyvetec.comic.ui.view.FlowLayout;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.entity.ReadTopicModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    SearchHistoryChangeListener changeListener;
    private static final int HOT_WORD = 1000;
    private static final int HISTORY_HEAD = 1001;
    private static final int HISTORY_ITEM = 1002;

    public SearchHistoryAdapter(Context context, SearchHistoryChangeListener changeListener) {
        this.context = context;
        this.changeListener = changeListener;
    }

    /**
     * EMPTY_MODE shows only the hot-words row, with no header or history rows.
     */
    enum VIEW_MODE {
        HISTORY_MODE,
        EMPTY_MODE
    }

    VIEW_MODE viewMode = VIEW_MODE.HISTORY_MODE;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case HISTORY_HEAD:
                holder = new HistoryHeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.listitem_search_history_header, viewGroup, false));
                break;
            case HOT_WORD:
                holder = new HotWordViewHolder(LayoutInflater.from(context).inflate(R.layout.listitem_search_hot_word, viewGroup, false));
                break;
            case HISTORY_ITEM:
            default:
                holder = new HistoryViewHolder(LayoutInflater.from(context).inflate(R.layout.search_history_item_view, viewGroup, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int pos = holder.getAdapterPosition();
        int type = getItemViewType(pos);
        switch (type) {
            case HISTORY_HEAD:
                HistoryHeaderViewHolder headerViewHolder = (HistoryHeaderViewHolder) holder;
                // The listener is reattached on every bind. It deletes persisted history, then
                // clearHistory empties the list and switches to EMPTY_MODE, and only then is the
                // listener told.
                headerViewHolder.mBtnClear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SearchHistoryModel.clear();
                        clearHistory();
                        if (changeListener != null) {
                            changeListener.onHistoryCleared();
                        }
                    }
                });
                break;
            case HOT_WORD:
                HotWordViewHolder hotWordViewHolder = (HotWordViewHolder) holder;
                // hotWordsFailed is set when setHotWords received null. In that case the failure
                // layout with its refresh button replaces the word list.
                if (hotWordsFailed) {
                    hotWordViewHolder.mLayoutHotWords.setVisibility(View.GONE);
                    hotWordViewHolder.mLayoutLoadFailed.setVisibility(View.VISIBLE);
                } else {
                    hotWordViewHolder.mLayoutLoadFailed.setVisibility(View.GONE);
                    hotWordViewHolder.mLayoutHotWords.setVisibility(View.VISIBLE);
                    fillHotWords(hotWordViewHolder.mLayoutHotWords);
                }
                break;
            case HISTORY_ITEM:
                HistoryViewHolder vh = (HistoryViewHolder) holder;
                String item = getHistoryItem(pos);
                vh.mHistoryItemTv.setText(item);
                vh.mHistoryDelTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read again at click time because rows may have shifted
                        // since binding. History rows start at position 2 and are shown reversed,
                        // so with 5 entries position 2 maps to index 4 and position 6 maps to
                        // index 0. Positions outside that range, such as a holder no longer in the
                        // adapter, are ignored.
                        int pos = holder.getAdapterPosition();
                        if (historyList != null && pos - 2 >= 0 && pos - 2 < historyList.size()) {
                            String del = historyList.get(historyList.size() - 1 - (pos - 2));
                            SearchHistoryModel.deleteByContent(del);
                            historyList.remove(historyList.size() - 1 - (pos - 2));
                            // Deleting the last entry switches to EMPTY_MODE so the header row
                            // disappears as well.
                            if (historyList.size() == 0) {
                                viewMode = VIEW_MODE.EMPTY_MODE;
                            }
                            // A full refresh is used because the header may vanish and every later
                            // position shifts.
                            notifyDataSetChanged();
                        }
                    }
                });
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = holder.getAdapterPosition();
                        // Same reversed index mapping as the delete handler. Tapping an entry
                        // reports it through onHotWordSelected, the same path a searching hot word
                        // uses.
                        if (historyList != null && pos - 2 >= 0 && pos - 2 < historyList.size()) {
                            String content = historyList.get(historyList.size() - 1 - (pos - 2));
                            if (changeListener != null) {
                                changeListener.onHotWordSelected(content);
                            }
                        }
                    }
                });
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        switch (viewMode) {
            case EMPTY_MODE:
                if (position <= 0) {
                    return HOT_WORD;
                }
                break;
            case HISTORY_MODE:
                if (position <= 0) {
                    return HOT_WORD;
                }
                if (position == 1) {
                    return HISTORY_HEAD;
                }
                // Reached only for positions 2 and above, which getItemCount creates only when
                // historyList is non-empty.
                if (position < (2 + historyList.size())) {
                    return HISTORY_ITEM;
                }
                break;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        //通过viewMode模式来判断getItemCount大小
        int count = 0;
        switch (viewMode) {
            case EMPTY_MODE:
                count = 1;
                break;
            case HISTORY_MODE:
                count = 1;//热搜
                // The header and entries appear only when there is at least one entry, and entries
                // are capped at 20. With 25 stored entries the count is 1 + 1 + 20 = 22, and
                // because getHistoryItem reads from the end, positions 2 to 21 show indices 24
                // down to 5, the 20 newest.
                if (historyList != null && historyList.size() > 0) {
                    count += 1;//历史标题
                    count += (historyList.size() < 20) ? historyList.size() : 20;//历史记录个数
                }
                break;
        }
        return count;
    }

    List<String> historyList;
    private List<HotWord> hotWords;
    private boolean hotWordsFailed = false;

    /**
     * Clears only the in-memory list. Persisted records are removed by the caller, as the header's
     * clear button does. It switches to EMPTY_MODE even when the list was already empty.
     */
    public void clearHistory() {
        if (historyList != null && historyList.size() > 0) {
            historyList.clear();
        }
        viewMode = VIEW_MODE.EMPTY_MODE;
        notifyDataSetChanged();
    }


    /**
     * Keeps the caller's list by reference, so later deletions and hot-word additions change that
     * list. It is expected oldest first, since display order is reversed.
     */
    public void setHistory(List<String> historyList) {
        viewMode = VIEW_MODE.HISTORY_MODE;
        this.historyList = historyList;
        notifyDataSetChanged();
    }

    /**
     * Null signals a load failure: the flag is set and the previous list object is emptied but
     * kept. A non-null list replaces it. Only row 0, the hot-words panel, is refreshed.
     */
    public void setHotWords(List<HotWord> hotWords) {
        hotWordsFailed = (hotWords == null);
        if (this.hotWords != null) {
            this.hotWords.clear();
        }
        if (!hotWordsFailed) {
            this.hotWords = hotWords;
        }
        notifyItemChanged(0);
    }


    final String getHistoryItem(int position) {
        String item = "";
        if (historyList != null && historyList.size() > 0) {
            // For example, with 3 entries, position 2 gives pos 0 and reads index 2, the last
            // added. Positions outside the history rows keep the initial value.
            int pos = position - 2;
            if (pos >= 0 && pos < historyList.size()) {
                item = historyList.get(historyList.size() - 1 - pos);//反序
            }
        }
        return item;
    }

    public interface SearchHistoryChangeListener {
        void onHotWordSelected(String hotWord);

        void onHistoryCleared();
    }

    class HotWordViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.layout_load_failed)
        View mLayoutLoadFailed;
        @BindView(R.id.layout_hot_words)
        FlowLayout mLayoutHotWords;
        @BindView(R.id.btn_refresh)
        ImageView mBtnRefresh;

        private long lastClickTime = 0;

        /**
         * Debounces the refresh button. A click within 500 ms of the last accepted click is
         * rejected, and only accepted clicks update lastClickTime. With clicks at 0, 300 and 600
         * ms, the one at 300 is rejected and the one at 600 is accepted, since it is 600 ms after
         * 0. A zero or negative interval counts as not rapid.
         */
        final boolean isRapidClick() {
            boolean isRapid = false;
            long nowTime = System.currentTimeMillis();
            long intervalTime = nowTime - lastClickTime;
            if (intervalTime > 0 && intervalTime < 500) {
                isRapid = true;
            } else {
                lastClickTime = nowTime;
            }
            return isRapid;
        }

        HotWordViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mBtnRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isRapidClick()) {
                        // Disabled while loading and re-enabled in both the success and failure
                        // callbacks.
                        mBtnRefresh.setEnabled(false);
                        HotWordManager.getInstance().loadHotWords(context, new HotWordManager.DataPrepareListener() {
                            @Override
                            public void onDataLoaded(List<HotWord> list) {
                                // setHotWords refreshes row 0, which rebinds this holder to show
                                // either the words or the failure layout.
                                setHotWords(list);
                                mBtnRefresh.setEnabled(true);
                            }

                            @Override
                            public void onGuideText(String guideText) {
                                // Guide text is forwarded only when the adapter's context is the
                                // SearchActivity.
                                if (context instanceof SearchActivity) {
                                    ((SearchActivity) context).setGuideText(guideText);
                                }
                            }

                            @Override
                            public void onFailed() {
                                setHotWords(null);
                                mBtnRefresh.setEnabled(true);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * A null or empty list leaves the layout's existing children in place. Otherwise the children
     * are rebuilt from scratch so repeated binds do not duplicate words.
     */
    private void fillHotWords(FlowLayout layout) {
        if (hotWords != null && hotWords.size() > 0) {
            layout.removeAllViews();
            for (HotWord hotWord : hotWords) {
                layout.addView(createHotWordView(hotWord));
            }
        }
    }

    private TextView createHotWordView(final HotWord hotWord) {
        View v = LayoutInflater.from(KKMHApp.getInstance()).inflate(R.layout.view_search_hot_word, null);
        TextView hotWordView = (TextView) v.findViewById(R.id.tv_search_hot_word);
        hotWordView.setText(hotWord.getTarget_title());
        hotWordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any pending hot-word load is cancelled before the tap is handled.
                HotWordManager.getInstance().cancel();
                boolean newWord = true;
                // The word joins history only if no entry matches it exactly. It is appended at
                // the end, so it displays first, and saved through SearchHistoryModel. A null list
                // is created here.
                if(historyList == null){
                    historyList = new ArrayList<>();
                }else{
                    for (String content : historyList) {
                        if (content.equals(hotWord.getTarget_title())) {
                            newWord = false;
                        }
                    }
                }
                if(newWord){
                    historyList.add(hotWord.getTarget_title());
                    SearchHistoryModel loadObject = new SearchHistoryModel();
                    loadObject.setContent(hotWord.getTarget_title());
                    SearchHistoryModel.save(loadObject);
                    // Both branches refresh. Leaving EMPTY_MODE also brings back the header row
                    // above the new entry.
                    if (viewMode == VIEW_MODE.EMPTY_MODE) {
                        viewMode = VIEW_MODE.HISTORY_MODE;
                        notifyDataSetChanged();
                    } else
                        notifyDataSetChanged();
                }
                // Reports the tap to the server by target id. The response body is ignored and
                // errors go to NetworkSubscriber's default handling.
                APIRestClient.getInstance().hintSearchTopicResult(hotWord.getTarget_id(), new NetworkSubscriber<EmptyDataResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onResponse(EmptyDataResponse result) {
                    }
                });
                // Fills the ReadTopic tracking model before opening the topic. Action types other
                // than 2 and 19 do nothing beyond the history update and server report above.
                switch (hotWord.getAction_type()) {
                    case 2:
                        // opens the topic
                        ReadTopicModel readTopicModel = (ReadTopicModel) KKTrackAgent.getInstance().getModel(EventType.ReadTopic);
                        readTopicModel.TriggerPage = "HotSearchPage";
                        readTopicModel.TopicID = hotWord.getTarget_id();
                        readTopicModel.TopicName = hotWord.getTarget_title();
                        readTopicModel.HotSearchType = hotWord.getHot_word_source();
                        readTopicModel.GenderType = DataCategoryManager.getInstance().getCategoryName();
                        CommonUtil.openTopicDetail(context, hotWord.getTarget_id());
                        break;
                    case 19:
                        // searches for the word
                        if (changeListener != null) {
                            changeListener.onHotWordSelected(hotWord.getTarget_title());
                        }
                        break;
                }
            }
        });
        return hotWordView;
    }

    /**
     * Holds only the clear button. Its click listener is attached in onBindViewHolder.
     */
    class HistoryHeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.btn_clear)
        ImageView mBtnClear;

        HistoryHeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    class HistoryViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.search_history_item_tv)
        TextView mHistoryItemTv;
        @BindView(R.id.search_history_item_del)
        ImageView mHistoryDelTv;

        HistoryViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
