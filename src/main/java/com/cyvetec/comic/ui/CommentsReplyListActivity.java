/*
 * Shows a paged list of replies from the REST client's replies timeline in a CommentRowAdapter.
 * onCreate builds the adapter with a load-more hook that requests from the stored since cursor,
 * may put a passed-in comment at the top, and then loads the first page with cursor 0. Each
 * response stores the new since; cursor 0 replaces the list and any other cursor appends to it.
 * The two static helpers take the Activity as a parameter, so they use no instance state.
 */
package com.cyvetec.comic.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvetec.comic.R;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.API.AllRepliesResponse;
import com.cyvetec.comic.rest.model.Comment;
import com.cyvetec.comic.ui.base.GestureBaseActivity;
import com.cyvetec.comic.ui.view.ActionBar;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's comment replies (the replies timeline, newest first, paged by since). ReplyActivity
 * opens it after a reply was posted, with that reply as the "comment" extra, which is shown first
 * until the timeline has loaded. Tapping a reply answers it.
 */
public class CommentsReplyListActivity extends GestureBaseActivity {

    @BindView(R.id.toolbar_actionbar)
    ActionBar mActionBar;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    TextView mEmptyView;

    CommentRowAdapter adapter;
    /**
     * Cursor from the last loaded page. Cursor 0 is the first request, and loadReplies treats it
     * as a full replace.
     */
    long since = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_reply_list);
        ButterKnife.bind(this);
        mActionBar.setTitle(R.string.comment_reply_list_title);
        // The Runnable reads since when the last row is bound, not at creation, so each load-more
        // uses the cursor from the latest response.
        adapter = createRepliesAdapter(this, new Runnable() {
            @Override
            public void run() {
                loadReplies(since);
            }
        });
        Comment posted = getIntent().getParcelableExtra("comment");
        if (posted != null) {
            // Added before the first load. The cursor-0 load then calls setComments, which clears
            // the list, so this row lasts only until that page arrives.
            adapter.addComment(0, posted);
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);
        loadReplies(0L);
    }

    final void loadReplies(final long cursor) {
        requestReplies(this, cursor, new RepliesLoadListener() {
            @Override
            public void onRepliesLoaded(AllRepliesResponse body) {
                since = body.getSince();
                // Paging continues only with a positive since and a non-empty page. For example,
                // since 0 or an empty list leaves hasMore false and stops further requests.
                boolean hasMore = since > 0 && !Utility.isEmpty(body.getComments());
                if (cursor == 0) {
                    adapter.setComments(body.getComments(), hasMore);
                } else {
                    adapter.appendComments(body.getComments(), hasMore);
                }
                // Recomputed after every load, so the empty view tracks the adapter's current
                // contents.
                mEmptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onRepliesFailed() {
                // A failed page leaves the rows and since as they were. hasMore was already
                // cleared at bind, so scrolling does not retry on its own.
                mEmptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * For each request exactly one of these runs, unless the activity is gone or the response
     * object is null. In those cases neither runs.
     */
    interface RepliesLoadListener {
        void onRepliesLoaded(AllRepliesResponse body);

        void onRepliesFailed();
    }

    /**
     * Rows of replies: a tap answers the reply (trigger page 1), the like icon is not used here.
     */
    static CommentRowAdapter createRepliesAdapter(final Activity activity, final Runnable loadMore) {
        return new CommentRowAdapter(activity, new CommentRowAdapter.CommentListener() {
            @Override
            public void onCommentClick(Comment comment, int position) {
                // Falls back to an empty nickname so a reply without a user does not throw here.
                String nickname = comment.getUser() == null ? "" : comment.getUser().getNickname();
                CommonUtil.openReply(activity, comment.getId(), nickname, false, false, 1);
            }

            @Override
            public void onLikeClick(Comment comment, int position) {
            }

            @Override
            public void onLoadMore() {
                loadMore.run();
            }
        });
    }

    /**
     * Loads one page of the replies timeline; the listener runs only while the activity lives.
     */
    static void requestReplies(final Activity activity, long cursor, final RepliesLoadListener listener) {
        APIRestClient.getInstance().getRepliesTimeline(cursor, "", new Callback<AllRepliesResponse>() {
            @Override
            public void onResponse(Call<AllRepliesResponse> call, Response<AllRepliesResponse> response) {
                if (Utility.isActivityGone(activity) || response == null) {
                    return;
                }
                // A true result from handleResponseError, or a missing body, is sent to
                // onRepliesFailed, so onRepliesLoaded always gets a non-null body to read since
                // and comments from.
                if (RetrofitErrorUtil.handleResponseError(activity, response) || response.body() == null) {
                    listener.onRepliesFailed();
                    return;
                }
                listener.onRepliesLoaded(response.body());
            }

            @Override
            public void onFailure(Call<AllRepliesResponse> call, Throwable t) {
                if (Utility.isActivityGone(activity)) {
                    return;
                }
                // The failure is reported through RetrofitErrorUtil before the listener updates
                // the empty view.
                RetrofitErrorUtil.handleFailure(activity);
                listener.onRepliesFailed();
            }
        });
    }
}
