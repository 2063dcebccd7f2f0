/*
 * Positions come from hasHeader, the feeds list and hasFooter. An optional header row comes first,
 * then either one placeholder row when no feeds are held, or one row per feed plus an optional
 * footer. getItemCount and getItemViewType compute that layout, and the create and bind methods
 * dispatch on it. Each mutator except setViewType and the listener setters edits the list or a
 * flag and asks for a full rebind. The footer bind is the one place onLoadMore is called, guarded
 * by loadMoreRequestedAt, and the static, package-visible bindRelated is also used by
 * FeedDetailAdapter to fill its post row.
 */
package com.cyvetec.comic.ui.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.business.feed.FeedManager;
import com.cyvetec.comic.hybrid.CommonHybridActivity;
import com.cyvetec.comic.rest.model.Feed;
import com.cyvetec.comic.ui.FeedDetailActivity;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.UIUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of feeds: author, text, likes and comments per row; a tap opens the feed and the heart
 * likes it. An optional spacer row heads the list and an optional footer tells whether more
 * pages follow (showing it asks for the next page). With no feeds, one row stands in: a sign-in
 * prompt, a failed-load notice, or the empty message of the list's kind.
 */
public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public enum EmptyViewType {
        SUBSCRIBE
    }

    /**
     * Row types are negative so they stay apart from the feed type, which setViewType supplies and
     * which defaults to 0. A feed type of -1, -2 or -3 would be created as a header or message
     * row.
     */
    private static final int TYPE_HEADER = -2;
    private static final int TYPE_FOOTER = -3;
    private static final int TYPE_EMPTY = -1;

    private final Activity activity;
    private final LayoutInflater inflater;
    private final List<Feed> feeds = new ArrayList<>();
    private boolean hasHeader;
    private boolean hasFooter;
    private boolean hasMore;
    /**
     * Starts true, so an empty list shows a message rather than the sign-in prompt until
     * setLoggedIn(false) is called.
     */
    private boolean loggedIn = true;
    private boolean emptyEnabled;
    private EmptyViewType emptyViewType = EmptyViewType.SUBSCRIBE;
    private int feedViewType;
    /**
     * Feed count at the last next-page request, or -1 after setFeeds. onBindViewHolder compares it
     * with feeds.size(), so each list size asks at most once.
     */
    private int loadMoreRequestedAt = -1;
    private OnLoadListener onLoadListener;
    private OnLoginListener onLoginListener;

    public FeedAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * No rebind is requested here, so rows already laid out keep their old type until the next
     * notify.
     */
    public void setViewType(int viewType) {
        this.feedViewType = viewType;
    }

    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
        notifyDataSetChanged();
    }

    public void setHasFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
        notifyDataSetChanged();
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        notifyDataSetChanged();
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
        notifyDataSetChanged();
    }

    /**
     * True shows the failed-load notice in place of an empty list; false the empty message of
     * the list's kind.
     */
    public void setEmptyEnabled(boolean emptyEnabled) {
        this.emptyEnabled = emptyEnabled;
        notifyDataSetChanged();
    }

    /**
     * Shows the empty row of this kind in place of the listed feeds, which are dropped.
     */
    public void setEmptyViewType(EmptyViewType emptyViewType) {
        this.emptyViewType = emptyViewType;
        // With the list emptied, getItemCount drops to the header plus one, so the empty row is
        // what shows after the rebind.
        feeds.clear();
        notifyDataSetChanged();
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void setOnLoginListener(OnLoginListener onLoginListener) {
        this.onLoginListener = onLoginListener;
    }

    public boolean isEmpty() {
        return feeds.isEmpty();
    }

    public void setFeeds(List<Feed> feeds) {
        this.feeds.clear();
        this.feeds.addAll(feeds);
        // Resetting the guard lets the new list ask for its next page even at the old size; for
        // example, 20 feeds replaced by another 20 still asks again.
        loadMoreRequestedAt = -1;
        notifyDataSetChanged();
    }

    public void appendFeeds(List<Feed> feeds) {
        // The guard stays as it is; the larger size is what lets the next footer bind ask again.
        // An empty append leaves both the size and the guard unchanged.
        this.feeds.addAll(feeds);
        notifyDataSetChanged();
    }

    /**
     * A feed just written goes on top.
     */
    public void addFeed(Feed feed) {
        feeds.add(0, feed);
        notifyDataSetChanged();
    }

    public void removeFeed(long feedId) {
        // Walks backwards so a removal does not shift items not yet checked; every feed with the
        // id is removed, not just the first.
        for (int i = feeds.size() - 1; i >= 0; i--) {
            if (feeds.get(i).getId() == feedId) {
                feeds.remove(i);
            }
        }
        notifyDataSetChanged();
    }

    public void setLiked(long feedId, boolean liked) {
        for (Feed feed : feeds) {
            // The state check stops double counting: likeCount 5 on an unliked feed becomes 6, and
            // a repeated call leaves it at 6.
            if (feed.getId() == feedId && feed.isLiked() != liked) {
                feed.setLiked(liked);
                feed.setLikeCount(feed.getLikeCount() + (liked ? 1 : -1));
            }
        }
        notifyDataSetChanged();
    }

    private int headerCount() {
        return hasHeader ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // With no feeds the footer is not counted. Example with header and footer on: 0 feeds
        // gives 2 rows, 3 feeds gives 5.
        if (feeds.isEmpty()) {
            return headerCount() + 1;
        }
        return headerCount() + feeds.size() + (hasFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) {
            return TYPE_HEADER;
        }
        if (feeds.isEmpty()) {
            return TYPE_EMPTY;
        }
        // Example with the header on and 3 feeds: positions 1 to 3 are feeds and position 4 is the
        // footer.
        return position - headerCount() < feeds.size() ? feedViewType : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER:
                // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; the
                // header has nothing to bind.
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.listitem_feed_header, parent, false)) {
                };
            case TYPE_FOOTER:
            case TYPE_EMPTY:
                return new MessageViewHolder(inflater.inflate(R.layout.listitem_list_message, parent, false));
            default:
                return new FeedViewHolder(inflater.inflate(R.layout.listitem_feed, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_EMPTY) {
            bindEmpty((MessageViewHolder) holder, position);
        } else if (viewType == TYPE_FOOTER) {
            MessageViewHolder footer = (MessageViewHolder) holder;
            footer.message.setText(hasMore ? R.string.list_loading_more : R.string.list_no_more);
            footer.button.setVisibility(View.GONE);
            // Example: with 20 feeds, the first footer bind stores 20 and calls onLoadMore, and
            // rebinding at 20 does nothing. Once 20 more are appended, the bind at 40 asks again.
            if (hasMore && onLoadListener != null && loadMoreRequestedAt != feeds.size()) {
                loadMoreRequestedAt = feeds.size();
                onLoadListener.onLoadMore();
            }
        } else if (holder instanceof FeedViewHolder) {
            ((FeedViewHolder) holder).bind(feeds.get(position - headerCount()), position - headerCount());
        }
    }

    private void bindEmpty(MessageViewHolder holder, final int position) {
        // Both branches set the button's visibility because the same holder is rebound whenever
        // loggedIn changes.
        if (!loggedIn) {
            holder.message.setText(R.string.feed_empty_not_login);
            holder.button.setVisibility(View.VISIBLE);
            holder.button.setText(R.string.attention_login);
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the empty row's adapter position: 0 without a header, 1 with
                    // one.
                    if (onLoginListener != null) {
                        onLoginListener.onUserClick(v, position);
                    } else {
                        KKAccountManager.requireLogin(activity);
                    }
                }
            });
        } else {
            // A failed load outranks the kind's message. Since SUBSCRIBE is the only declared
            // kind, the no-more text shows only for a null type.
            holder.message.setText(emptyEnabled ? R.string.list_load_failed
                    : (emptyViewType == EmptyViewType.SUBSCRIBE ? R.string.feed_empty_subscribe : R.string.list_no_more));
            holder.button.setVisibility(View.GONE);
        }
    }

    /**
     * Fills a feed's pictures and the names of its related topic and game. A tap on the topic opens
     * it; a tap on the game opens its link, tracked as a related link read from the trigger page.
     */
    static void bindRelated(final Activity activity, View itemView, final Feed feed, final String triggerPage) {
        LinearLayout images = (LinearLayout) itemView.findViewById(R.id.feed_images);
        // Emptied first because a recycled row still holds the previous feed's pictures.
        images.removeAllViews();
        // Pictures are 96 dp squares spaced by 4 dp of right padding; a feed without images loops
        // over an empty array.
        int size = UIUtil.dpToPx(activity, 96);
        for (String image : feed.hasImage() ? feed.getContent().getImages() : new String[0]) {
            ImageView view = new ImageView(activity);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setPadding(0, 0, UIUtil.dpToPx(activity, 4), 0);
            images.addView(view, new LinearLayout.LayoutParams(size, size));
            Picasso.with(activity).load(feed.getContent().getImgBaseUrl() + image).placeholder(R.drawable.ic_common_placeholder_l).into(view);
        }
        TextView topic = (TextView) itemView.findViewById(R.id.feed_related_topic);
        // Visibility follows the title, but the listener is always set; a hidden view gets no
        // taps.
        topic.setVisibility(TextUtils.isEmpty(feed.getRelatedTopicTitle()) ? View.GONE : View.VISIBLE);
        topic.setText(feed.getRelatedTopicTitle());
        topic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.openTopicDetail(activity, feed.getRelatedTopicId());
            }
        });
        TextView link = (TextView) itemView.findViewById(R.id.feed_related_link);
        // Shown when a link exists but labelled with its name, so an empty name gives a blank
        // label that can still be tapped.
        link.setVisibility(TextUtils.isEmpty(feed.getRelatedLink()) ? View.GONE : View.VISIBLE);
        link.setText(feed.getRelatedLinkName());
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tracking values are read from the feed at tap time and passed with the link
                // to launchTracked.
                ContentValues track = new ContentValues();
                track.put("_EXTRA_UNIQUE_TRACK_NAME_", "RELATED_LINK_READ_ADS_ON_START");
                track.put("_TRACK_TRIGGER_PAGE_", triggerPage);
                track.put("USE_TARGET", feed.useTarget);
                track.put("LINK_NAME", feed.getRelatedLinkName());
                CommonHybridActivity.launchTracked(activity, feed.getRelatedLink(), track);
            }
        });
    }

    class FeedViewHolder extends RecyclerView.ViewHolder {
        final TextView userName;
        final TextView content;
        final View likeLayout;
        final ImageView likeIcon;
        final TextView likeCount;
        final TextView commentCount;

        FeedViewHolder(View itemView) {
            super(itemView);
            userName = (TextView) itemView.findViewById(R.id.feed_user_name);
            content = (TextView) itemView.findViewById(R.id.feed_content);
            likeLayout = itemView.findViewById(R.id.like_layout);
            likeIcon = (ImageView) itemView.findViewById(R.id.like_icon);
            likeCount = (TextView) itemView.findViewById(R.id.like_count);
            commentCount = (TextView) itemView.findViewById(R.id.comment_count);
        }

        void bind(final Feed feed, final int position) {
            userName.setText(feed.getUser() == null ? "" : feed.getUser().getNickname());
            content.setText(feed.getContentText());
            likeIcon.setImageResource(feed.isLiked() ? R.drawable.feed_like_icon : R.drawable.feed_unlike_icon);
            likeCount.setText(UIUtil.formatCount(feed.getLikeCount(), true));
            commentCount.setText(UIUtil.formatCount(feed.getCommentsCount(), true));
            bindRelated(activity, itemView, feed, "VCommunityPage");
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedDetailActivity.launchWithFeed(activity, feed, "VCommunityPage", position);
                }
            });
            likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles only when requireLogin returns true, and hands the row's own views
                    // to toggleLike.
                    if (KKAccountManager.requireLogin(activity)) {
                        FeedManager.toggleLike(activity, feed, likeLayout, likeIcon, likeCount, position, 0);
                    }
                }
            });
        }
    }

    static class MessageViewHolder extends RecyclerView.ViewHolder {
        final TextView message;
        final TextView button;

        MessageViewHolder(View itemView) {
            super(itemView);
            message = (TextView) itemView.findViewById(R.id.list_message);
            button = (TextView) itemView.findViewById(R.id.list_message_button);
        }
    }

    public interface OnLoadListener {
        void onLoadMore();
    }

    public interface OnLoginListener {
        void onUserClick(View v, int position);
    }
}
