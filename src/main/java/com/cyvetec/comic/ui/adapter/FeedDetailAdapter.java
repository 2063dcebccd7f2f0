/*
 * Position 0 is the post, positions 1 to n are the n comments in list order, and position n+1 is
 * the state row. getItemCount is therefore always n+2, even when no post is set. None of the
 * setters or list edits notify RecyclerView, so the caller must request a rebind after changing
 * the feed, the comments or the flags. Comment rows are drawn by ComicDetailAdapter.bindComment,
 * and the post's pictures and related links by FeedAdapter.bindRelated.
 */
package com.cyvetec.comic.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.business.feed.FeedManager;
import com.cyvetec.comic.rest.model.Comment;
import com.cyvetec.comic.rest.model.Feed;
import com.cyvetec.comic.ui.listener.OnClickListener;
import com.cyvetec.comic.ui.listener.OnItemLongClickListener;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * A feed post on top (author, text, likes, comment count), its comments below, and a last row
 * telling that loading failed, that there are no comments, or that signing in lets one comment.
 */
public class FeedDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_FEED = 0;
    private static final int TYPE_COMMENT = 1;
    private static final int TYPE_STATE = 2;

    private final Activity activity;
    /**
     * May be null before setFeed or after clear(); the post row then shows blank texts and an
     * unliked icon.
     */
    private Feed feed;
    private final List<Comment> comments = new ArrayList<>();
    private boolean loggedIn;
    /**
     * loadFailed outranks everything in the state row, while loggedIn matters only when there are
     * no comments.
     */
    private boolean loadFailed;
    private OnClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private ComicDetailAdapter.OnCommentLikeClickListener commentLikeListener;

    public FeedDetailAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setFeed(Feed feed) {
        this.feed = feed;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setLoadFailed(boolean loadFailed) {
        this.loadFailed = loadFailed;
    }

    public void setOnItemClickListener(OnClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public void setCommentLikeListener(ComicDetailAdapter.OnCommentLikeClickListener commentLikeListener) {
        this.commentLikeListener = commentLikeListener;
    }

    public void addComments(List<Comment> newComments) {
        if (newComments != null) {
            comments.addAll(newComments);
        }
    }

    /**
     * A comment just written goes on top.
     */
    public void addComment(Comment comment) {
        if (comment != null) {
            comments.add(0, comment);
        }
    }

    public void removeComment(Comment comment) {
        for (int i = comments.size() - 1; i >= 0; i--) {
            // Walks backwards so removals do not skip entries; every comment with a matching id is
            // removed, and a null argument removes nothing.
            if (comment != null && comments.get(i).getId() == comment.getId()) {
                comments.remove(i);
            }
        }
    }

    /**
     * loggedIn is kept, so after a reload the state row still shows the message for the current
     * login state.
     */
    public void clear() {
        feed = null;
        comments.clear();
        loadFailed = false;
    }

    /**
     * The comment shown at an adapter position, or null for any other row.
     */
    public Comment getComment(int position) {
        // Adapter position 1 is comment index 0, since the post occupies position 0.
        return Utility.getOrNull(comments, position - 1);
    }

    /**
     * Sets the like state of the listed comment with the same id; false when none is listed or it
     * already had that state.
     */
    public boolean updateCommentLike(Comment comment, boolean like) {
        // Stops at the first matching id, so only one listed copy changes. Example: likes_count 3
        // on an unliked copy with like true becomes 4 and returns true; a second call returns
        // false.
        for (Comment listed : comments) {
            if (comment != null && listed.getId() == comment.getId() && listed.is_liked() != like) {
                listed.setIs_liked(like);
                listed.setLikes_count(listed.getLikes_count() + (like ? 1 : -1));
                return true;
            }
        }
        return false;
    }

    /**
     * Puts a newer copy of a listed comment in its place, searching from the given index; false
     * when the comment is not listed.
     */
    public boolean refreshComment(Comment comment, int fromIndex) {
        // A negative fromIndex starts the search at 0; a fromIndex past the end finds nothing and
        // returns false.
        for (int i = Math.max(0, fromIndex); i < comments.size(); i++) {
            if (comment != null && comments.get(i).getId() == comment.getId()) {
                comments.set(i, comment);
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return 1 + comments.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_FEED;
        }
        // Example with 2 comments: positions 1 and 2 are comments, and position 3 is the state
        // row.
        return position <= comments.size() ? TYPE_COMMENT : TYPE_STATE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Plain anonymous holders keep no view references, so each bind looks its views up again.
        int layout = viewType == TYPE_FEED ? R.layout.listitem_feed : (viewType == TYPE_COMMENT ? R.layout.listitem_comment : R.layout.listitem_list_message);
        return new RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        View itemView = holder.itemView;
        switch (getItemViewType(position)) {
            case TYPE_FEED:
                ((TextView) itemView.findViewById(R.id.feed_user_name)).setText(feed == null || feed.getUser() == null ? "" : feed.getUser().getNickname());
                ((TextView) itemView.findViewById(R.id.feed_content)).setText(feed == null ? "" : feed.getContentText());
                ((TextView) itemView.findViewById(R.id.like_count)).setText(feed == null ? "" : UIUtil.formatCount(feed.getLikeCount(), true));
                ((TextView) itemView.findViewById(R.id.comment_count)).setText(feed == null ? "" : UIUtil.formatCount(feed.getCommentsCount(), true));
                // Without a post, bindRelated is skipped, and the picture strip and related labels
                // keep whatever the layout or a previous bind left.
                if (feed != null) {
                    FeedAdapter.bindRelated(activity, itemView, feed, "FeedPage");
                }
                final ImageView likeIcon = (ImageView) itemView.findViewById(R.id.like_icon);
                likeIcon.setImageResource(feed != null && feed.isLiked() ? R.drawable.feed_like_icon : R.drawable.feed_unlike_icon);
                itemView.findViewById(R.id.like_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (feed != null && KKAccountManager.requireLogin(activity)) {
                            // 0 is passed as the post's position, and the like count view is
                            // looked up from the holder at tap time.
                            FeedManager.toggleLike(activity, feed, v, likeIcon, (TextView) holder.itemView.findViewById(R.id.like_count), 0, 0);
                        }
                    }
                });
                break;
            case TYPE_COMMENT:
                ComicDetailAdapter.bindComment(itemView, comments.get(position - 1), commentLikeListener);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            // getAdapterPosition is read at tap time rather than captured at bind,
                            // so it stays right after comments are inserted or removed.
                            // RecyclerView returns NO_POSITION (-1) while an update is pending.
                            onItemClickListener.onClick(holder.getAdapterPosition());
                        }
                    }
                });
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (onItemLongClickListener != null) {
                            onItemLongClickListener.onItemLongClick(holder.getAdapterPosition());
                        }
                        // Returns true even without a listener, which consumes the long press so
                        // it does not also count as a click.
                        return true;
                    }
                });
                break;
            default:
                // The order is a failed load first, then the end-of-list text when comments exist,
                // then the empty or sign-in message by login state.
                int message = loadFailed ? R.string.list_load_failed
                        : (!comments.isEmpty() ? R.string.list_no_more : (loggedIn ? R.string.comment_empty : R.string.comment_login));
                ((TextView) itemView.findViewById(R.id.list_message)).setText(message);
                // The shared message layout's button is always hidden in this row.
                itemView.findViewById(R.id.list_message_button).setVisibility(View.GONE);
                break;
        }
    }
}
