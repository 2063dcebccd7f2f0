/*
 * Builds rows from a copied chapter list. Row 0 is a blank view whose height follows headerOffset,
 * a hint row follows when showHint is set, and chapters fill the rest, so every position mapping
 * goes through firstComicPosition. The hint and chapter rows share one message layout and are told
 * apart at bind time. A tap on a chapter goes through openComic, which opens the chapter screen
 * directly or, while the static autoLoad flag shared by all instances is set, may show a mobile
 * network dialog first.
 */
package com.cyvetec.comic.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.rest.model.ComicBrief;
import com.cyvetec.comic.rest.model.TopicDetail;
import com.cyvetec.comic.storage.PreferencesStorageUtil;
import com.cyvetec.comic.ui.ComicDetailActivity;
import com.cyvetec.comic.ui.view.MobileNetworkDialog;
import com.cyvetec.comic.util.NetWorkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapters of a topic under a spacer as tall as the topic's header, with an optional hint
 * row on top. A row shows the chapter's title and whether it is free, paid for or to be paid; a
 * tap opens the chapter.
 */
public class TopicDetailListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_SPACER = 0;
    private static final int TYPE_HINT = 1;
    private static final int TYPE_COMIC = 2;

    /**
     * While set, tapping a chapter over mobile data in save mode asks first. Cleared once the
     * user has agreed to read over mobile data.
     */
    private static boolean autoLoad = true;

    private final Activity activity;
    private TopicDetail topicDetail;
    private final List<ComicBrief> comics = new ArrayList<>();
    private float headerOffset;
    private boolean showHint;

    public TopicDetailListAdapter(Activity activity, TopicDetail topicDetail) {
        this.activity = activity;
        // setTopicDetail never notifies; that is harmless here, before any row is bound, but a
        // caller replacing the detail later has to trigger the refresh itself.
        setTopicDetail(topicDetail);
    }

    public static void setAutoLoad(boolean autoLoad) {
        TopicDetailListAdapter.autoLoad = autoLoad;
    }

    public void setTopicDetail(TopicDetail topicDetail) {
        this.topicDetail = topicDetail;
        comics.clear();
        if (topicDetail != null && topicDetail.getComics() != null) {
            // The list is copied, so later changes to the detail's list show only after another
            // setTopicDetail; the ComicBrief objects themselves are shared, so onComicPaid's flag
            // change reaches them too.
            comics.addAll(topicDetail.getComics());
        }
    }

    public void setHeaderOffset(float headerOffset) {
        this.headerOffset = headerOffset;
        // Only the spacer depends on the offset, so only row 0 is rebound.
        notifyItemChanged(0);
    }

    public void setShowHint(boolean showHint) {
        this.showHint = showHint;
        // Showing or hiding the hint shifts every chapter row by one, hence the full refresh.
        notifyDataSetChanged();
    }

    /**
     * Marks a chapter as paid for once its purchase has gone through.
     */
    public void onComicPaid(long comicId) {
        for (int i = 0; i < comics.size(); i++) {
            // Every matching entry is updated, not just the first; e.g. with the hint shown,
            // chapter index 3 is rebound at row 5.
            if (comics.get(i).getId() == comicId) {
                comics.get(i).setHas_pay(true);
                notifyItemChanged(i + firstComicPosition());
            }
        }
    }

    private int firstComicPosition() {
        // Chapters start at row 2 when the hint row is shown, otherwise at row 1.
        return showHint ? 2 : 1;
    }

    @Override
    public int getItemCount() {
        return firstComicPosition() + comics.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_SPACER;
        }
        // Only position 1 with the hint shown can fall below firstComicPosition here.
        return position < firstComicPosition() ? TYPE_HINT : TYPE_COMIC;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SPACER) {
            View spacer = new View(activity);
            // Starts at height 0; onBindViewHolder sets the real height.
            spacer.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, 0));
            return new RecyclerView.ViewHolder(spacer) {
            };
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.listitem_list_message, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View itemView = holder.itemView;
        int viewType = getItemViewType(position);
        if (viewType == TYPE_SPACER) {
            // The cast drops the fraction, e.g. an offset of 180.7 gives 180 px; requestLayout
            // makes the new height take effect.
            itemView.getLayoutParams().height = (int) headerOffset;
            itemView.requestLayout();
            return;
        }
        TextView title = (TextView) itemView.findViewById(R.id.list_message);
        TextView state = (TextView) itemView.findViewById(R.id.list_message_button);
        if (viewType == TYPE_HINT) {
            title.setText(R.string.topic_detail_list_hint);
            state.setVisibility(View.GONE);
            return;
        }
        final ComicBrief comic = comics.get(position - firstComicPosition());
        title.setText(comic.getTitle());
        state.setVisibility(View.VISIBLE);
        // Free wins over paid: a free chapter shows the free label whatever its has_pay value.
        state.setText(comic.isFree() ? R.string.comic_state_free : (comic.isHas_pay() ? R.string.comic_state_paid : R.string.comic_state_pay));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is looked up at tap time, so it is the chapter's list index (not its
                // row), or -1 if no entry equals it any more after setTopicDetail.
                openComic(comic, comics.indexOf(comic));
            }
        });
    }

    final void openComic(ComicBrief comic, int position) {
        // The dialog appears only when all three hold: autoLoad is set, the connection is mobile,
        // and save mode is on.
        if (autoLoad && NetWorkUtil.isMobileConnected() && PreferencesStorageUtil.isSaveModeOpen(activity)) {
            MobileNetworkDialog dialog = new MobileNetworkDialog(activity);
            dialog.setOwnerActivity(activity);
            dialog.setPendingComic(comic.getId(), comic.getTitle(), position);
            dialog.show();
        } else {
            // Without a topic detail, the chapter's own topic id is used.
            long topicId = topicDetail == null ? comic.getTopic_id() : topicDetail.getId();
            ComicDetailActivity.launchFromTopic(activity, topicId, comic.getId(), comic.getTitle(), false, false);
        }
    }
}
