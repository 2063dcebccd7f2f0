/*
 * Shows the signed-in user's notices and comment replies in one list, and the two tabs swap which
 * adapter that list uses. onCreate builds both adapters, picks the opening tab from the launch
 * intent and requests the first notice page. It also requests the first reply page, but only when
 * someone is logged in. Each tab keeps its own since cursor, which its load-more callback feeds
 * back into the next request. Every response or failure ends in updateEmptyState, which reads
 * whichever tab is current.
 */
package com.cyvetec.comic.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.push.KKPushUtil;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.API.AllRepliesResponse;
import com.cyvetec.comic.rest.model.API.MessageNotiResponse;
import com.cyvetec.comic.rest.model.MessageNoti;
import com.cyvetec.comic.ui.adapter.MsgNotiAdapter;
import com.cyvetec.comic.ui.base.GestureBaseActivity;
import com.cyvetec.comic.ui.view.ActionBar;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.Utility;
import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.manager.KKTrackAgent;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * My messages: tab 0 lists the notices (each opens its target through the adapter's banner
 * action), tab 1 the comment replies. Both are paged by the server's since cursor. A page opened
 * from a push brings up the home screen when it closes.
 */
public class MyMsgActivity extends GestureBaseActivity {

    /**
     * Number of notices asked for per request; the reply request passes no size from here.
     */
    private static final int PAGE_SIZE = 20;

    @BindView(R.id.toolbar_actionbar)
    ActionBar mActionBar;
    @BindView(R.id.msg_tab_notice)
    TextView mNoticeTab;
    @BindView(R.id.msg_tab_reply)
    TextView mReplyTab;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    TextView mEmptyView;

    MsgNotiAdapter noticeAdapter;
    CommentRowAdapter replyAdapter;
    /**
     * -1 matches neither tab, so the first selectTab call from onCreate always attaches an
     * adapter.
     */
    int currentTab = -1;
    /**
     * Cursor for the next notice page, copied from each response; it stays 0 until the first
     * answer arrives.
     */
    long noticeSince = 0L;
    /**
     * Cursor for the next reply page, set from each reply response; it starts at 0, the first-page
     * cursor.
     */
    long replySince = 0L;
    /**
     * Set while a notice page is requested, so the adapter's repeated load-more asks wait for it.
     */
    boolean noticeLoading = false;

