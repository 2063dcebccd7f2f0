/*
 * Binds one row per chapter in the held list, with no header, footer or empty row, so an empty
 * list shows nothing. Each bind fills the topic and chapter titles, the like state and counts, and
 * the cover. It also installs a tap handler that opens the chapter directly, or, over mobile data
 * in save mode while the shared autoLoad flag is set, first shows a dialog carrying the chapter
 * id, title and position.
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
import com.cyvetec.comic.rest.model.Comic;
import com.cyvetec.comic.storage.PreferencesStorageUtil;
import com.cyvetec.comic.ui.view.MobileNetworkDialog;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.NetWorkUtil;
import com.cyvetec.comic.util.UIUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapters recommended on one day; a tap opens the chapter.
 */
public class RecommendComicByDayAdapter extends RecyclerView.Adapter<RecommendComicByDayAdapter.ComicViewHolder> {

    /**
     * While set, tapping a chapter over mobile data in save mode asks first. Cleared once the
     * user has agreed to read over mobile data.
     */
    private static boolean autoLoad = true;

    private final Activity activity;
    private final List<Comic> comics = new ArrayList<>();

    public RecommendComicByDayAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Static, so the value applies to every instance and to rows already bound, since the flag is
     * read at tap time.
     */
    public static void setAutoLoad(boolean autoLoad) {
        RecommendComicByDayAdapter.autoLoad = autoLoad;
    }

    public void setComics(List<Comic> comics) {
        this.comics.clear();
        // A null list clears the rows instead of failing.
        if (comics != null) {
            this.comics.addAll(comics);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return comics.size();
    }

    @Override
    public ComicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ComicViewHolder(LayoutInflater.from(activity).inflate(R.layout.listitem_comic_attention, parent, false));
    }

    @Override
    public void onBindViewHolder(ComicViewHolder holder, final int position) {
        final Comic comic = comics.get(position);
        // A chapter without a topic shows an empty topic title.
        holder.topicTitle.setText(comic.getTopic() == null ? "" : comic.getTopic().getTitle());
        holder.comicTitle.setText(comic.getTitle());
        holder.likeIcon.setImageResource(comic.is_liked() ? R.drawable.ic_like_active : R.drawable.ic_like_gray);
        holder.likeCount.setText(UIUtil.formatCount(comic.getLikes_count(), true));
        holder.commentCount.setText(UIUtil.formatCount(comic.getComments_count(), true));
        if (TextUtils.isEmpty(comic.getCover_image_url())) {
            // With no cover URL, any load still pending for this recycled view is cancelled so it
            // cannot overwrite the placeholder later.
            Picasso.with(activity).cancelRequest(holder.cover);
            holder.cover.setImageResource(R.drawable.ic_common_placeholder_l);
        } else {
            Picasso.with(activity).load(comic.getCover_image_url()).placeholder(R.drawable.ic_common_placeholder_l).into(holder.cover);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three conditions must hold for the dialog to show; if any one fails, the
                // chapter opens directly.
                if (autoLoad && NetWorkUtil.isMobileConnected() && PreferencesStorageUtil.isSaveModeOpen(activity)) {
                    MobileNetworkDialog dialog = new MobileNetworkDialog(activity);
                    dialog.setOwnerActivity(activity);
                    // The position is the one captured at bind time and goes to the dialog
                    // together with the chapter id and title.
                    dialog.setPendingComic(comic.getId(), comic.getTitle(), position);
                    dialog.show();
                } else {
                    CommonUtil.openComicDetail(activity, comic.getId(), comic.getTitle());
                }
            }
        });
    }

    static class ComicViewHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView topicTitle;
        final TextView comicTitle;
        final ImageView likeIcon;
        final TextView likeCount;
        final TextView commentCount;

        ComicViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.comic_cover);
            topicTitle = (TextView) itemView.findViewById(R.id.topic_title);
            comicTitle = (TextView) itemView.findViewById(R.id.comic_title);
            likeIcon = (ImageView) itemView.findViewById(R.id.like_icon);
            likeCount = (TextView) itemView.findViewById(R.id.like_count);
            commentCount = (TextView) itemView.findViewById(R.id.comment_count);
            // The cache label in this layout is hidden once per holder and never shown again by
            // this adapter.
            itemView.findViewById(R.id.cache_label).setVisibility(View.GONE);
        }
    }
}
