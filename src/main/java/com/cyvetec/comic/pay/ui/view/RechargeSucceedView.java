package com.cyvetec.comic.pay.ui.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.util.UIUtil;

/**
 * Full-screen overlay that tells the user a recharge went through: the coins just added and the
 * balance after them. Like RechargeLoadingView it is clickable, so views beneath it get no touches
 * while it is shown.
 */
public class RechargeSucceedView extends FrameLayout {
    private TextView amountView;
    private TextView balanceView;
    private OnMoneyInfo moneyInfo;

    public RechargeSucceedView(Context context) {
        super(context);
        inflate(getContext(), R.layout.recharge_succeed, this);
        setClickable(true);
        setBackgroundColor(getResources().getColor(R.color.color_66000000));
        amountView = (TextView) findViewById(R.id.recharge_succeed_amount);
        balanceView = (TextView) findViewById(R.id.recharge_succeed_balance);
    }

    public void setOnMoneyInfo(OnMoneyInfo moneyInfo) {
        this.moneyInfo = moneyInfo;
    }

    /**
     * Reads the amounts when it is shown. Without money info only the title is filled. Adding a
     * view that already has a parent is skipped, so repeated calls never add it twice.
     */
    public void show(ViewGroup parent) {
        if (parent == null || getParent() != null) {
            return;
        }
        if (moneyInfo != null) {
            amountView.setText(UIUtil.getString(R.string.recharge_succeed_amount, moneyInfo.getRechargeAmount()));
            balanceView.setText(UIUtil.getString(R.string.wallet_balance, moneyInfo.getBalance()));
        }
        parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public interface OnMoneyInfo {
        long getBalance();

        long getRechargeAmount();
    }
}
