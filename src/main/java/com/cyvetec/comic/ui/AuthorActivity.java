/*
 * Shows one author's profile and topic list, starting both requests together from onCreate with no
 * ordering between them. The profile response fills `author`, which bindAuthor renders and which
 * follow toggling needs, so follow taps do nothing until it arrives. Topics are paged: each
 * response stores the server's cursor in `since`, and the adapter's load-more callback passes it
 * back to loadTopics. A cursor of 0 replaces the list and any other cursor appends to it. Every
 * callback returns early once the activity is gone, so views are not touched after it finishes.
 */
package com.cyvetec.comic.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.API.AuthorTopicResponse;
import com.cyvetec.comic.rest.model.API.FollowingAuthorResponse;
import com.cyvetec.comic.rest.model.User;
import com.cyvetec.comic.ui.base.GestureBaseActivity;
import com.cyvetec.comic.ui.view.ActionBar;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.Utility;
import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * An author's page ("key_author_id"; "key_is_v_user" shows the V badge before the profile
 * arrives): avatar, nickname, introduction, a follow button and the author's topics, paged by
 * the server's since cursor.
 */
public class AuthorActivity extends GestureBaseActivity {

    /**
     * Number of topics asked for in each request; the server decides how many it actually returns.
     */
    private static final int PAGE_SIZE = 20;

