/*
 * Lays out the recharge content as a two-row list: row 0 holds a nested three-column grid of
 * goods, and row 1 holds a text description of the recharge type. setRecharge stores the Recharge
 * that both rows share, then refreshes. Binding row 0 builds a fresh RechargeGoodsAdapter for the
 * grid, hands it the same Recharge and click listener, then sets the grid's height from the goods
 * count. getItemViewType and onCreateViewHolder both map 0 to the grid and every other value to
 * the description.
 */
package com.cyvetec.comic.pay.ui.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvetec.comic.R;
import com.cyvetec.comic.pay.ui.RechargeCenterActivity;
import com.cyvetec.comic.rest.model.Recharge;
import com.cyvetec.comic.util.UIUtil;

public class RechargeGoodsDetailAdapter extends RecyclerView.Adapter {

    private Recharge recharge;
    private Context context;
    private RechargeCenterActivity.PayGoodOnClickListener payGoodClickListener;

    public RechargeGoodsDetailAdapter(Context context, RechargeCenterActivity.PayGoodOnClickListener payGoodClickListener) {
        this.context = context;
        this.payGoodClickListener = payGoodClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new RechargeGoodsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_recharge_goods_desc, parent, false));
            case 1:
            default:
                return new RechargeTypeDescViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_recharge_type_desc, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0:
                RechargeGoodsViewHolder rechargeGoodsViewHolder = (RechargeGoodsViewHolder) holder;
                rechargeGoodsViewHolder.render();
                rechargeGoodsViewHolder.updateLayoutHeight();
                break;
            case 1:
                RechargeTypeDescViewHolder rechargeTypeDescViewHolder = (RechargeTypeDescViewHolder) holder;
                rechargeTypeDescViewHolder.render();
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The count is fixed at two even when no Recharge is set; both rows then bind with no
        // content.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        switch (position) {
            case 0:
                return 0;
            case 1:
            default:
                return 1;
        }
    }

    public void setRecharge(Recharge recharge) {
        this.recharge = recharge;
        notifyDataSetChanged();
    }

    class RechargeGoodsViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.recharge_center_goods_view)
        RecyclerView recyclerView;

        public RechargeGoodsViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        public void render() {
            // A new inner adapter is built on every bind, so the grid reflects the current
            // recharge field rather than an earlier one.
            RechargeGoodsAdapter rechargeGoodsAdapter = new RechargeGoodsAdapter(context, payGoodClickListener);
            recyclerView.setHasFixedSize(false);
            // The three columns here must match the divisor used in updateLayoutHeight and the
            // three tiles per row that RechargeGoodsAdapter sizes itself for.
            recyclerView.setLayoutManager(new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(rechargeGoodsAdapter);

            rechargeGoodsAdapter.setRecharge(recharge);
        }

        public void updateLayoutHeight() {
            if (null != recharge && null != recharge.getRechargeGoods()) {
                // The row count is the goods count divided by three, rounded up. For example, 7
                // goods give 7 / 3 = 2, plus one for the remainder, so the grid gets 3 rows of
                // 160dp each.
                int rechargeGoodsTotal = recharge.getRechargeGoods().size();
                int rechargeGoodsLines = rechargeGoodsTotal / 3;
                if (rechargeGoodsTotal % 3 != 0) {
                    rechargeGoodsLines++;
                }

                // The cast requires the grid's parent to be a RelativeLayout; any other parent
                // layout makes it throw ClassCastException.
                RelativeLayout.LayoutParams rechargeGoodsParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                rechargeGoodsParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                // The height is set explicitly from the row count at 160dp per row, not taken from
                // the grid's own content.
                rechargeGoodsParams.height = rechargeGoodsLines * UIUtil.getDimensionPixelSize(R.dimen.dimens_160dp);
                recyclerView.requestLayout();
            }
        }
    }

    class RechargeTypeDescViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.recharge_type_desc_view)
        TextView rechargeTypeDescView;

        public RechargeTypeDescViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        public void render() {
            // With no Recharge or an empty description, the text is left as it was.
            if (null != recharge && !TextUtils.isEmpty(recharge.getRechargeTypeDesc())) {
                rechargeTypeDescView.setText(recharge.getRechargeTypeDesc());
            }
        }

    }
}
