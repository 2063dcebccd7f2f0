/*
 * Shows a reply box for one comment and takes everything it needs from the launch intent: the
 * comment id, the replied-to user's name for the hint, the page that triggered the reply, and
 * tracking values. onCreate sets the window mode and binds the views. initData then attaches
 * ReplySendClickListener to the send button and ReplyTextWatcher to the edit box. Both of those
 * read this activity's package-visible fields (replyEditText, mSendText, progressDialog,
 * softKeyboard) directly. At send time the listener calls buildTrackData and, when the user is not
 * signed in, goToLogin.
 */
package com.cyvetec.comic.ui;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvetec.comic.R;
import com.cyvetec.comic.account.LoginActivity;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.business.tracker.CommentTracker;
import com.cyvetec.comic.business.tracker.listener.ITrackValues;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.ui.base.StatBaseActivtiy;
import com.cyvetec.comic.ui.view.SoftKeyboard;
import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.entity.FeedCommentReplyModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;

import io.github.rockerhieu.emojicon.EmojiconEditText;

// 回复评论
public class ReplyActivity extends StatBaseActivtiy implements ITrackValues {
    @BindView(R.id.reply_dialog_below_ly)
    LinearLayout belowLayout;
    @BindView(R.id.parent_layout)
    View mParentLayout;
    @BindView(R.id.reply_dialog_edittext)
    EmojiconEditText replyEditText;
    @BindView(R.id.reply_dialog_send)
    TextView mSendText;
    /**
     * Shown by the send listener while the request runs; it is not cancelable, so Back cannot
     * dismiss it mid-request.
     */
    ProgressDialog progressDialog;
    private InputMethodManager inputMethodManager;
    /**
     * Created in initData around belowLayout and released in onDestroy.
     */
    SoftKeyboard softKeyboard;
    private String userName;
    /**
     * Becomes -1 when the launch intent lacks the extra, and buildTrackData then returns an empty
     * string.
     */
    private int triggerPage;
    /**
     * Returned unchanged by toContentValues, so it is null when the intent carried no tracking
     * values.
     */
    private ContentValues trackValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; the platform throws if content is
        // already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        boolean needFullScreen = false;
        if (intent != null && intent.getBooleanExtra("need_full_screen", false)) {
            needFullScreen = true;
        }
        if (needFullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_reply);
        // Binding must follow setContentView so the views exist, and initData must come after
        // binding because it uses them.
        ButterKnife.bind(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在评论");
        progressDialog.setCancelable(false);
        initData();
        // Tapping the surrounding layout closes the screen without sending anything.
        mParentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * All setup here depends on the launch intent; with no intent, no listeners are attached and
     * the hint is left unset.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            replyEditText.requestFocus();
            // Defaults to 0 when the extra is absent, and that id is what the send listener posts
            // the reply against.
            final long commentId = intent.getLongExtra("comment_id", 0);
            userName = intent.getStringExtra("comment_user_name");
            triggerPage = intent.getIntExtra("trigger_page", -1);
            trackValues = intent.getParcelableExtra("extra_track_values");
            // A name longer than 13 characters is cut to its first 13 plus "...", so a
            // 20-character name shows as 16 characters.
            if (!TextUtils.isEmpty(userName) && userName.length() > 13) {
                userName = TextUtils.substring(userName, 0, 13) + "...";
            }
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            softKeyboard = new SoftKeyboard(belowLayout, inputMethodManager);
            // The listener captures the id once, so a later change to the intent does not affect
            // which comment receives the reply.
            mSendText.setOnClickListener(new ReplySendClickListener(this, commentId));

            replyEditText.setHint(getResources().getString(R.string.reply_user_name, userName));

            replyEditText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key release finishes the screen, and returning true consumes it.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        finish();
                        return true;
                    }
                    return false;
                }

            });

            // The textWatcher field is initialised during construction, before onCreate runs, so
            // it is non-null here.
            this.replyEditText.addTextChangedListener(textWatcher);
        }
    }

    /**
     * Called by the send listener when no user is signed in; this screen stays open underneath the
     * login screen.
     */
    final void goToLogin() {
        Intent loginIntent = new Intent(this, LoginActivity.class);
        startActivity(loginIntent);
    }

    @Override
    public void onDestroy() {
        softKeyboard.release();
        super.onDestroy();
    }

    /**
     * Holds a reference to this activity so it can read the cursor position from replyEditText.
     */
    TextWatcher textWatcher = new ReplyTextWatcher(this);

    /**
     * Pages 0 and 1 return CommentTracker's comic reply track data. Pages 2 and 3 return server track
     * data, labelled FeedPage for 3 and AllCommentsPage for 2. Any other page returns "".
     */
    final String buildTrackData(long commentId , String content){
        String trackData = "";
        if (triggerPage == 0
                || triggerPage == 1) {
            trackData = CommentTracker.trackComicCommentReply(triggerPage,commentId, content, this);
        } else if((triggerPage == 2
                || triggerPage == 3)) {
            // The model comes from the agent's registry, gets filled in, and is turned into track
            // data; it is removed afterwards so the next reply starts from a new model.
            FeedCommentReplyModel feedCommentReplyModel = (FeedCommentReplyModel) KKTrackAgent.getInstance().getModel(EventType.FeedCommentReply);
            feedCommentReplyModel.TriggerPage = triggerPage == 3 ? "FeedPage" : "AllCommentsPage";
            // Counts the untrimmed content, so leading and trailing spaces count toward the
            // length.
            feedCommentReplyModel.ReplyLength = content.length();
            String userId = KKAccountManager.getInstance().getSignUserInfo(this).getId();
            // When no signed-in user id exists, the distinct id is passed as both the user id and
            // the distinct id.
            if(TextUtils.isEmpty(userId)){
                userId = Client.distinctId;
            }
            trackData = KKTrackAgent.getInstance().createServerTrackData(feedCommentReplyModel,userId,Client.distinctId);
            KKTrackAgent.getInstance().removeModel(EventType.FeedCommentReply);
        }
        return trackData;
    }

    @Override
    public ContentValues toContentValues() {
        return trackValues;
    }
}
