/*
 * Keeps an in-memory list of Comment objects and draws each one into an inflated row, sending
 * clicks from the holder back to the owning screen's callbacks. Callers replace the list with
 * setComments, extend it with appendComments, or insert and remove single items, and each change
 * that alters the list refreshes the whole list with notifyDataSetChanged. The hasMore flag links
 * the data methods to binding: every load sets it, and binding clears it just before calling
 * onLoadMore, so only a new load can re-arm paging.
 */
package com.cyvetec.comic.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.rest.model.Comment;
import com.cyvetec.comic.ui.listener.OnItemLongClickListener;
import com.cyvetec.comic.util.DateUtil;
import com.cyvetec.comic.util.UIUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Comment rows (avatar, nickname, time, text, like count) for the all-comments page, the reply
 * list and the replies tab of the messages page. A row tap and the like icon go to the comment
 * listener, a long press to the long-click listener. When the last row is shown and more pages
 * exist, the load-more listener is asked once.
 */
class CommentRowAdapter extends RecyclerView.Adapter<CommentRowAdapter.CommentHolder> {

    interface CommentListener {
        void onCommentClick(Comment comment, int position);

        void onLikeClick(Comment comment, int position);

        void onLoadMore();
    }

    private final Context context;
    private final List<Comment> comments = new ArrayList<>();
    private final CommentListener listener;
    private OnItemLongClickListener longClickListener;
    /**
     * True while another page may be requested. Binding the last row clears it before calling
     * onLoadMore, so each load triggers at most one request.
     */
    private boolean hasMore = false;

    CommentRowAdapter(Context context, CommentListener listener) {
        this.context = context;
        this.listener = listener;
    }

    void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * A null list leaves the adapter empty, because appendComments skips null but still refreshes.
     */
    void setComments(List<Comment> list, boolean hasMore) {
        comments.clear();
        appendComments(list, hasMore);
    }

    void appendComments(List<Comment> list, boolean hasMore) {
        if (list != null) {
            comments.addAll(list);
        }
        // Overwritten even when list is null, so an empty or missing page can still switch paging
        // off.
        this.hasMore = hasMore;
        notifyDataSetChanged();
    }

    void addComment(int index, Comment comment) {
        if (comment != null) {
            // The index is clamped into 0..size: with 4 items, index -3 inserts at 0 and index 99
            // appends at 4, so out-of-range indexes never throw.
            comments.add(Math.min(Math.max(index, 0), comments.size()), comment);
            notifyDataSetChanged();
        }
    }

    void removeComment(long commentId) {
        // Only the first comment with a matching id is removed. If none matches, the list is left
        // as is and no refresh is sent.
        for (int i = 0; i < comments.size(); i++) {
            if (comments.get(i).getId() == commentId) {
                comments.remove(i);
                notifyDataSetChanged();
                return;
            }
        }
    }

    Comment getComment(int position) {
        // Returns null outside 0..size-1. That range includes -1, which getAdapterPosition gives
        // for a holder whose row is gone.
        return position >= 0 && position < comments.size() ? comments.get(position) : null;
    }

    boolean isEmpty() {
        return comments.isEmpty();
    }

    @Override
    public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentHolder(LayoutInflater.from(context).inflate(R.layout.listitem_comment_row, parent, false));
    }

    @Override
    public void onBindViewHolder(CommentHolder holder, int position) {
        Comment comment = comments.get(position);
        String avatar = null;
        if (comment.getUser() != null) {
            holder.nickname.setText(comment.getUser().getNickname());
            avatar = comment.getUser().getAvatar_url();
        } else {
            // Cleared explicitly because a recycled holder still shows the previous row's
            // nickname.
            holder.nickname.setText("");
        }
        if (!TextUtils.isEmpty(avatar)) {
            Picasso.with(context).load(avatar).placeholder(R.drawable.ic_personal_headportrait)
                    .transform(UIUtil.roundedTransformation).into(holder.avatar);
        } else {
            // Cancelling the pending Picasso load stops an earlier row's avatar from arriving in
            // this recycled view after the placeholder is set.
            Picasso.with(context).cancelRequest(holder.avatar);
            holder.avatar.setImageResource(R.drawable.ic_personal_headportrait);
        }
        holder.time.setText(DateUtil.formatRelativeTime(comment.getCreated_at()));
        holder.content.setText(comment.getContent());
        holder.likeCount.setText(UIUtil.formatCount(comment.getLikes_count(), true));
        holder.likeIcon.setImageResource(comment.is_liked() ? R.drawable.ic_like_active : R.drawable.ic_like_gray);
        // hasMore is reset before the callback, so binding the last row again, for example after
        // scrolling back, does not send a second request before the page arrives.
        if (hasMore && position == comments.size() - 1) {
            hasMore = false;
            listener.onLoadMore();
        }
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    class CommentHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final ImageView avatar;
        final TextView nickname;
        final TextView time;
        final TextView content;
        final TextView likeCount;
        final ImageView likeIcon;

        CommentHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.comment_row_avatar);
            nickname = (TextView) itemView.findViewById(R.id.comment_row_nickname);
            time = (TextView) itemView.findViewById(R.id.comment_row_time);
            content = (TextView) itemView.findViewById(R.id.comment_row_content);
            likeCount = (TextView) itemView.findViewById(R.id.comment_row_like_count);
            likeIcon = (ImageView) itemView.findViewById(R.id.comment_row_like);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            likeIcon.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // After a row is removed getAdapterPosition can be -1. getComment then returns null
            // and the click is ignored.
            Comment comment = getComment(getAdapterPosition());
            if (comment == null) {
                return;
            }
            // The like icon has its own click listener, so its taps reach here with v == likeIcon
            // and stay apart from row taps.
            if (v == likeIcon) {
                listener.onLikeClick(comment, getAdapterPosition());
            } else {
                listener.onCommentClick(comment, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning false when no long-click listener is set or the row is gone leaves the
            // event unconsumed.
            if (longClickListener == null || getComment(getAdapterPosition()) == null) {
                return false;
            }
            longClickListener.onItemLongClick(getAdapterPosition());
            return true;
        }
    }
}
