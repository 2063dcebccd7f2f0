/*
 * Handles a tap on the reply send button and ends in one of three ways. Blank input shows a
 * prompt. A user who is not signed in is sent to login. Otherwise the reply is posted through the
 * API; on success the returned comment opens in CommentsReplyListActivity and the reply screen
 * closes, and on failure the server's error message is shown and the button works again.
 */
package com.cyvetec.comic.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.cyvetec.comic.BuildConfig;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.KKResponse;
import com.cyvetec.comic.rest.KKResponseError;
import com.cyvetec.comic.rest.RCallback;
import com.cyvetec.comic.rest.model.API.PostCommentResponse;

class ReplySendClickListener
        implements View.OnClickListener {
    final ReplyActivity activity;
    final long commentId;

    ReplySendClickListener(ReplyActivity activity, long commentId) {
        this.activity = activity;
        this.commentId = commentId;
    }

    @Override
    public void onClick(View view) {
        String content = activity.replyEditText.getText().toString();
        // Whitespace-only input is rejected, but the content is sent untrimmed.
        if (!TextUtils.isEmpty(content.trim())) {
            if (KKAccountManager.isLoggedIn(activity)) {
                // Disabling send stops duplicate posts while the request is in flight; both
                // callbacks enable it again.
                activity.mSendText.setEnabled(false);
                activity.softKeyboard.closeSoftKeyboard();
                activity.progressDialog.show();
                // Track data is built from the same content string before the request starts.
                APIRestClient.getInstance().replyComment(commentId, content, activity.buildTrackData(commentId, content),
                        new RCallback<PostCommentResponse>() {
                            @Override
                            public void success(PostCommentResponse reply, KKResponse response) {
                                activity.progressDialog.dismiss();
                                Intent intent = new Intent(activity, CommentsReplyListActivity.class);
                                intent.putExtra("comment", reply.getComment());
                                activity.startActivity(intent);
                                activity.finish();
                                // Shows a toast only in debug builds.
                                if (BuildConfig.DEBUG) {
                                    Toast
                                            .makeText(activity, "回复成功", 0)
                                            .show();
                                }
                                // Runs after finish, so it has no effect unless the screen is
                                // still visible.
                                activity.mSendText.setEnabled(true);
                            }

                            @Override
                            public void failure(KKResponseError error) {
                                activity.progressDialog.dismiss();
                                // The server's message is always shown; the extra toast below
                                // appears only in debug builds.
                                Toast
                                        .makeText(activity, error.getErrorMessage(), 0)
                                        .show();
                                if (BuildConfig.DEBUG) {
                                    Toast
                                            .makeText(activity, "回复失败", 0)
                                            .show();
                                }
                                activity.mSendText.setEnabled(true);
                            }
                        });
                return;
            }
            activity.goToLogin();
            return;
        }
        Toast
                .makeText(activity, "请输入回复内容", 0)
                .show();
    }
}