    @BindView(R.id.toolbar_actionbar)
    ActionBar mActionBar;
    @BindView(R.id.author_avatar)
    ImageView mAvatarView;
    @BindView(R.id.author_v)
    ImageView mVBadge;
    @BindView(R.id.author_name)
    TextView mNameText;
    @BindView(R.id.author_intro)
    TextView mIntroText;
    @BindView(R.id.author_follow)
    TextView mFollowButton;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    /**
     * Read from the intent and left at 0 when the extra is absent; it is used in every request and
     * in the self-follow check.
     */
    long authorId;
    /**
     * Stays null until a profile response with a body arrives; updateFollowButton treats null as
     * not following.
     */
    User author;
    /**
     * Overwritten by every topic response, including the first page, so it always holds the cursor
     * from the latest reply.
     */
    long since = 0L;
    TopicRowAdapter topicAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_author);
        ButterKnife.bind(this);
        authorId = getIntent().getLongExtra("key_author_id", 0L);
        // bindAuthor later overrides this with the server's isV flag once the profile loads.
        mVBadge.setVisibility(getIntent().getBooleanExtra("key_is_v_user", false) ? View.VISIBLE : View.GONE);
        mActionBar.setTitle(R.string.author_page_title);
        // The listener reads `since` when it is called, not when it is created, so each load-more
        // asks for the page after the last one received.
        topicAdapter = new TopicRowAdapter(this, "AuthorPage", new TopicRowAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadTopics(since);
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(topicAdapter);
        mFollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFollow();
            }
        });
        // The opener filled the model (trigger page, author); this page sends it.
        KKTrackAgent.getInstance().track(this, EventType.ReadAuthorHomePage);
        loadAuthor();
        loadTopics(0L);
    }

    private void loadAuthor() {
        APIRestClient.getInstance().getUserDetail(authorId, "", new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // A null response, or an activity already gone, ends the callback before anything
                // is done.
                if (Utility.isActivityGone(AuthorActivity.this) || response == null) {
                    return;
                }
                // A true result from handleResponseError ends the callback, as does an empty body;
                // `author` then keeps its earlier value, which is null on the first load.
                if (RetrofitErrorUtil.handleResponseError(AuthorActivity.this, response) || response.body() == null) {
                    return;
                }
                author = response.body();
                bindAuthor();
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                if (!Utility.isActivityGone(AuthorActivity.this)) {
                    RetrofitErrorUtil.handleFailure(AuthorActivity.this);
                }
            }
        });
    }

    /**
     * Callers must set `author` first; it is dereferenced without a null check.
     */
    final void bindAuthor() {
        mNameText.setText(author.getNickname());
        mIntroText.setText(author.getUintro());
        mVBadge.setVisibility(author.isV() ? View.VISIBLE : View.GONE);
        // Without a URL nothing is loaded, and the image view keeps what the layout gave it.
        if (!TextUtils.isEmpty(author.getAvatar_url())) {
            Picasso.with(this).load(author.getAvatar_url()).placeholder(R.drawable.ic_personal_headportrait)
                    .transform(UIUtil.roundedTransformation).into(mAvatarView);
        }
        updateFollowButton();
    }

    final void updateFollowButton() {
        boolean following = author != null && author.isFollowing();
        mFollowButton.setText(following ? R.string.cancel_subscribe : R.string.subscribe);
        mFollowButton.setSelected(following);
        // The user cannot follow themselves.
        mFollowButton.setVisibility(KKAccountManager.isCurrentUser(authorId) ? View.GONE : View.VISIBLE);
    }

    /**
     * Example: loadTopics(0) returns since=57 with 20 topics, so the list is replaced and hasMore
     * is true; load-more then calls loadTopics(57) and the next page is appended.
     */
    final void loadTopics(final long cursor) {
        APIRestClient.getInstance().getAuthorTopics(authorId, cursor, PAGE_SIZE, new Callback<AuthorTopicResponse>() {
            @Override
            public void onResponse(Call<AuthorTopicResponse> call, Response<AuthorTopicResponse> response) {
                if (Utility.isActivityGone(AuthorActivity.this) || response == null) {
                    return;
                }
                AuthorTopicResponse body = response.body();
                if (RetrofitErrorUtil.handleResponseError(AuthorActivity.this, response) || body == null) {
                    return;
                }
                since = body.getSince();
                // Paging ends when the server returns a since of 0 or below, or an empty page,
                // even if the other condition still allows more.
                boolean hasMore = since > 0 && !Utility.isEmpty(body.getTopics());
                // This compares the cursor that was requested, not the `since` that was just
                // received.
                if (cursor == 0) {
                    topicAdapter.setTopics(body.getTopics(), hasMore);
                } else {
                    topicAdapter.appendTopics(body.getTopics(), hasMore);
                }
            }

            @Override
            public void onFailure(Call<AuthorTopicResponse> call, Throwable t) {
                if (!Utility.isActivityGone(AuthorActivity.this)) {
                    RetrofitErrorUtil.handleFailure(AuthorActivity.this);
                }
            }
        });
    }

    final void toggleFollow() {
        // Taps are ignored until the profile has loaded, and also when requireLogin returns false.
        if (author == null || !KKAccountManager.requireLogin(this)) {
            return;
        }
        // Sends 0 to unfollow when the author is currently followed and 1 to follow otherwise.
        final int operation = author.isFollowing() ? 0 : 1;
        // Keeps the button disabled while the request is running so repeated taps cannot send
        // overlapping toggles; both callbacks enable it again unless the activity is gone.
        mFollowButton.setEnabled(false);
        APIRestClient.getInstance().updateFollowingAuthor(operation, "AuthorPage", "" + authorId, "",
                new Callback<FollowingAuthorResponse>() {
                    @Override
                    public void onResponse(Call<FollowingAuthorResponse> call, Response<FollowingAuthorResponse> response) {
                        if (Utility.isActivityGone(AuthorActivity.this)) {
                            return;
                        }
                        // The button is enabled again before the error checks, so it stays usable
                        // after an error reply.
                        mFollowButton.setEnabled(true);
                        if (response == null || RetrofitErrorUtil.handleResponseError(AuthorActivity.this, response)
                                || response.body() == null) {
                            return;
                        }
                        // The server's flag decides the state shown.
                        boolean following = response.body().getFollowing() == 1;
                        author.setFollowing(following);
                        UIUtil.showToast(AuthorActivity.this, following ? R.string.subscribe_success : R.string.unsubscribe_success);
                        updateFollowButton();
                    }

                    @Override
                    public void onFailure(Call<FollowingAuthorResponse> call, Throwable t) {
                        if (Utility.isActivityGone(AuthorActivity.this)) {
                            return;
                        }
                        // Enabling the button again lets the user retry after a network failure.
                        mFollowButton.setEnabled(true);
                        RetrofitErrorUtil.handleFailure(AuthorActivity.this);
                    }
                });
    }
}
