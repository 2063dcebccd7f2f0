/*
 * Dialog for a failed recharge offering cancel or buy again. The buy-again tap notifies the
 * PayResultOnClickListener given to the constructor, and both buttons dismiss the dialog.
 */
package com.cyvetec.comic.pay.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvetec.comic.R;
import com.cyvetec.comic.pay.ui.RechargeCenterActivity;

public class RechargeFailedDialog extends Dialog implements View.OnClickListener{

    @BindView(R.id.recharge_action_cancel)
    TextView mCancelRecharge;
    @BindView(R.id.recharge_action_rebuy)
    TextView mRebugRecharge;

    private RechargeCenterActivity.PayResultOnClickListener listener;

    /**
     * The listener may be null; a buy-again tap then only dismisses the dialog.
     */
    public RechargeFailedDialog(Context context, RechargeCenterActivity.PayResultOnClickListener listener) {
        super(context, R.style.ADSDialogStyle);
        setContentView(R.layout.dialog_recharge_result_failed);
        ButterKnife.bind(this);
        mCancelRecharge.setOnClickListener(this);
        mRebugRecharge.setOnClickListener(this);
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The rebuy case has no break, so it falls into the cancel case and the dialog is
        // dismissed after the listener runs. The listener is called first and so still sees the
        // dialog showing; other ids are ignored.
        switch (v.getId()) {
            case R.id.recharge_action_rebuy:
                if (listener != null) {
                    listener.onPayResultClick();
                }
                // 继续执行，关闭对话框
            case R.id.recharge_action_cancel:
                close();
                break;
        }
    }

    private void close() {
        dismiss();
    }
}
