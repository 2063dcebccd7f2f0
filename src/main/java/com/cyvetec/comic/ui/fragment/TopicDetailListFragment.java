/*
 * Shows a topic's comics in a vertical RecyclerView and keeps that list in step with events raised
 * elsewhere. The adapter is built in onCreateView from the fragment's TopicDetail, and the scroll
 * callbacks are attached there too. So the host must call setTopicDetail and
 * setScrollViewCallbacks before the view is created. Later data goes through updateTopicDetail,
 * and header offsets through setHeaderOffset. While the view exists, a NotifyManager listener
 * redraws the list when a favourite topic changes, and a ComicPayManager listener passes paid
 * comic ids to the adapter. Both listeners are added in onCreateView and removed in onDestroyView.
 */
package com.cyvetec.comic.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.cyvetec.comic.R;
import com.cyvetec.comic.business.comic.ComicPayManager;
import com.cyvetec.comic.business.guide.TopicDetailListHintGuide;
import com.cyvetec.comic.manager.NotifyManager;
import com.cyvetec.comic.manager.NotifyObject;
import com.cyvetec.comic.rest.model.TopicDetail;
import com.cyvetec.comic.ui.adapter.TopicDetailListAdapter;
import com.cyvetec.comic.util.LogUtil;

public class TopicDetailListFragment extends ButterKnifeFragment {

    public static final String TAG = TopicDetailListFragment.class.getSimpleName();
    @BindView(R.id.recycler_view)
    public ObservableRecyclerView mRecyclerView;
    /**
     * Read only once, in onCreateView. Setting or clearing it afterwards does not reach the
     * recycler view that already exists.
     */
    public ObservableScrollViewCallbacks scrollViewCallbacks;
    TopicDetailListAdapter adapter;

    private LinearLayoutManager layoutManager;
    /**
     * Starts as an empty TopicDetail, so createAdapter gets a non-null value unless setTopicDetail
     * was given null.
     */
    private TopicDetail topicDetail = new TopicDetail();
    private NotifyManager.NotifyListener notifyListener = new NotifyManager.NotifyListener() {
        @Override
        public void onNotify(int eventId, NotifyObject notifyObject) {
            // A topic followed or unfollowed elsewhere redraws the list.
            if (eventId == NotifyManager.TYPE_FAV_TOPIC_CHANGE && adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Only onComicPaid acts, by forwarding the id to the adapter. The listener is registered only
     * after createAdapter has run, so adapter is set by then.
     */
    private ComicPayManager.OnComicPayListener comicPayListener = new ComicPayManager.OnComicPayListener() {
        @Override
        public void onComicPaid(long id) {
            LogUtil.e(TAG, " receive pay Success id = " + id);
            adapter.onComicPaid(id);
        }

        @Override
        public void onPayFinished() {
        }
    };

    public static TopicDetailListFragment newInstance() {
        return new TopicDetailListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(createAdapter());
        // Attaches whatever the host set through setScrollViewCallbacks before this point; null if
        // it set nothing.
        mRecyclerView.setScrollViewCallbacks(scrollViewCallbacks);
        // Paired with the unregistration in onDestroyView, so both listeners are attached only
        // while a view exists.
        NotifyManager.getInstance().register(notifyListener);
        ComicPayManager.addPayListener(comicPayListener);
        return view;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_topic_detail_list;
    }

    @Override
    public void onDestroyView() {
        NotifyManager.getInstance().unregister(notifyListener);
        ComicPayManager.removePayListener(comicPayListener);
        super.onDestroyView();
    }

    public RecyclerView.Adapter createAdapter() {
        adapter = new TopicDetailListAdapter(getActivity(), this.topicDetail);
        // The hint is turned on only when the guide check passes, a topic is present and it has
        // more than 10 comics. For example, 11 comics shows the hint and 10 does not.
        if (TopicDetailListHintGuide.isHintShown(getActivity()) &&
                topicDetail != null &&
                topicDetail.getComics_count() > 10) {
            adapter.setShowHint(true);
        }
        return adapter;
    }

    public void setScrollViewCallbacks(ObservableScrollViewCallbacks scrollViewCallbacks) {
        this.scrollViewCallbacks = scrollViewCallbacks;
    }

    public void clearScrollViewCallbacks() {
        this.scrollViewCallbacks = null;
    }

    public void setHeaderOffset(float offset) {
        if (adapter != null) {
            adapter.setHeaderOffset(offset);
        }
    }

    /**
     * Only stores the value. The adapter sees it only if this runs before createAdapter;
     * afterwards, updateTopicDetail is the way to change the data.
     */
    public void setTopicDetail(TopicDetail topicDetail) {
        this.topicDetail = topicDetail;
    }

    public void updateTopicDetail(TopicDetail topicDetail) {
        // A null detail is ignored, so the previous data stays on screen.
        if (topicDetail != null) {
            this.topicDetail = topicDetail;
            if (adapter != null) {
                adapter.setTopicDetail(this.topicDetail);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Jumps straight to the first row and then redraws every row; does nothing before the view is
     * bound.
     */
    public void scrollToTop() {
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public boolean isNearTop() {
        // True when the first visible item index is 0, 1 or 2. False before onCreateView has made
        // the layout manager.
        return layoutManager != null && layoutManager.findFirstVisibleItemPosition() <= 2;
    }

    public boolean isScrolled() {
        // Any positive scroll offset counts, so a 1 px scroll already returns true.
        return mRecyclerView != null && mRecyclerView.getCurrentScrollY() > 0;
    }

}
