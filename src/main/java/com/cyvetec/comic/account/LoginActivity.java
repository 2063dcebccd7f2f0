/*
 * Signs in with a phone number and password, or in sign-up mode creates the account from the
 * phone, an SMS code and a password and then signs in with the same phone and password. The Weibo,
 * QQ and WeChat buttons start ThirdPlatOauthManager, which reports back through the
 * UIUpdateListener methods. When it completes, the platform's user id and token go to the server's
 * signup call. Phone sign-in and third-party signup both end in signInCallback, which passes the
 * account to KKAccountManager.onLogin and closes with RESULT_OK. This screen registers as the
 * manager's listener in onCreate and clears it in onDestroy.
 */
package com.cyvetec.comic.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.account.manager.LoginType;
import com.cyvetec.comic.account.manager.ThirdPlatOauthManager;
import com.cyvetec.comic.compat.ReLoginCompat;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
import com.cyvetec.comic.rest.model.SignUserInfo;
import com.cyvetec.comic.ui.base.GestureBaseActivity;
import com.cyvetec.comic.ui.view.ActionBar;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Signs in with a phone number and password, signs up with a phone number, an SMS code and a
 * password, or signs in through Weibo, QQ or WeChat. The signed-in account goes to KKAccountManager
 * and the screen closes with RESULT_OK.
 */
public class LoginActivity extends GestureBaseActivity implements View.OnClickListener, ThirdPlatOauthManager.UIUpdateListener {

