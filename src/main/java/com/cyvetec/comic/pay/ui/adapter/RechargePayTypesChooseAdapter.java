/*
 * Lists the available pay types for one chosen recharge good and reports the tapped type together
 * with that good. The good and the listener are fixed at construction, while setPayTypes replaces
 * the list and refreshes. Each bind sets a holder's PayType and renders its icon and name. A click
 * on the item layout sends that PayType and the fixed good to the listener.
 */
package com.cyvetec.comic.pay.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvetec.comic.R;
import com.cyvetec.comic.pay.ui.RechargeCenterActivity;
import com.cyvetec.comic.rest.model.PayType;
import com.cyvetec.comic.rest.model.RechargeGood;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RechargePayTypesChooseAdapter extends RecyclerView.Adapter {

    private List<PayType> payTypes;
    private Context context;
    /**
     * The same good is paired with whichever pay type is tapped.
     */
    private RechargeGood rechargeGood;
    private RechargeCenterActivity.PayTypeOnClickListener payTypeClickListener;

    public RechargePayTypesChooseAdapter(Context context, RechargeGood rechargeGood, RechargeCenterActivity.PayTypeOnClickListener payTypeClickListener) {
        this.context = context;
        this.rechargeGood = rechargeGood;
        this.payTypeClickListener = payTypeClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PayTypesChooseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_recharge_pay_type, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PayTypesChooseViewHolder rechargeGoodViewHolder = (PayTypesChooseViewHolder) holder;
        // While payTypes is null, getItemCount returns zero, so no position is bound in that
        // state.
        if (null != payTypes) {
            rechargeGoodViewHolder.setPayType(payTypes.get(position));
            rechargeGoodViewHolder.render();
        }
    }

    @Override
    public int getItemCount() {
        return payTypes == null ? 0 : payTypes.size();
    }

    /**
     * Passing null empties the list, since getItemCount then reports zero.
     */
    public void setPayTypes(List<PayType> payTypes) {
        this.payTypes = payTypes;
        notifyDataSetChanged();
    }

    class PayTypesChooseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.recharge_pay_type_layout)
        RelativeLayout mPayTypeLayout;
        @BindView(R.id.recharge_pay_type_icon)
        ImageView payTypeIcon;
        @BindView(R.id.recharge_pay_type_name)
        TextView payTypeName;

        private PayType payType;

        public PayTypesChooseViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // Clicks are taken on the whole item layout, which is the id that onClick checks for.
            mPayTypeLayout.setOnClickListener(this);
        }

        public void setPayType(PayType payType) {
            this.payType = payType;
        }

        public void render() {
            if (null != payType) {
                String iconUrl = payType.getIconUrl();
                // Icon and name are updated only when non-empty, so a missing value leaves
                // whatever the view showed before.
                if (!TextUtils.isEmpty(iconUrl)) {
                    Picasso.with(context).load(iconUrl)
                            .fit().centerCrop().into(payTypeIcon);
                }
                String typeName = payType.getPayTypeName();
                if (!TextUtils.isEmpty(typeName)) {
                    payTypeName.setText(typeName);
                }
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.recharge_pay_type_layout:
                    if (null != payTypeClickListener) {
                        // payType is the one set at the last bind, so a recycled holder reports
                        // the type it currently displays.
                        payTypeClickListener.onPayTypeClick(payType, rechargeGood);
                    }
                    break;
            }
        }
    }

}
