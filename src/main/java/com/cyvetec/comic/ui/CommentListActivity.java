/*
 * Shows a paged list of comments for one target id and lets the user post, like, reply to, delete
 * or report comments. launch packs the target id, the type and one optional extra into the intent.
 * onCreate reads them back into targetId, type, priceValues and feedOwnerId, which each request
 * method reads to choose between the feed and the comic endpoint. loadComments with cursor 0
 * replaces the adapter's rows and any other cursor appends to them. The shared since field carries
 * the next cursor from each response to the adapter's load-more callback. Each network callback
 * first returns without touching the views if the activity is gone.
 */
package com.cyvetec.comic.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.business.tracker.ComicPageTracker;
import com.cyvetec.comic.business.tracker.CommentTracker;
import com.cyvetec.comic.manager.NotifyManager;
import com.cyvetec.comic.manager.NotifyObject;
import com.cyvetec.comic.manager.NotifyType;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.API.CommentResponse;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
import com.cyvetec.comic.rest.model.API.PostCommentResponse;
import com.cyvetec.comic.rest.model.Comment;
import com.cyvetec.comic.ui.base.GestureBaseActivity;
import com.cyvetec.comic.ui.listener.AlertDialogClickListener;
import com.cyvetec.comic.ui.view.ActionBar;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.Utility;
import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.manager.KKTrackAgent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * All comments of a comic chapter (type 0) or of a feed post (type 1), newest first, paged by the
 * server's since cursor. The page posts a comment, likes one, replies to one, deletes the user's
 * own (or, on a feed, any comment of the feed's owner) and reports the others.
 */
public class CommentListActivity extends GestureBaseActivity {

    /**
     * The values stored in type. Any other int falls through to the comic branch of every request.
     */
    static final int TYPE_COMIC = 0;
    static final int TYPE_FEED = 1;
    /**
     * Only the feed comments request takes this size. The comic comments call has no size
     * argument.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * These views are bound by ButterKnife.bind in onCreate, so they are null until then.
     */
    @BindView(R.id.toolbar_actionbar)
    ActionBar mActionBar;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    TextView mEmptyView;
    @BindView(R.id.comment_edit)
    EditText mCommentEdit;
    @BindView(R.id.comment_send)
    TextView mSendText;

    /**
     * The id of the chapter or feed post whose comments are listed, or 0 if the intent carried
     * none.
     */
    long targetId;
    int type;
    /**
     * Comic: the chapter's price values (CommentTracker.buildPriceValues) for tracking.
     */
    ContentValues priceValues;
    /**
     * Feed: the id of the feed's author, -1 when unknown.
     */
    long feedOwnerId = -1L;
    /**
     * The cursor for the next page, written from each successful response and read by the
     * load-more callback. It stays 0 until the first page arrives.
     */
    long since = 0L;
    /**
     * Created in onCreate. updateEmptyState and every callback use it.
     */
    CommentRowAdapter adapter;

    /**
     * type is TYPE_COMIC or TYPE_FEED; extra is the comic's price values (ContentValues) or the
     * feed author's user id (Long).
     */
    public static void launch(Activity activity, long id, int type, Object extra) {
        // A null activity starts nothing.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, CommentListActivity.class);
        intent.putExtra("comment_target_id", id);
        intent.putExtra("comment_type", type);
        // Only one extra is stored. ContentValues become the price values and a Long becomes the
        // feed owner id. Any other object, including null, is dropped, so the new page sees
        // priceValues as null and feedOwnerId as -1.
        if (extra instanceof ContentValues) {
            intent.putExtra("comment_price_values", (ContentValues) extra);
        } else if (extra instanceof Long) {
            intent.putExtra("comment_feed_owner_id", (Long) extra);
        }
        activity.startActivity(intent);
    }

    /**
     * The same as launch with the price values as the extra. The type is passed through as given.
     */
    public static void start(FragmentActivity activity, long comicId, ContentValues priceValues, int type) {
        launch(activity, comicId, type, priceValues);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        // Missing extras fall back to target 0, the comic type and owner -1.
        targetId = intent.getLongExtra("comment_target_id", 0L);
        type = intent.getIntExtra("comment_type", TYPE_COMIC);
        priceValues = intent.getParcelableExtra("comment_price_values");
        feedOwnerId = intent.getLongExtra("comment_feed_owner_id", -1L);

        mActionBar.setTitle(R.string.comment_list_title);
        // A row tap opens the menu and a like tap toggles the like. The adapter's load-more
        // request fetches the page after the current since.
        adapter = new CommentRowAdapter(this, new CommentRowAdapter.CommentListener() {
            @Override
            public void onCommentClick(Comment comment, int position) {
                showCommentMenu(comment);
            }

            @Override
            public void onLikeClick(Comment comment, int position) {
                toggleLike(comment);
            }

            @Override
            public void onLoadMore() {
                loadComments(since);
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);
        mSendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
        // The opener filled the model (trigger page, counts); this page sends it.
        KKTrackAgent.getInstance().track(this, type == TYPE_FEED ? EventType.ReadAllFeedComments : EventType.ReadAllComicComments);
        // The first load uses cursor 0, so its response replaces the rows rather than appending.
        loadComments(0L);
    }

    /**
     * The callback captures the cursor it was made for, so each response decides between replace
     * and append by its own request, not by the later value of since.
     */
    final void loadComments(final long cursor) {
        Callback<CommentResponse> callback = new Callback<CommentResponse>() {
            @Override
            public void onResponse(Call<CommentResponse> call, Response<CommentResponse> response) {
                if (Utility.isActivityGone(CommentListActivity.this) || response == null) {
                    return;
                }
                CommentResponse body = response.body();
                // On an error or an empty body, the rows already shown stay and only the empty
                // view is refreshed.
                if (RetrofitErrorUtil.handleResponseError(CommentListActivity.this, response) || body == null) {
                    updateEmptyState();
                    return;
                }
                since = body.getSince();
                // A since of 0 or less means the server has no further page.
                boolean hasMore = since > 0 && body.getComments() != null && !body.getComments().isEmpty();
                // For example, since 35 with 20 comments gives hasMore true. An empty or null list
                // gives false even when since is above 0, which ends load-more.
                if (cursor == 0) {
                    adapter.setComments(body.getComments(), hasMore);
                } else {
                    adapter.appendComments(body.getComments(), hasMore);
                }
                updateEmptyState();
            }

            @Override
            public void onFailure(Call<CommentResponse> call, Throwable t) {
                if (Utility.isActivityGone(CommentListActivity.this)) {
                    return;
                }
                // A failed page leaves the current rows in place. The empty view is refreshed so
                // that a failed first load shows it.
                RetrofitErrorUtil.handleFailure(CommentListActivity.this);
                updateEmptyState();
            }
        };
        if (type == TYPE_FEED) {
            // Both requests ask for the comments ordered by "time" from the given cursor.
            APIRestClient.getInstance().getFeedComments(targetId, "time", cursor, PAGE_SIZE, "", callback);
        } else {
            APIRestClient.getInstance().getComicComments("time", targetId, cursor, "", callback);
        }
    }

    /**
     * The empty view is shown only when the adapter has no rows. It is called after each load,
     * post and delete.
     */
    final void updateEmptyState() {
        mEmptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    final void sendComment() {
        // The content is trimmed, so whitespace-only input counts as empty and shows the error
        // toast.
        final String content = mCommentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            UIUtil.showToast(this, R.string.comment_error_empty);
            return;
        }
        // When requireLogin returns false, nothing is posted. The button is still enabled, because
        // it is disabled only after this check.
        if (!KKAccountManager.requireLogin(this)) {
            return;
        }
        // Disabled while the post is in flight, so a second tap cannot post twice.
        mSendText.setEnabled(false);
        Callback<PostCommentResponse> callback = new Callback<PostCommentResponse>() {
            @Override
            public void onResponse(Call<PostCommentResponse> call, Response<PostCommentResponse> response) {
                if (Utility.isActivityGone(CommentListActivity.this)) {
                    return;
                }
                // The button is re-enabled before the null and error checks, so every response
                // outcome frees it.
                mSendText.setEnabled(true);
                if (response == null) {
                    return;
                }
                PostCommentResponse body = response.body();
                if (RetrofitErrorUtil.handleResponseError(CommentListActivity.this, response) || body == null) {
                    return;
                }
                // On success the box is cleared, the keyboard is hidden and the new comment goes
                // to row 0, which matches newest-first order. The list is then scrolled to it.
                mCommentEdit.setText("");
                UIUtil.hideSoftInput(CommentListActivity.this, mCommentEdit);
                UIUtil.showToast(CommentListActivity.this, R.string.comment_sucess);
                adapter.addComment(0, body.getComment());
                mRecyclerView.scrollToPosition(0);
                updateEmptyState();
                if (type == TYPE_FEED) {
                    // The feed page adds the comment to its own list from this notice.
                    NotifyManager.getInstance().sendNotify(NotifyType.FEED_ADD_COMMENT_CHANGE,
                            new NotifyObject().putArg("topicId", targetId).putArg("obj1", body.getComment()));
                }
            }

            @Override
            public void onFailure(Call<PostCommentResponse> call, Throwable t) {
                if (Utility.isActivityGone(CommentListActivity.this)) {
                    return;
                }
                mSendText.setEnabled(true);
                UIUtil.showToast(CommentListActivity.this, R.string.comment_fail);
                RetrofitErrorUtil.handleFailure(CommentListActivity.this);
            }
        };
        if (type == TYPE_FEED) {
            APIRestClient.getInstance().addFeedComment(targetId, content, "", callback);
        } else {
            // Comic posts also send tracking data built from the target, the content and
            // priceValues.
            APIRestClient.getInstance().postComment(targetId, content,
                    CommentTracker.trackCommentOnAllCommentsPage(targetId, content, priceValues), callback);
        }
    }

    /**
     * Requests the opposite of the comment's current liked flag. The comment object is changed
     * only after the server accepts the request.
     */
    final void toggleLike(final Comment comment) {
        if (!KKAccountManager.requireLogin(this)) {
            return;
        }
        final boolean like = !comment.is_liked();
        Callback<EmptyDataResponse> callback = new Callback<EmptyDataResponse>() {
            @Override
            public void onResponse(Call<EmptyDataResponse> call, Response<EmptyDataResponse> response) {
                if (Utility.isActivityGone(CommentListActivity.this) || response == null
                        || RetrofitErrorUtil.handleResponseError(CommentListActivity.this, response)) {
                    return;
                }
                comment.setIs_liked(like);
                // The count is clamped at 0. Unliking a comment that shows 0 likes keeps 0 rather
                // than -1, and liking one that shows 4 gives 5.
                comment.setLikes_count(Math.max(0, comment.getLikes_count() + (like ? 1 : -1)));
                // The whole list is redrawn, since only the comment object, not its row position,
                // is used here.
                adapter.notifyDataSetChanged();
                UIUtil.showToast(CommentListActivity.this, like ? R.string.comment_like_success : R.string.comment_unlike_success);
            }

            @Override
            public void onFailure(Call<EmptyDataResponse> call, Throwable t) {
                if (!Utility.isActivityGone(CommentListActivity.this)) {
                    RetrofitErrorUtil.handleFailure(CommentListActivity.this);
                }
            }
        };
        // The endpoint is chosen by type, then by direction. Comic like and unlike requests also
        // carry tracking data built from the comment, the target and priceValues.
        if (type == TYPE_FEED) {
            if (like) {
                APIRestClient.getInstance().likeFeedComment(comment.getId(), "", callback);
            } else {
                APIRestClient.getInstance().cancelFeedCommentLike(comment.getId(), "", callback);
            }
        } else if (like) {
            APIRestClient.getInstance().likeComment(comment.getId(),
                    CommentTracker.trackLikeComicComment(comment, targetId, priceValues), callback);
        } else {
            APIRestClient.getInstance().disLikeComment(comment.getId(),
                    CommentTracker.trackRemoveComicCommentLike(comment, targetId, priceValues), callback);
        }
    }

    /**
     * Reply for every comment; delete for the user's own comments and, on a feed, for the feed's
     * author; report for the comments of others.
     */
    final void showCommentMenu(final Comment comment) {
        // A comment with no user gets -1 as its author id.
        long userId = comment.getUser() == null ? -1L : comment.getUser().getId();
        // On a feed, a current user equal to feedOwnerId may delete any comment. feedOwnerId is -1
        // when the opener passed no Long.
        final boolean canDelete = KKAccountManager.isCurrentUser(userId)
                || (type == TYPE_FEED && KKAccountManager.isCurrentUser(feedOwnerId));
        // There are always two items: index 0 is reply, and index 1 is delete or report, depending
        // on canDelete.
        String[] items = new String[]{getString(R.string.reply),
                getString(canDelete ? R.string.delete : R.string.reporton_title)};
        new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // canDelete is captured when the menu is built, so the second item does what its
                // label said.
                if (which == 0) {
                    replyComment(comment);
                } else if (canDelete) {
                    confirmDelete(comment);
                } else {
                    CommonUtil.openCommentReport(CommentListActivity.this, comment.getId());
                }
            }
        }).show();
    }

    final void replyComment(Comment comment) {
        // A comment with no user is replied to with an empty nickname.
        String nickname = comment.getUser() == null ? "" : comment.getUser().getNickname();
        if (type == TYPE_FEED) {
            // Trigger page 2: a feed comment replied to from the all-comments page.
            CommonUtil.openReply(this, comment.getId(), nickname, false, true, 2);
        } else {
            // Trigger page 1: a comic comment replied to from the all-comments page.
            CommonUtil.openReplyWithValues(this, comment.getId(), nickname, false, true, priceValues, 1);
        }
    }

    final void confirmDelete(final Comment comment) {
        // Deletion runs only from the positive button of the confirm dialog.
        UIUtil.createAlertDialog(this, getString(R.string.confirm_delete), new AlertDialogClickListener() {
            @Override
            public void onPositiveClick() {
                deleteComment(comment);
            }
        }).show();
    }

    final void deleteComment(final Comment comment) {
        // Comic deletions send tracking data for the all-comments page, and feed deletions send
        // none. The type itself is passed with the comment id.
        String trackData = type == TYPE_FEED ? "" : ComicPageTracker.trackRemoveComment(targetId, "AllCommentsPage");
        APIRestClient.getInstance().delComment(comment.getId(), type, trackData, new Callback<EmptyDataResponse>() {
            @Override
            public void onResponse(Call<EmptyDataResponse> call, Response<EmptyDataResponse> response) {
                if (Utility.isActivityGone(CommentListActivity.this) || response == null
                        || RetrofitErrorUtil.handleResponseError(CommentListActivity.this, response)) {
                    return;
                }
                // The row is removed by the comment's id, not by a position. If it was the last
                // row, the empty view appears next.
                adapter.removeComment(comment.getId());
                updateEmptyState();
                UIUtil.showToast(CommentListActivity.this, R.string.fav_delete_sucess);
            }

            @Override
            public void onFailure(Call<EmptyDataResponse> call, Throwable t) {
                // A failure shows only the delete-failed toast. Unlike the other requests here, it
                // does not call the shared failure handler.
                if (!Utility.isActivityGone(CommentListActivity.this)) {
                    UIUtil.showToast(CommentListActivity.this, R.string.delete_fail);
                }
            }
        });
    }
}