    /**
     * Opens the page in a new task, so any Context can start it; a null context does nothing.
     */
    public static void start(Context context, int tab, boolean fromPush) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MyMsgActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("msg_tab", tab);
        // This extra travels on the launch intent, which onDestroy hands to
        // KKPushUtil.handlePushIntent.
        intent.putExtra("intent_from_push", fromPush);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_msg);
        ButterKnife.bind(this);
        mActionBar.setTitle(R.string.my_msg_title);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Until the first notice response arrives noticeSince is still 0, so an early load-more
        // ask is ignored.
        noticeAdapter = new MsgNotiAdapter(this, new MsgNotiAdapter.MsgOnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A since of 0 or less means there is no further page.
                if (!noticeLoading && noticeSince > 0) {
                    loadNotices(noticeSince);
                }
            }
        });
        // The reply adapter's load-more has no guard and passes the current replySince;
        // loadReplies treats any value other than 0 as a later page.
        replyAdapter = CommentsReplyListActivity.createRepliesAdapter(this, new Runnable() {
            @Override
            public void run() {
                loadReplies(replySince);
            }
        });
        View.OnClickListener tabClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(v == mReplyTab ? 1 : 0);
            }
        };
        mNoticeTab.setOnClickListener(tabClick);
        mReplyTab.setOnClickListener(tabClick);
        KKTrackAgent.getInstance().track(this, EventType.ReadMyMessage);
        // Only an extra of exactly 1 selects replies; a missing or different value falls back to
        // notices.
        selectTab(getIntent().getIntExtra("msg_tab", 0) == 1 ? 1 : 0);
        // Notices load whether or not anyone is logged in. Replies are requested only for a
        // logged-in user, so the reply list stays empty otherwise.
        loadNotices(0L);
        if (KKAccountManager.isLoggedIn(this)) {
            loadReplies(0L);
        }
    }

    @Override
    protected void onDestroy() {
        // The launch intent goes to the push helper before the base class's onDestroy runs.
        KKPushUtil.handlePushIntent(this, getIntent());
        super.onDestroy();
    }

    /**
     * Tapping the active tab again returns early. Otherwise both tab views' selected state follows
     * the index, and the list swaps to that tab's adapter, which keeps the rows it already loaded.
     */
    final void selectTab(int tab) {
        if (tab == currentTab) {
            return;
        }
        currentTab = tab;
        mNoticeTab.setSelected(tab == 0);
        mReplyTab.setSelected(tab == 1);
        mRecyclerView.setAdapter(tab == 0 ? noticeAdapter : replyAdapter);
        updateEmptyState();
    }

    final void updateEmptyState() {
        // On the notice tab the empty view needs both no messages and a logged-in user, so a
        // logged-out visitor with no notices sees a bare list. The reply tab just asks its
        // adapter.
        boolean empty = currentTab == 0 ? !noticeAdapter.hasMessages() && KKAccountManager.isLoggedIn(this)
                : replyAdapter.isEmpty();
        mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    final void loadNotices(final long cursor) {
        // Set before the call and cleared first thing in both callbacks, even when the activity is
        // gone, so a finished request never leaves load-more blocked.
        noticeLoading = true;
        APIRestClient.getInstance().getMessageNoti(KKAccountManager.getCurrentUserId(), cursor, PAGE_SIZE, "",
                new Callback<MessageNotiResponse>() {
                    @Override
                    public void onResponse(Call<MessageNotiResponse> call, Response<MessageNotiResponse> response) {
                        noticeLoading = false;
                        if (Utility.isActivityGone(MyMsgActivity.this) || response == null) {
                            return;
                        }
                        MessageNotiResponse body = response.body();
                        // On an error response or an empty body, the cursor and the rows stay as
                        // they were and only the empty view is refreshed.
                        if (RetrofitErrorUtil.handleResponseError(MyMsgActivity.this, response) || body == null) {
                            updateEmptyState();
                            return;
                        }
                        // Stored before the rows change, so the next load-more ask uses the cursor
                        // from this answer.
                        noticeSince = body.getSince();
                        // A null message list becomes an empty copy, so the adapter is never given
                        // null.
                        ArrayList<MessageNoti> messages = new ArrayList<>();
                        if (body.getMessages() != null) {
                            messages.addAll(body.getMessages());
                        }
                        // A first-page answer replaces the rows. A later page does the same when
                        // the adapter still holds nothing, so its messages become the first rows
                        // shown.
                        if (cursor == 0 || !noticeAdapter.hasMessages()) {
                            noticeAdapter.setMessages(messages, true);
                        } else {
                            noticeAdapter.appendMessages(messages, true);
                        }
                        updateEmptyState();
                    }

                    @Override
                    public void onFailure(Call<MessageNotiResponse> call, Throwable t) {
                        noticeLoading = false;
                        if (Utility.isActivityGone(MyMsgActivity.this)) {
                            return;
                        }
                        // The cursor is left unchanged, so the next load-more ask retries the same
                        // page.
                        RetrofitErrorUtil.handleFailure(MyMsgActivity.this);
                        updateEmptyState();
                    }
                });
    }

    final void loadReplies(final long cursor) {
        CommentsReplyListActivity.requestReplies(this, cursor, new CommentsReplyListActivity.RepliesLoadListener() {
            @Override
            public void onRepliesLoaded(AllRepliesResponse body) {
                replySince = body.getSince();
                // Paging continues only with a positive since and a non-empty page: since 40 with
                // 20 comments gives true, while since 0 or an empty list gives false.
                boolean hasMore = replySince > 0 && !Utility.isEmpty(body.getComments());
                // Cursor 0 means the first page, which replaces the rows; any other cursor appends
                // to them.
                if (cursor == 0) {
                    replyAdapter.setComments(body.getComments(), hasMore);
                } else {
                    replyAdapter.appendComments(body.getComments(), hasMore);
                }
                updateEmptyState();
            }

            @Override
            public void onRepliesFailed() {
                // A failure only refreshes the empty view; replySince keeps its value.
                updateEmptyState();
            }
        });
    }
}
