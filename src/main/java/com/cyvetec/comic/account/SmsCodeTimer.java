package com.cyvetec.comic.account;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.cyvetec.comic.R;

/**
 * Keeps the send-code button disabled for a minute after a code is sent, showing the seconds left.
 */
class SmsCodeTimer extends CountDownTimer {
    private final TextView button;

    SmsCodeTimer(TextView button) {
        super(60000L, 1000L);
        this.button = button;
    }

    void begin() {
        button.setEnabled(false);
        start();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setText(button.getResources().getString(R.string.account_code_resend_in, millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        button.setEnabled(true);
        button.setText(R.string.account_send_code);
    }
}
