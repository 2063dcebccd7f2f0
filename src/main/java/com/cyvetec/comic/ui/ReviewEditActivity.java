/*
 * Edits the text of a topic review and submits it. The launch extras decide the mode: a "review"
 * parcel means updating that review, otherwise a new review is added to "topic_id". Every text
 * change reruns updateLength, which enables the submit button only inside the length bounds; these
 * start at defaults and are replaced once the server's limit arrives. submit checks the same
 * bounds, requires login, and disables the button until the request ends.
 */
package com.cyvetec.comic.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.API.ReviewDetailResponse;
import com.cyvetec.comic.rest.model.Review;
import com.cyvetec.comic.rest.model.ReviewLenLimit;
import com.cyvetec.comic.ui.base.GestureBaseActivity;
import com.cyvetec.comic.ui.view.ActionBar;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Writes a new review of a topic, or edits one of the user's reviews. The text must have the
 * length the server allows (its limit is fetched on open). The saved review is handed back to an
 * opening activity as the "review" extra of RESULT_OK.
 */
public class ReviewEditActivity extends GestureBaseActivity {

    /**
     * The request code that the result comes back under when the page is opened from an activity.
     */
    static final int REQUEST_EDIT_REVIEW = 31;

    @BindView(R.id.toolbar_actionbar)
    ActionBar mActionBar;
    @BindView(R.id.review_edit)
    EditText mReviewEdit;
    @BindView(R.id.review_length)
    TextView mLengthText;
    @BindView(R.id.review_submit)
    TextView mSubmitButton;

    /**
     * The topic to review in create mode; 0 when the extra is absent.
     */
    long topicId;
    /**
     * Non-null selects edit mode; its id and its text seed the update.
     */
    Review review;
    /**
     * Used until the server's limit arrives.
     */
    int minLength = 1;
    /**
     * Both bounds are inclusive in updateLength and in submit.
     */
    int maxLength = 1000;

    /**
     * Create mode sets only topic_id, so review stays null in onCreate.
     */
    public static void start(Context context, long topicId) {
        Intent intent = new Intent(context, ReviewEditActivity.class);
        intent.putExtra("topic_id", topicId);
        startForResult(context, intent);
    }

    /**
     * Edit mode is opened from a ReviewDetailActivity, so the saved review can come back to it as
     * a result.
     */
    public static void start(ReviewDetailActivity activity, Review review) {
        Intent intent = new Intent(activity, ReviewEditActivity.class);
        intent.putExtra("review", review);
        startForResult(activity, intent);
    }

    private static void startForResult(Context context, Intent intent) {
        // Only an Activity can receive a result. Any other context starts the page in a new task,
        // and no result comes back.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_EDIT_REVIEW);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_edit);
        ButterKnife.bind(this);
        topicId = getIntent().getLongExtra("topic_id", 0L);
        review = getIntent().getParcelableExtra("review");
        mActionBar.setTitle(review == null ? R.string.review_edit_title_new : R.string.review_edit_title_update);
        if (review != null) {
            mReviewEdit.setText(review.getContent());
            // Puts the cursor after the prefilled text.
            mReviewEdit.setSelection(mReviewEdit.length());
        }
        mReviewEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLength();
            }
        });
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // Runs once before any typing, so the counter and the button match the prefilled text.
        updateLength();
        APIRestClient.getInstance().getReviewLenLimit(new Callback<ReviewLenLimit>() {
            @Override
            public void onResponse(Call<ReviewLenLimit> call, Response<ReviewLenLimit> response) {
                // A failed or empty limit response keeps the current bounds; onFailure likewise
                // leaves them unchanged.
                if (Utility.isActivityGone(ReviewEditActivity.this) || response == null || response.body() == null) {
                    return;
                }
                minLength = response.body().getMinLength();
                maxLength = response.body().getMaxLength();
                updateLength();
            }

            @Override
            public void onFailure(Call<ReviewLenLimit> call, Throwable t) {
            }
        });
    }

    final void updateLength() {
        // Measured on trimmed text: with bounds 1 and 1000, "  ok " counts 2 and enables submit,
        // while text of only spaces counts 0 and disables it.
        int length = mReviewEdit.getText().toString().trim().length();
        mLengthText.setText(getString(R.string.review_edit_length, length, maxLength));
        mSubmitButton.setEnabled(length >= minLength && length <= maxLength);
    }

    final void submit() {
        String content = mReviewEdit.getText().toString().trim();
        // When the trimmed text falls outside the bounds, the toast names both of them, for
        // example 1 and 1000.
        if (content.length() < minLength || content.length() > maxLength) {
            UIUtil.showToast(this, getString(R.string.review_edit_length_error, minLength, maxLength));
            return;
        }
        // A false answer from requireLogin stops the submit before the button is disabled.
        if (!KKAccountManager.requireLogin(this)) {
            return;
        }
        // Disabled while the request is in flight, so a second tap cannot send the text twice.
        mSubmitButton.setEnabled(false);
        Callback<ReviewDetailResponse> callback = new Callback<ReviewDetailResponse>() {
            @Override
            public void onResponse(Call<ReviewDetailResponse> call, Response<ReviewDetailResponse> response) {
                if (Utility.isActivityGone(ReviewEditActivity.this)) {
                    return;
                }
                // Re-enabled before the null and error checks, so any response, except one
                // reaching a gone activity, lets the user try again.
                mSubmitButton.setEnabled(true);
                if (response == null) {
                    return;
                }
                ReviewDetailResponse body = response.body();
                if (RetrofitErrorUtil.handleResponseError(ReviewEditActivity.this, response) || body == null) {
                    return;
                }
                UIUtil.showToast(ReviewEditActivity.this, R.string.review_edit_success);
                Intent data = new Intent();
                // The server's copy of the review, not the typed text, goes back to the caller.
                data.putExtra("review", body.getReview());
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onFailure(Call<ReviewDetailResponse> call, Throwable t) {
                if (Utility.isActivityGone(ReviewEditActivity.this)) {
                    return;
                }
                mSubmitButton.setEnabled(true);
                RetrofitErrorUtil.handleFailure(ReviewEditActivity.this);
            }
        };
        // A stored review's id selects an update; otherwise the text is added as a new review of
        // topicId.
        if (review != null) {
            APIRestClient.getInstance().updateReview(review.getReview_id(), content, callback);
        } else {
            APIRestClient.getInstance().contributeReview(topicId, content, callback);
        }
    }
}
