/*
 * Dialog offering to cancel or retry a check of an order's status. The retry tap calls the
 * RechargeOrderStatusViewOnClickListener passed to the constructor, and both buttons then dismiss
 * the dialog.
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

public class RechargeGetOrderStatusDialog extends Dialog implements View.OnClickListener{

    @BindView(R.id.recharge_get_order_status_action_cancel)
    TextView mCancelView;

    @BindView(R.id.recharge_get_order_status_action_rebuy)
    TextView mGetOrderStatusAgainView;
    
    private RechargeCenterActivity.RechargeOrderStatusViewOnClickListener listener;

    /**
     * The listener is stored after the click handlers are set, which works because no click can
     * arrive during construction; a null listener means retry only closes the dialog.
     */
    public RechargeGetOrderStatusDialog(Context context,
                                        RechargeCenterActivity.RechargeOrderStatusViewOnClickListener listener) {
        super(context, R.style.ADSDialogStyle);
        setContentView(R.layout.dialog_recharge_get_status);
        ButterKnife.bind(this);
        mCancelView.setOnClickListener(this);
        mGetOrderStatusAgainView.setOnClickListener(this);
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The retry case has no break and falls into the cancel case, so after onRetryClick runs
        // the dialog is always dismissed; ids other than these two are ignored.
        switch (v.getId()) {
            case R.id.recharge_get_order_status_action_rebuy:
                if (listener != null) {
                    listener.onRetryClick();
                }
                // 继续执行，关闭对话框
            case R.id.recharge_get_order_status_action_cancel:
                dismiss();
                break;
        }
    }
}
