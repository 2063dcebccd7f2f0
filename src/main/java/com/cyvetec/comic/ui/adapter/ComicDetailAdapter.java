/*
 * Lays out one chapter as a single list. With n images and c comments, positions 0 to n-1 are
 * images, n is the description row, n+1 to n+c are comments and n+c+1 is the add-comment row, so 3
 * images and 2 comments make 7 rows. The description row sits at getDataCount(), which is why
 * like, favourite and cache changes all notify that one position. Its buttons go to the
 * description listener when one is set, otherwise to the constructor listeners. The activity
 * pushes like and favourite changes back through the binder interfaces it implements.
 */
package com.cyvetec.comic.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.business.shortcut.ShortCutManager;
import com.cyvetec.comic.business.tracker.listener.OnDistinctTrackListener;
import com.cyvetec.comic.rest.model.API.ComicDetailResponse;
import com.cyvetec.comic.rest.model.Comment;
import com.cyvetec.comic.rest.model.User;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.Utility;
import com.cyvetec.library.ui.view.AdapterLinearLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's list: the chapter's images one per row, then the description row (topic, like,
 * favourite, share, comments, previous and next chapter, authors), then the comments, then a
 * row to write one. The activity is told of likes and favourites through the listeners it binds.
 */
public class ComicDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row kinds in list order; getItemViewType derives them from the position alone.
     */
    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_DESCRIPTION = 1;
    private static final int TYPE_COMMENT = 2;
    private static final int TYPE_ADD_COMMENT = 3;

    private final Activity activity;
    /**
     * Null means there is nothing to show, and getItemCount is then 0.
     */
    private ComicDetailResponse comicDetail;
    /**
     * The adapter's own list; setData copies into it, so later changes to the caller's list do not
     * show.
     */
    private final List<Comment> comments = new ArrayList<>();
    private final OnComicLikeClickListener comicLikeClickListener;
    private final OnShareClickListener shareClickListener;
    private final OnCommentCountClickListener commentCountClickListener;
    private OnCommentLikeClickListener commentLikeClickListener;
    private OnAddCommentClickListener addCommentClickListener;
    private TopicDescriptionViewHolderClickListener descriptionClickListener;
    private OnItemScrollChange itemScrollChange;
    private OnDistinctTrackListener distinctTrackListener;
    private AdapterLinearLayout.OnItemClickListener authorClickListener;
    /**
     * Read by bindDescription to show or hide the cache label.
     */
    private boolean cached;

    public ComicDetailAdapter(Activity activity, ComicDetailResponse comicDetail, List<Comment> comments,
                              OnComicLikeClickListener comicLikeClickListener, OnShareClickListener shareClickListener,
                              OnCommentCountClickListener commentCountClickListener) {
        this.activity = activity;
        this.comicLikeClickListener = comicLikeClickListener;
        this.shareClickListener = shareClickListener;
        this.commentCountClickListener = commentCountClickListener;
        setData(comicDetail, comments);
        // The description row follows the like and favourite state the activity reports.
        if (activity instanceof OnBindLikeListener) {
            ((OnBindLikeListener) activity).bindLikeListener(new OnLikeBtnClickListener() {
                @Override
                public void onLikeChanged(boolean liked) {
                    // The activity's like change lands here and redraws only the description row.
                    setLiked(liked);
                }
            });
        }
        if (activity instanceof OnBindFavListener) {
            ((OnBindFavListener) activity).bindFavListener(new OnFavBtnClickListener() {
                @Override
                public void onFavChanged(boolean favourite) {
                    setFavourite(favourite);
                    // The model is updated first, then the description row is redrawn so its
                    // button text flips.
                    refreshFavouriteState();
                }
            });
        }
    }

    public void setData(ComicDetailResponse comicDetail, List<Comment> comments) {
        this.comicDetail = comicDetail;
        this.comments.clear();
        // Null comments leave the list empty. The detail itself may be null, which hides every
        // row.
        if (comments != null) {
            this.comments.addAll(comments);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        comicDetail = null;
        comments.clear();
        notifyDataSetChanged();
    }

    public void setCached(boolean cached) {
        this.cached = cached;
        // getDataCount() is the position of the description row, the only row that shows the cache
        // label.
        notifyItemChanged(getDataCount());
    }

    /**
     * Sets the model's flag, which bindDescription reads for the heart icon, then redraws that
     * row.
     */
    public void setLiked(boolean liked) {
        // Without a detail only the notify runs, since there is no model to change.
        if (comicDetail != null) {
            comicDetail.setIs_liked(liked);
        }
        notifyItemChanged(getDataCount());
    }

    /**
     * Records a follow made from the row in the detail, which the button and the next tap read.
     */
    private void setFavourite(boolean favourite) {
        // The topic gets the same flag, so the topic and the chapter report one follow state.
        comicDetail.setIs_favourite(favourite);
        if (comicDetail.getTopic() != null) {
            comicDetail.getTopic().setIs_favourite(favourite);
        }
    }

    /**
     * Redraws the description row, whose favourite button text comes from is_favourite.
     */
    public void refreshFavouriteState() {
        notifyItemChanged(getDataCount());
    }

    /**
     * Receives the position of each image row as it is bound, alongside onItemScroll.
     */
    public void setDistinctTrackListener(OnDistinctTrackListener distinctTrackListener) {
        this.distinctTrackListener = distinctTrackListener;
    }

    public void setOnCommentLikeClickListener(OnCommentLikeClickListener listener) {
        this.commentLikeClickListener = listener;
    }

    public void setOnAddCommentClickListener(OnAddCommentClickListener listener) {
        this.addCommentClickListener = listener;
    }

    /**
     * Handles every button of the description row; without it, like, share and comments go to
     * the listeners given to the constructor.
     */
    public void setTopicDescriptionClickListener(TopicDescriptionViewHolderClickListener listener) {
        this.descriptionClickListener = listener;
    }

    /**
     * Receives the position of each image row as it is bound.
     */
    public void setOnItemScrollChange(OnItemScrollChange itemScrollChange) {
        this.itemScrollChange = itemScrollChange;
    }

    /**
     * Without it, a tap on an author opens the author's page.
     */
    public void setOnAuthorClickListener(AdapterLinearLayout.OnItemClickListener authorClickListener) {
        this.authorClickListener = authorClickListener;
    }

    /**
     * The number of image rows.
     */
    public int getDataCount() {
        // A null detail or null images count as zero. With a detail present but no images, the
        // description row is at position 0.
        return comicDetail == null || comicDetail.getImages() == null ? 0 : comicDetail.getImages().length;
    }

    /**
     * Returns at most one author, the topic's user, and an empty list when the detail, topic or
     * user is missing.
     */
    public List<User> getAuthors() {
        List<User> authors = new ArrayList<>();
        if (comicDetail != null && comicDetail.getTopic() != null && comicDetail.getTopic().getUser() != null) {
            authors.add(comicDetail.getTopic().getUser());
        }
        return authors;
    }

    /**
     * The comment shown at an adapter position, or null for any other row.
     */
    public Comment getComment(int position) {
        // Example: with 3 images, position 4 maps to comment index 0, while position 3, the
        // description row, gives -1.
        return Utility.getOrNull(comments, position - getDataCount() - 1);
    }

    @Override
    public int getItemCount() {
        // The description and add-comment rows come on top of the images and comments, and a
        // missing detail gives no rows at all.
        return comicDetail == null ? 0 : getDataCount() + 1 + comments.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        int dataCount = getDataCount();
        if (position < dataCount) {
            return TYPE_IMAGE;
        }
        if (position == dataCount) {
            return TYPE_DESCRIPTION;
        }
        // Example with 3 images and 2 comments: 3 is the description, 4 and 5 are comments, and 6,
        // past 3 + 2, is the add-comment row.
        return position <= dataCount + comments.size() ? TYPE_COMMENT : TYPE_ADD_COMMENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        int layout;
        // The default branch serves TYPE_ADD_COMMENT and any other type.
        switch (viewType) {
            case TYPE_IMAGE:
                layout = R.layout.listitem_comic_image;
                break;
            case TYPE_DESCRIPTION:
                layout = R.layout.listitem_comic_description;
                break;
            case TYPE_COMMENT:
                layout = R.layout.listitem_comment;
                break;
            default:
                layout = R.layout.listitem_list_message;
                break;
        }
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is made. It keeps no
        // view references, and each bind looks its views up by id.
        return new RecyclerView.ViewHolder(inflater.inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View itemView = holder.itemView;
        switch (getItemViewType(position)) {
            case TYPE_IMAGE:
                bindImage((ImageView) itemView.findViewById(R.id.comic_image), comicDetail.getImage(position));
                // Both callbacks fire on every bind of an image row, including when a row scrolled
                // back into view is bound again.
                if (itemScrollChange != null) {
                    itemScrollChange.onItemScroll(position);
                }
                if (distinctTrackListener != null) {
                    distinctTrackListener.onItemShown(position);
                }
                break;
            case TYPE_DESCRIPTION:
                bindDescription(itemView);
                break;
            case TYPE_COMMENT:
                // Same index arithmetic as getComment: the position minus the image count minus
                // the description row.
                bindComment(itemView, comments.get(position - getDataCount() - 1), commentLikeClickListener);
                break;
            // The message depends on whether any comments exist, and the button is made visible on
            // every bind rather than left to the layout's own setting.
            default:
                ((TextView) itemView.findViewById(R.id.list_message)).setText(comments.isEmpty() ? R.string.comment_empty : R.string.comment_more);
                TextView button = (TextView) itemView.findViewById(R.id.list_message_button);
                button.setVisibility(View.VISIBLE);
                button.setText(R.string.comment_add);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (addCommentClickListener != null) {
                            addCommentClickListener.onAddCommentClick();
                        }
                    }
                });
                break;
        }
    }

    /**
     * An empty URL shows only the placeholder. Otherwise, a height of 0 in resize lets Picasso
     * scale the image to screen width while keeping its aspect ratio.
     */
    private void bindImage(ImageView imageView, String url) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.drawable.ic_common_placeholder_l);
        } else {
            Picasso.with(activity).load(url).placeholder(R.drawable.ic_common_placeholder_l)
                    .resize(Utility.getScreenWidth(activity), 0).into(imageView);
        }
    }

    /**
     * Without a topic, the title falls back to the chapter's own title. Every value is read from
     * comicDetail on each bind, so a notify on this row is enough to show model changes.
     */
    private void bindDescription(View itemView) {
        ((TextView) itemView.findViewById(R.id.topic_title)).setText(comicDetail.getTopic() == null ? comicDetail.getTitle() : comicDetail.getTopic().getTitle());
        itemView.findViewById(R.id.cache_label).setVisibility(cached ? View.VISIBLE : View.GONE);
        ((ImageView) itemView.findViewById(R.id.like_icon)).setImageResource(comicDetail.is_liked() ? R.drawable.ic_like_active : R.drawable.ic_like_gray);
        ((TextView) itemView.findViewById(R.id.like_count)).setText(UIUtil.formatCount(comicDetail.getLikes_count(), true));
        ((TextView) itemView.findViewById(R.id.comment_count)).setText(UIUtil.formatCount(comicDetail.getComments_count(), true));
        ((TextView) itemView.findViewById(R.id.fav_button)).setText(comicDetail.is_favourite() ? R.string.comic_unsubscribe : R.string.comic_subscribe);
        // One listener serves all six buttons and dispatches on the clicked view's id in
        // onDescriptionClick.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDescriptionClick(v.getId());
            }
        };
        int[] buttons = {R.id.like_layout, R.id.fav_button, R.id.share_button, R.id.comment_count_layout, R.id.previous_button, R.id.next_button};
        for (int id : buttons) {
            itemView.findViewById(id).setOnClickListener(clickListener);
        }
        // Favourite, previous and next have no fallback listener, so they stay hidden unless a
        // description listener is set.
        itemView.findViewById(R.id.fav_button).setVisibility(descriptionClickListener == null ? View.GONE : View.VISIBLE);
        itemView.findViewById(R.id.previous_button).setVisibility(descriptionClickListener == null ? View.GONE : View.VISIBLE);
        itemView.findViewById(R.id.next_button).setVisibility(descriptionClickListener == null ? View.GONE : View.VISIBLE);
        // The home-screen shortcut hint by the share button shows once; its timer hides it again.
        final View shortcutHint = itemView.findViewById(R.id.shortcut_hint);
        ShortCutManager.getInstance().showHint(activity, shortcutHint);
        // showHint decides the hint's visibility, and the visibility listener is added only when
        // the hint came up visible.
        if (shortcutHint.getVisibility() == View.VISIBLE) {
            ShortCutManager.getInstance().addListener(new ShortCutManager.OnTopicShortcutVisibleChangeListener() {
                @Override
                public void onVisibilityChanged(boolean visibility) {
                    if (!visibility) {
                        ShortCutManager.getInstance().hideHint(shortcutHint);
                    }
                }
            });
        }

        // Captured per bind; the author adapter and the default click listener both read this
        // list.
        final List<User> authors = getAuthors();
        AdapterLinearLayout authorsLayout = (AdapterLinearLayout) itemView.findViewById(R.id.comic_authors);
        authorsLayout.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return authors.size();
            }

            @Override
            public Object getItem(int position) {
                return authors.get(position);
            }

            @Override
            public long getItemId(int position) {
                return authors.get(position).getId();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView name = (TextView) LayoutInflater.from(activity).inflate(R.layout.listitem_author_name, parent, false);
                name.setText(authors.get(position).getNickname());
                return name;
            }
        });
        authorsLayout.setOnItemClickListener(authorClickListener != null ? authorClickListener : new AdapterLinearLayout.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterLinearLayout parent, View view, int position) {
                CommonUtil.openAuthorProfile(activity, authors.get(position));
            }
        });
    }

    /**
     * The listener is read once into a local. Like, share and comments fall back to the
     * constructor listeners, and the other three buttons do nothing without it.
     */
    final void onDescriptionClick(int viewId) {
        TopicDescriptionViewHolderClickListener listener = descriptionClickListener;
        switch (viewId) {
            case R.id.like_layout:
                if (listener != null) {
                    listener.onLikeClick();
                } else if (comicLikeClickListener != null) {
                    comicLikeClickListener.onComicLikeClick();
                }
                break;
            case R.id.share_button:
                if (listener != null) {
                    listener.onShareClick();
                } else if (shareClickListener != null) {
                    shareClickListener.onShareClick();
                }
                break;
            case R.id.comment_count_layout:
                if (listener != null) {
                    listener.onCommentClick();
                } else if (commentCountClickListener != null) {
                    commentCountClickListener.onCommentCountClick();
                }
                break;
            case R.id.fav_button:
                if (listener != null) {
                    listener.onFavouriteClick();
                }
                break;
            case R.id.previous_button:
                if (listener != null) {
                    listener.onPreviousClick();
                }
                break;
            case R.id.next_button:
                if (listener != null) {
                    listener.onNextClick();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fills a comment row: author, text, and a heart that reports the wanted like state.
     */
    static void bindComment(View itemView, final Comment comment, final OnCommentLikeClickListener listener) {
        ((TextView) itemView.findViewById(R.id.comment_user_name)).setText(comment.getUser() == null ? "" : comment.getUser().getNickname());
        ((TextView) itemView.findViewById(R.id.comment_content)).setText(comment.getContent());
        ((ImageView) itemView.findViewById(R.id.comment_like_icon)).setImageResource(comment.is_liked() ? R.drawable.ic_like_active : R.drawable.ic_like_gray);
        ((TextView) itemView.findViewById(R.id.comment_like_count)).setText(UIUtil.formatCount(comment.getLikes_count(), true));
        // With a null listener the heart does nothing.
        itemView.findViewById(R.id.comment_like_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the opposite of the current state as the wanted one, and leaves the
                    // comment and its row unchanged here.
                    listener.onCommentLikeClick(comment, !comment.is_liked());
                }
            }
        });
    }

    public interface OnComicLikeClickListener {
        void onComicLikeClick();
    }

    public interface OnShareClickListener {
        void onShareClick();
    }

    public interface OnCommentCountClickListener {
        void onCommentCountClick();
    }

    /**
     * like is the state the user asks for, not the state the comment has now.
     */
    public interface OnCommentLikeClickListener {
        void onCommentLikeClick(Comment comment, boolean like);
    }

    public interface OnAddCommentClickListener {
        void onAddCommentClick();
    }

    /**
     * Called with the new like state; the adapter writes it into the model and redraws the
     * description row.
     */
    public interface OnLikeBtnClickListener {
        void onLikeChanged(boolean liked);
    }

    /**
     * Called with the new favourite state, which the adapter writes into both the chapter and its
     * topic.
     */
    public interface OnFavBtnClickListener {
        void onFavChanged(boolean favourite);
    }

    /**
     * Implemented by the activity, which receives from the constructor the callback that carries
     * its like changes back into the adapter.
     */
    public interface OnBindLikeListener {
        void bindLikeListener(OnLikeBtnClickListener listener);
    }

    /**
     * Implemented by the activity, which receives from the constructor the callback that carries
     * its favourite changes back into the adapter.
     */
    public interface OnBindFavListener {
        void bindFavListener(OnFavBtnClickListener listener);
    }

    /**
     * Receives image row positions only, never the description, comment or add-comment rows.
     */
    public interface OnItemScrollChange {
        void onItemScroll(int position);
    }

    public interface TopicDescriptionViewHolderClickListener {
        void onLikeClick();

        void onCommentClick();

        void onFavouriteClick();

        void onShareClick();

        void onPreviousClick();

        void onNextClick();
    }
}
