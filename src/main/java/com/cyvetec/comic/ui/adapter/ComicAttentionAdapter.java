/*
 * Keeps a list of comics that callers replace, append to or clear, and shows one row per comic, or
 * a single empty row when the list is empty. Binding the last comic row asks the load-more
 * listener for the next page, once per list size. A row tap goes through openComic, which may show
 * a mobile-data dialog first. Like, comment and the empty row's button go to the operation
 * listener. The autoLoad flag is static, so every instance shares it.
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
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.rest.model.Comic;
import com.cyvetec.comic.storage.PreferencesStorageUtil;
import com.cyvetec.comic.ui.fragment.AbstractHeaderScrollFragment;
import com.cyvetec.comic.ui.view.MobileNetworkDialog;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.NetWorkUtil;
import com.cyvetec.comic.util.UIUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Timeline of new chapters of the followed comics: cover, titles, likes and comments per row, a
 * mark on chapters already in the smart cache, and an empty row when nothing is followed (or
 * nobody is signed in) that leads to the discover tab. Reaching the last row asks for the next
 * page.
 */
public class ComicAttentionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The empty row's type comes from AbstractHeaderScrollFragment.VIEW_TYPE_EMPTY and has to
     * differ from this value, or comic rows would be built from the empty layout.
     */
    private static final int VIEW_TYPE_COMIC = 1;

    /**
     * While set, tapping a chapter over mobile data in save mode asks first. Cleared once the
     * user has agreed to read over mobile data.
     */
    private static boolean autoLoad = true;

    private final Activity activity;
    private final LayoutInflater inflater;
    private List<Comic> comics;
    private final OnLoadMoreListener loadMoreListener;
    private final ComicOperationListener operationListener;
    /**
     * Ids of cached chapters held as strings and matched against String.valueOf of each comic's
     * id.
     */
    private List<String> cachedIds = new ArrayList<>();
    /**
     * The list size at which onLoadMore was last requested, or -1 when no request has been made
     * since the list was replaced or cleared.
     */
    private int loadMoreRequestedAt = -1;

    public ComicAttentionAdapter(Activity activity, List<Comic> comics, OnLoadMoreListener loadMoreListener, ComicOperationListener operationListener) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        // The caller's list is kept, not copied, so updateComics and clear change that same list.
        this.comics = comics == null ? new ArrayList<Comic>() : comics;
        this.loadMoreListener = loadMoreListener;
        this.operationListener = operationListener;
    }

    /**
     * Static, so one call changes the behaviour of every adapter instance.
     */
    public static void setAutoLoad(boolean autoLoad) {
        ComicAttentionAdapter.autoLoad = autoLoad;
    }

    public void setComics(List<Comic> comics) {
        this.comics = comics == null ? new ArrayList<Comic>() : comics;
        // Reset so that a new list of the same size as the old one can still request its next
        // page.
        loadMoreRequestedAt = -1;
        notifyDataSetChanged();
    }

    /**
     * Appends a page, or replaces the list with it.
     */
    public void updateComics(List<Comic> newComics, boolean append) {
        if (!append) {
            comics.clear();
            loadMoreRequestedAt = -1;
        }
        if (newComics != null) {
            comics.addAll(newComics);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        comics.clear();
        loadMoreRequestedAt = -1;
        notifyDataSetChanged();
    }

    public void setCachedIds(String[] ids) {
        // Arrays.asList keeps the array's order and length, and the contains lookups in bind are
        // linear.
        cachedIds = ids == null ? new ArrayList<String>() : Arrays.asList(ids);
        notifyDataSetChanged();
    }

    /**
     * Redraws the row of one chapter.
     */
    public void refreshComic(long comicId) {
        // The loop runs to the end of the list, so every row holding this id is redrawn, not only
        // the first.
        for (int i = 0; i < comics.size(); i++) {
            if (comics.get(i).getId() == comicId) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public int getItemCount() {
        // With no comics there is still one row, the empty one, so the list is never blank.
        return comics.isEmpty() ? 1 : comics.size();
    }

    @Override
    public int getItemViewType(int position) {
        return comics.isEmpty() ? AbstractHeaderScrollFragment.VIEW_TYPE_EMPTY : VIEW_TYPE_COMIC;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == AbstractHeaderScrollFragment.VIEW_TYPE_EMPTY) {
            return new EmptyViewHolder(inflater.inflate(R.layout.listitem_attention_empty, parent, false));
        }
        return new ComicViewHolder(inflater.inflate(R.layout.listitem_comic_attention, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The empty row has no comic and never triggers load-more.
        if (holder instanceof EmptyViewHolder) {
            ((EmptyViewHolder) holder).bind();
            return;
        }
        ((ComicViewHolder) holder).bind(comics.get(position), position);
        // Example: with 20 comics, binding position 19 stores 20 and asks for more, and binding it
        // again before the list grows does nothing. After a page of 20 is appended, position 39
        // asks again. A page that adds nothing leaves the size at 20, so no further request is
        // made.
        if (position == comics.size() - 1 && loadMoreRequestedAt != comics.size() && loadMoreListener != null) {
            loadMoreRequestedAt = comics.size();
            loadMoreListener.onLoadMore();
        }
    }

    final void openComic(Comic comic, int position) {
        // The tap goes to the dialog only when autoLoad is set, the connection is mobile and save
        // mode is on. The dialog carries the comic's id, title and position so it can open the
        // comic afterwards.
        if (autoLoad && NetWorkUtil.isMobileConnected() && PreferencesStorageUtil.isSaveModeOpen(activity)) {
            MobileNetworkDialog dialog = new MobileNetworkDialog(activity);
            dialog.setOwnerActivity(activity);
            dialog.setPendingComic(comic.getId(), comic.getTitle(), position);
            dialog.show();
        } else {
            CommonUtil.openComicDetail(activity, comic.getId(), comic.getTitle());
        }
    }

    class ComicViewHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView topicTitle;
        final TextView comicTitle;
        final TextView cacheLabel;
        final View likeLayout;
        final ImageView likeIcon;
        final TextView likeCount;
        final View commentLayout;
        final TextView commentCount;

        ComicViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.comic_cover);
            topicTitle = (TextView) itemView.findViewById(R.id.topic_title);
            comicTitle = (TextView) itemView.findViewById(R.id.comic_title);
            cacheLabel = (TextView) itemView.findViewById(R.id.cache_label);
            likeLayout = itemView.findViewById(R.id.like_layout);
            likeIcon = (ImageView) itemView.findViewById(R.id.like_icon);
            likeCount = (TextView) itemView.findViewById(R.id.like_count);
            commentLayout = itemView.findViewById(R.id.comment_layout);
            commentCount = (TextView) itemView.findViewById(R.id.comment_count);
        }

        void bind(final Comic comic, final int position) {
            // A comic without a topic shows an empty topic title.
            topicTitle.setText(comic.getTopic() == null ? "" : comic.getTopic().getTitle());
            comicTitle.setText(comic.getTitle());
            cacheLabel.setVisibility(cachedIds.contains(String.valueOf(comic.getId())) ? View.VISIBLE : View.GONE);
            likeIcon.setImageResource(comic.is_liked() ? R.drawable.ic_like_active : R.drawable.ic_like_gray);
            likeCount.setText(UIUtil.formatCount(comic.getLikes_count(), true));
            commentCount.setText(UIUtil.formatCount(comic.getComments_count(), true));
            // Cancelling drops any load still pending for this recycled view, so an earlier
            // comic's cover cannot replace the placeholder.
            if (TextUtils.isEmpty(comic.getCover_image_url())) {
                Picasso.with(activity).cancelRequest(cover);
                cover.setImageResource(R.drawable.ic_common_placeholder_l);
            } else {
                Picasso.with(activity).load(comic.getCover_image_url()).placeholder(R.drawable.ic_common_placeholder_l).into(cover);
            }
            // Listeners are set again on each bind and capture this bind's comic and position, so
            // a recycled view never acts on its previous comic.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openComic(comic, position);
                }
            });
            likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (operationListener != null) {
                        // The icon and count views are passed along so the listener can update
                        // them in place without a rebind.
                        operationListener.onLikeClicked(comic, likeIcon, likeCount, position);
                    }
                }
            });
            commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (operationListener != null) {
                        operationListener.onCommentClicked(comic, position);
                    }
                }
            });
        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {
        final TextView emptyText;
        final TextView actionButton;

        EmptyViewHolder(View itemView) {
            super(itemView);
            emptyText = (TextView) itemView.findViewById(R.id.empty_text);
            actionButton = (TextView) itemView.findViewById(R.id.empty_button);
        }

        void bind() {
            // Read once per bind, so the button acts on this value even if the sign-in state
            // changes before the tap.
            final boolean loggedIn = KKAccountManager.isLoggedIn(activity);
            emptyText.setText(loggedIn ? R.string.attention_empty : R.string.attention_not_login);
            actionButton.setText(loggedIn ? R.string.attention_go_find : R.string.attention_login);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!loggedIn) {
                        KKAccountManager.requireLogin(activity);
                    } else if (operationListener != null) {
                        operationListener.switchToHomeTab();
                    }
                }
            });
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface ComicOperationListener {
        void onLikeClicked(Comic comic, ImageView likeView, TextView count, int position);

        void onCommentClicked(Comic comic, int position);

        void switchToHomeTab();
    }
}