    /**
     * A context that is not an Activity has no task to start the screen in, so the intent needs
     * FLAG_ACTIVITY_NEW_TASK or startActivity throws.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    ActionBar mActionBar;
    EditText mPhoneEdit;
    EditText mPasswordEdit;
    View mCodeLayout;
    EditText mCodeEdit;
    TextView mSendCodeButton;
    TextView mSubmitButton;
    TextView mSwitchModeButton;

    /**
     * False means sign-in and true means sign-up. Only showMode changes it, and onClick reads it
     * to pick what the submit button does.
     */
    private boolean signUpMode;
    private SmsCodeTimer codeTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mActionBar = (ActionBar) findViewById(R.id.toolbar_actionbar);
        mPhoneEdit = (EditText) findViewById(R.id.login_phone);
        mPasswordEdit = (EditText) findViewById(R.id.login_password);
        mCodeLayout = findViewById(R.id.login_code_layout);
        mCodeEdit = (EditText) findViewById(R.id.login_code);
        mSendCodeButton = (TextView) findViewById(R.id.login_send_code);
        mSubmitButton = (TextView) findViewById(R.id.login_submit);
        mSwitchModeButton = (TextView) findViewById(R.id.login_switch_mode);
        mActionBar.setLoadingVisible(false);
        // The three third-party buttons have no fields; they are looked up by id here and again in
        // setBusy.
        for (int id : new int[]{R.id.login_send_code, R.id.login_submit, R.id.login_switch_mode,
                R.id.login_weibo, R.id.login_qq, R.id.login_wechat}) {
            findViewById(id).setOnClickListener(this);
        }
        codeTimer = new SmsCodeTimer(mSendCodeButton);
        // ShareSdk is started here and stopped in onDestroy, and this screen becomes the manager's
        // listener for authorisation events.
        ThirdPlatOauthManager.getInstance().initShareSdk(this);
        ThirdPlatOauthManager.getInstance().setUIUpdateListener(this);
        // The screen opens in sign-in mode, which hides the code row.
        showMode(false);
    }

    @Override
    protected void onDestroy() {
        codeTimer.cancel();
        // Cleared so that the manager stops calling back into a destroyed activity.
        ThirdPlatOauthManager.getInstance().clearUIUpdateListener();
        ThirdPlatOauthManager.getInstance().stopShareSdk(this);
        // As the device-limit prompt does, so that a later expired session may open this screen again.
        ReLoginCompat.resetReLoginFlag();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_send_code:
                sendCode();
                break;
            case R.id.login_submit:
                if (signUpMode) {
                    signUp();
                } else {
                    signIn();
                }
                break;
            case R.id.login_switch_mode:
                showMode(!signUpMode);
                break;
            case R.id.login_weibo:
                // This screen passes 0, 1 and 2 for Weibo, QQ and WeChat; the listener methods
                // below take an authorIndex but do not read it.
                ThirdPlatOauthManager.getInstance().authorize(this, 0);
                break;
            case R.id.login_qq:
                ThirdPlatOauthManager.getInstance().authorize(this, 1);
                break;
            case R.id.login_wechat:
                ThirdPlatOauthManager.getInstance().authorize(this, 2);
                break;
        }
    }

    private void showMode(boolean signUp) {
        signUpMode = signUp;
        // Only sign-up shows the code row; the password field is used in both modes.
        mCodeLayout.setVisibility(signUp ? View.VISIBLE : View.GONE);
        mActionBar.setTitle(signUp ? R.string.account_sign_up : R.string.account_sign_in);
        mSubmitButton.setText(signUp ? R.string.account_sign_up : R.string.account_sign_in);
        mSwitchModeButton.setText(signUp ? R.string.account_to_sign_in : R.string.account_to_sign_up);
    }

    /**
     * The phone number typed, or null after telling the user that it is not 11 digits.
     */
    private String readPhone() {
        String phone = mPhoneEdit.getText().toString().trim();
        if (phone.length() != 11 || !TextUtils.isDigitsOnly(phone)) {
            UIUtil.showToast(this, R.string.account_phone_invalid);
            return null;
        }
        return phone;
    }

    private void sendCode() {
        String phone = readPhone();
        if (phone == null) {
            return;
        }
        mSendCodeButton.setEnabled(false);
        // The code is asked for with the purpose "signup"; signing in never uses a code.
        APIRestClient.getInstance().sendCode(phone, "signup", new Callback<EmptyDataResponse>() {
            @Override
            public void onResponse(Call<EmptyDataResponse> call, Response<EmptyDataResponse> response) {
                if (Utility.isActivityGone(LoginActivity.this)) {
                    return;
                }
                if (RetrofitErrorUtil.handleError(LoginActivity.this, response, false)) {
                    mSendCodeButton.setEnabled(true);
                } else {
                    codeTimer.begin();
                }
            }

            @Override
            public void onFailure(Call<EmptyDataResponse> call, Throwable t) {
                mSendCodeButton.setEnabled(true);
                RetrofitErrorUtil.handleFailure(LoginActivity.this);
            }
        });
    }

    private void signIn() {
        String phone = readPhone();
        // Unlike the phone and the code, the password is not trimmed, so any spaces typed are part
        // of it.
        final String password = mPasswordEdit.getText().toString();
        // The phone is checked first, so a bad number shows only the phone toast even when the
        // password is also empty.
        if (phone == null) {
            return;
        }
        if (TextUtils.isEmpty(password)) {
            UIUtil.showToast(this, R.string.account_password_empty);
            return;
        }
        // Busy from here until signInCallback answers.
        setBusy(true);
        // Both phone sign-in calls in this class pass null as the first argument.
        APIRestClient.getInstance().phoneSignin(null, phone, password, signInCallback);
    }

    private void signUp() {
        // final so that the anonymous callback can use phone and password for the sign-in that
        // follows.
        final String phone = readPhone();
        String code = mCodeEdit.getText().toString().trim();
        final String password = mPasswordEdit.getText().toString();
        if (phone == null) {
            return;
        }
        if (TextUtils.isEmpty(code)) {
            UIUtil.showToast(this, R.string.account_code_empty);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            UIUtil.showToast(this, R.string.account_password_empty);
            return;
        }
        setBusy(true);
        APIRestClient.getInstance().phoneSignup(phone, code, password, new Callback<EmptyDataResponse>() {
            @Override
            public void onResponse(Call<EmptyDataResponse> call, Response<EmptyDataResponse> response) {
                if (Utility.isActivityGone(LoginActivity.this)) {
                    return;
                }
                // A sign-up error ends the busy state here. On success the screen stays busy
                // through the chained sign-in, whose callback clears it.
                if (RetrofitErrorUtil.handleError(LoginActivity.this, response, false)) {
                    setBusy(false);
                } else {
                    // The new account signs in with the password it was made with.
                    APIRestClient.getInstance().phoneSignin(null, phone, password, signInCallback);
                }
            }

            @Override
            public void onFailure(Call<EmptyDataResponse> call, Throwable t) {
                setBusy(false);
                RetrofitErrorUtil.handleFailure(LoginActivity.this);
            }
        });
    }

    /**
     * Answers every way of signing in: phone sign-in, and third-party sign-up.
     */
    private final Callback<SignUserInfo> signInCallback = new Callback<SignUserInfo>() {
        @Override
        public void onResponse(Call<SignUserInfo> call, Response<SignUserInfo> response) {
            if (Utility.isActivityGone(LoginActivity.this)) {
                return;
            }
            // Busy is cleared before the result is checked, so the user can try again after a
            // failed sign-in.
            setBusy(false);
            SignUserInfo info = response.body();
            // An error response, or a success with no body, keeps the screen open; only a body
            // with the account info signs in.
            if (RetrofitErrorUtil.handleError(LoginActivity.this, response, false) || info == null) {
                return;
            }
            // onLogin runs before finish, so the account is stored by the time the caller sees
            // RESULT_OK.
            KKAccountManager.getInstance().onLogin(LoginActivity.this, info);
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onFailure(Call<SignUserInfo> call, Throwable t) {
            setBusy(false);
            RetrofitErrorUtil.handleFailure(LoginActivity.this);
        }
    };

    /**
     * Only the submit and third-party buttons are toggled; send-code and the mode switch stay
     * usable while busy.
     */
    final void setBusy(boolean busy) {
        for (int id : new int[]{R.id.login_submit, R.id.login_weibo, R.id.login_qq, R.id.login_wechat}) {
            findViewById(id).setEnabled(!busy);
        }
    }

    @Override
    public void onAuthStart(int authorIndex) {
        setBusy(true);
    }

    @Override
    public void onAuthError(int authorIndex, final int errorCode) {
        // runOnUiThread lets the manager call these methods from any thread while the view changes
        // still happen on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 1001 gets the WeChat-not-installed toast; any other code gets the general
                // failure toast.
                setBusy(false);
                // 1001 is ThirdPlatOauthManager's code for WeChat not being installed.
                UIUtil.showToast(LoginActivity.this, errorCode == 1001 ? R.string.account_wechat_not_installed : R.string.account_auth_failed);
            }
        });
    }

    @Override
    public void onAuthCancel(int authorIndex) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A cancel only ends the busy state, with no toast.
                setBusy(false);
            }
        });
    }

    /**
     * The platform's account and token sign up with the server, which makes or finds the account.
     */
    @Override
    public void onAuthComplete(final Platform platf) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The platform name must be one that LoginType maps ("SinaWeibo", "QQ" or
                // "Wechat"); for any other name the type is null and getUserType cannot be called.
                LoginType type = LoginType.fromPlatformName(platf.getName());
                // The server gets the platform's user id, the type's reg_type, the app channel,
                // the platform token and an unknown gender. The reply goes through signInCallback
                // just as a phone sign-in's does, and the busy state set in onAuthStart lasts
                // until then.
                APIRestClient.getInstance().signup(platf.getDb().getUserId(), type.getUserType(), Client.getChannel(LoginActivity.this),
                        platf.getDb().getToken(), String.valueOf(SignUserInfo.GENDER_UNKNOWN), signInCallback);
            }
        });
    }
}
