/*
 * Binds the five views of one recharge goods list item onto the matching fields of a
 * RechargeGoodViewHolder, looking each one up by its resource id inside the inflated item view.
 * unbind clears those fields again.
 */
package com.cyvetec.comic.pay.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvetec.comic.R;

public class RechargeGoodsAdapter$RechargeGoodViewHolder_ViewBinding<T extends RechargeGoodsAdapter.RechargeGoodViewHolder> implements Unbinder {
  /**
   * This is the holder that receives the views. unbind sets it to null, which is how a second
   * unbind call is detected.
   */
  protected T target;

  public RechargeGoodsAdapter$RechargeGoodViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is absent or the view has another
    // type, so the item layout and the holder must agree.
    target.mRechargeGoodsDetailView = Utils.findRequiredViewAsType(source, R.id.recharge_item_goods_detail_layout, "field 'mRechargeGoodsDetailView'", RelativeLayout.class);
    target.mRechargeGoodsView = Utils.findRequiredViewAsType(source, R.id.recharge_item_goods_layout, "field 'mRechargeGoodsView'", RelativeLayout.class);
    target.rechargeKBIcon = Utils.findRequiredViewAsType(source, R.id.recharge_item_kb_icon, "field 'rechargeKBIcon'", ImageView.class);
    target.kbRechargeValue = Utils.findRequiredViewAsType(source, R.id.recharge_item_kb_recharge_value, "field 'kbRechargeValue'", TextView.class);
    target.rechargeKBRealMonery = Utils.findRequiredViewAsType(source, R.id.recharge_item_kb_real_monery, "field 'rechargeKBRealMonery'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRechargeGoodsDetailView = null;
    target.mRechargeGoodsView = null;
    target.rechargeKBIcon = null;
    target.kbRechargeValue = null;
    target.rechargeKBRealMonery = null;

    this.target = null;
  }
}
