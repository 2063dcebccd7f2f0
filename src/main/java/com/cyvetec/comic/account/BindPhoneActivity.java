/*
 * Binds a phone number to the account in two steps: request an SMS code, then submit the number
 * with that code. onClick checks the 11-digit number for both buttons and then calls sendCode or
 * bind. Each request disables its button while it is pending, and a failure re-enables it. A code
 * that was sent hands the button to SmsCodeTimer for the countdown. A successful bind shows a
 * toast, sets RESULT_OK and finishes. Each onResponse returns early once the activity is gone, so
 * it does no view work after the screen closes.
 */
package com.cyvetec.comic.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
import com.cyvetec.comic.ui.base.GestureBaseActivity;
import com.cyvetec.comic.ui.view.ActionBar;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Binds a phone number to the signed-in account with an SMS code; closes with RESULT_OK once bound.
 */
public class BindPhoneActivity extends GestureBaseActivity implements View.OnClickListener {

    /**
     * The caller gets RESULT_OK in onActivityResult, under this request code, only after the
     * server has accepted the number and code.
     */
    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, BindPhoneActivity.class), requestCode);
    }

    EditText mPhoneEdit;
    EditText mCodeEdit;
    TextView mSendCodeButton;
    TextView mSubmitButton;

    /**
     * Created in onCreate around the send button and cancelled in onDestroy.
     */
    private SmsCodeTimer codeTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        ActionBar actionBar = (ActionBar) findViewById(R.id.toolbar_actionbar);
        mPhoneEdit = (EditText) findViewById(R.id.bind_phone_number);
        mCodeEdit = (EditText) findViewById(R.id.bind_phone_code);
        mSendCodeButton = (TextView) findViewById(R.id.bind_phone_send_code);
        mSubmitButton = (TextView) findViewById(R.id.bind_phone_submit);
        actionBar.setTitle(R.string.account_bind_phone);
        actionBar.setLoadingVisible(false);
        mSendCodeButton.setOnClickListener(this);
        mSubmitButton.setOnClickListener(this);
        codeTimer = new SmsCodeTimer(mSendCodeButton);
    }

    @Override
    protected void onDestroy() {
        // Cancelled first so that no countdown tick changes the button after the screen is
        // destroyed.
        codeTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        String phone = mPhoneEdit.getText().toString().trim();
        // Both buttons need a valid number, so this check runs before the click is told apart; for
        // example "12345" (5 digits) or "1380013800a" (not all digits) gets a toast and no
        // request.
        if (phone.length() != 11 || !TextUtils.isDigitsOnly(phone)) {
            UIUtil.showToast(this, R.string.account_phone_invalid);
            return;
        }
        // onCreate gives this listener to only two views, so any other id here is the submit
        // button.
        if (v.getId() == R.id.bind_phone_send_code) {
            sendCode(phone);
        } else {
            String code = mCodeEdit.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                UIUtil.showToast(this, R.string.account_code_empty);
                return;
            }
            bind(phone, code);
        }
    }

    private void sendCode(String phone) {
        // Disabled before the request so that a second tap cannot ask for another code while this
        // one is pending.
        mSendCodeButton.setEnabled(false);
        // The purpose passed is "bind"; LoginActivity passes "signup" for its own code.
        APIRestClient.getInstance().sendCode(phone, "bind", new Callback<EmptyDataResponse>() {
            @Override
            public void onResponse(Call<EmptyDataResponse> call, Response<EmptyDataResponse> response) {
                if (Utility.isActivityGone(BindPhoneActivity.this)) {
                    return;
                }
                // A true result from handleError is treated as a failed send, and the button is
                // enabled again for a retry; otherwise the countdown starts and keeps the button
                // disabled.
                if (RetrofitErrorUtil.handleError(BindPhoneActivity.this, response, false)) {
                    mSendCodeButton.setEnabled(true);
                } else {
                    codeTimer.begin();
                }
            }

            @Override
            public void onFailure(Call<EmptyDataResponse> call, Throwable t) {
                // A network failure enables the button again so the user can ask for another code;
                // no countdown starts.
                mSendCodeButton.setEnabled(true);
                RetrofitErrorUtil.handleFailure(BindPhoneActivity.this);
            }
        });
    }

    private void bind(String phone, String code) {
        // Disabled while the bind is pending so the same code is not submitted twice; both
        // callbacks enable it again.
        mSubmitButton.setEnabled(false);
        APIRestClient.getInstance().bindPhone(phone, code, new Callback<EmptyDataResponse>() {
            @Override
            public void onResponse(Call<EmptyDataResponse> call, Response<EmptyDataResponse> response) {
                if (Utility.isActivityGone(BindPhoneActivity.this)) {
                    return;
                }
                // Enabled again before the result is checked, so that a rejected code can be
                // corrected and resent; on success the screen finishes anyway.
                mSubmitButton.setEnabled(true);
                if (!RetrofitErrorUtil.handleError(BindPhoneActivity.this, response, false)) {
                    UIUtil.showToast(BindPhoneActivity.this, R.string.account_phone_bound);
                    // The result is set before finish so that the caller of startForResult sees
                    // that the bind worked.
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<EmptyDataResponse> call, Throwable t) {
                mSubmitButton.setEnabled(true);
                RetrofitErrorUtil.handleFailure(BindPhoneActivity.this);
            }
        });
    }
}
