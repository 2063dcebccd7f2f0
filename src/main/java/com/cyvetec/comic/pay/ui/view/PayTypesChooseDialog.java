/*
 * Dialog that shows the recharge amount and real price of one chosen recharge good and lists
 * payment types in a RecyclerView for the user to pick from. Callers pass the pay types, the good
 * and a pay-type click listener through setData, then call refreshView, which fills the two amount
 * texts and builds a fresh adapter and layout manager. The listener is handed to the adapter, so a
 * tap on a pay type is reported through it and not through this dialog. isReadyToShow lets the
 * caller check that a good is set and the dialog is not already visible before showing it.
 */
package com.cyvetec.comic.pay.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvetec.comic.R;
import com.cyvetec.comic.pay.ui.RechargeCenterActivity;
import com.cyvetec.comic.pay.ui.adapter.RechargePayTypesChooseAdapter;
import com.cyvetec.comic.rest.model.PayType;
import com.cyvetec.comic.rest.model.RechargeGood;
import com.cyvetec.comic.ui.view.AutoHeightLayoutManager;
import com.cyvetec.comic.util.UIUtil;

import java.util.List;

/**
 *   选中商品选择付款方式
 */

public class PayTypesChooseDialog extends Dialog implements View.OnClickListener{

    @BindView(R.id.recharge_cancel_pay_layout)
    RelativeLayout mCancelBtn;   // 取消支付

    @BindView(R.id.recharge_good_recharge_monery_value)
    TextView mRechargeMoneryValue;

    @BindView(R.id.recharge_good_real_monery_value)
    TextView mRechargeRealValue;

    @BindView(R.id.recharge_pay_types_choose_view)
    RecyclerView mRechargePayTypesChooseView; // 支付类型

    private List<PayType> payTypes;
    private RechargeGood rechargeGood;

    private Context context;
    private RechargePayTypesChooseAdapter payTypesAdapter;
    private AutoHeightLayoutManager layoutManager;
    private RechargeCenterActivity.PayTypeOnClickListener payTypeClickListener;

    /**
     * Views are bound right after setContentView because ButterKnife.bind looks them up in the
     * dialog's inflated layout; mCancelBtn is null before that, so the click listener must be set
     * after binding.
     */
    public PayTypesChooseDialog(Context context) {
        super(context, R.style.ADSDialogStyle);
        setContentView(R.layout.dialog_recharge_good_pay);
        ButterKnife.bind(this);
        this.context = context;
        mCancelBtn.setOnClickListener(this);
    }

    public void setData(List<PayType> payTypes, RechargeGood rechargeGood, RechargeCenterActivity.PayTypeOnClickListener payTypeClickListener) {
        this.payTypes = payTypes;
        this.rechargeGood = rechargeGood;
        this.payTypeClickListener = payTypeClickListener;
    }

    /**
     * Does nothing until setData has supplied both a non-null list and a non-null good. Each call
     * builds a new adapter and a layout manager sized to the current list, so calling it again
     * after new data redraws the list from scratch.
     */
    public void refreshView() {
        if (payTypes == null || rechargeGood == null)  {
            return;
        }
        long rechargeValue = rechargeGood.getRechargeValue();
        // The recharge value is a long, so the format resource needs a placeholder that accepts an
        // integer, such as %d or %s.
        mRechargeMoneryValue.setText(String.format(UIUtil.getString(R.string.recharge_good_recharge_monery_value), rechargeValue));
        mRechargeRealValue.setText(String.format(UIUtil.getString(R.string.recharge_good_real_monery_value), rechargeGood.getRealPrice()));
        payTypesAdapter = new RechargePayTypesChooseAdapter(context, rechargeGood, payTypeClickListener);
        layoutManager = new AutoHeightLayoutManager(context, payTypes == null ? 0 : payTypes.size());
        mRechargePayTypesChooseView.setHasFixedSize(false);
        mRechargePayTypesChooseView.setLayoutManager(layoutManager);
        mRechargePayTypesChooseView.setAdapter(payTypesAdapter);
        payTypesAdapter.setPayTypes(payTypes);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recharge_cancel_pay_layout:
                close();
                break;
        }
    }

    private void close() {
        dismiss();
    }

    /**
     * True only when a good has been set and the dialog is not showing, so a second show is
     * skipped; the pay-type list is not checked here.
     */
    public boolean isReadyToShow() {
        return !isShowing() && rechargeGood != null;
    }

}
