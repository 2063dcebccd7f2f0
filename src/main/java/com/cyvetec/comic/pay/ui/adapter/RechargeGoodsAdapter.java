/*
 * Shows the goods of one Recharge as fixed-size tiles and reports a tapped good to the click
 * listener. setRecharge stores the goods and pay types, then refreshes; the item count and each
 * bind read the goods list. Every tile's click hands over the same shared pay type list together
 * with that tile's own good. Each holder sizes its tile from the screen width when it is created,
 * and render fills in the icon, value and price after setGoodAndPosition.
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
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.pay.ui.RechargeCenterActivity;
import com.cyvetec.comic.rest.model.PayType;
import com.cyvetec.comic.rest.model.Recharge;
import com.cyvetec.comic.rest.model.RechargeGood;
import com.cyvetec.comic.util.UIUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RechargeGoodsAdapter extends RecyclerView.Adapter {

    /**
     * This list is shared by all tiles and passed unchanged on every click; it is not displayed
     * here.
     */
    private List<PayType> payTypes;
    private List<RechargeGood> rechargeGoods;
    private Context context;
    private RechargeCenterActivity.PayGoodOnClickListener payGoodClickListener;

    public RechargeGoodsAdapter(Context context, RechargeCenterActivity.PayGoodOnClickListener payGoodClickListener) {
        this.context = context;
        this.payGoodClickListener = payGoodClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RechargeGoodViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_recharge_goods, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RechargeGoodViewHolder rechargeGoodViewHolder = (RechargeGoodViewHolder) holder;
        // RecyclerView only asks for positions below getItemCount, so get stays in range while
        // rechargeGoods is non-null.
        rechargeGoodViewHolder.setGoodAndPosition(rechargeGoods.get(position), position);
        rechargeGoodViewHolder.render();
    }

    /**
     * A null recharge keeps the previously stored lists but still triggers a refresh.
     */
    public void setRecharge(Recharge recharge) {
        if (null != recharge) {
            this.payTypes = recharge.getPayTypes();
            this.rechargeGoods = recharge.getRechargeGoods();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rechargeGoods == null ? 0 : rechargeGoods.size();
    }

    class RechargeGoodViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.recharge_item_goods_layout)
        RelativeLayout mRechargeGoodsView;
        @BindView(R.id.recharge_item_goods_detail_layout)
        RelativeLayout mRechargeGoodsDetailView;
        @BindView(R.id.recharge_item_kb_icon)
        ImageView rechargeKBIcon;
        @BindView(R.id.recharge_item_kb_recharge_value)
        TextView kbRechargeValue;
        @BindView(R.id.recharge_item_kb_real_monery)
        TextView rechargeKBRealMonery;

        private RechargeGood rechargeGood;
        private int position;

        private double goodsWidth;
        private double goodsHeight;

        public RechargeGoodViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            mRechargeGoodsDetailView.setOnClickListener(this);

            // Takes the screen width minus six 7dp gaps and splits it into three equal tiles. The
            // height then keeps the 106:134 ratio. For example, 1080 px with 7dp at 21 px gives
            // (1080 - 126) / 3 = 318 wide, and 318 * 134 / 106 = 402 high.
            goodsWidth = (Client.screenWidth - UIUtil.getDimensionPixelSize(R.dimen.dimens_7dp) * 6) / 3;
            //图片宽高为106：134
            goodsHeight = goodsWidth * 134 / 106;
        }

        public void setGoodAndPosition(RechargeGood rechargeGood, int position) {
            this.rechargeGood = rechargeGood;
            this.position = position;
        }

        public void render() {
            if (null != rechargeGood && position >= 0) {
                // Writes the computed size straight into the existing layout params; requestLayout
                // is needed for the changed size to be laid out again.
                mRechargeGoodsView.getLayoutParams().width = (int) goodsWidth;
                mRechargeGoodsView.getLayoutParams().height = (int) goodsHeight;
                mRechargeGoodsDetailView.requestLayout();

                // The icon is loaded only for a non-empty URL; fit and centerCrop scale it into
                // the ImageView's measured bounds.
                String kbImageUrl = rechargeGood.getKBImageUrl();
                if (!TextUtils.isEmpty(kbImageUrl)) {
                    Picasso.with(context).load(kbImageUrl)
                            .fit().centerCrop().into(rechargeKBIcon);
                }

                long rechargeValue = rechargeGood.getRechargeValue();
                if (rechargeValue > 0) {
                    kbRechargeValue.setText(String.valueOf(rechargeValue));
                }
                // The price is inserted into the string resource through String.format, so that
                // resource must contain a placeholder matching the type returned by getRealPrice.
                rechargeKBRealMonery.setText(String.format(UIUtil.getString(R.string.recharge_item_real_value), rechargeGood.getRealPrice()));
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.recharge_item_goods_detail_layout:
                    if (null != payGoodClickListener) {
                        // Passes the adapter-wide payTypes together with the good last set on this
                        // holder, so a recycled holder reports the good it currently shows.
                        payGoodClickListener.onPayGoodClick(payTypes, rechargeGood);
                    }
                    break;
            }
        }
    }

}
