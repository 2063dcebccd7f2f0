/*
 * Looks up the nested RecyclerView of the goods row by id and stores it in the holder's
 * recyclerView field. unbind nulls that field and the stored target, and throws if it is called a
 * second time.
 */
package com.cyvetec.comic.pay.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvetec.comic.R;

public class RechargeGoodsDetailAdapter$RechargeGoodsViewHolder_ViewBinding<T extends RechargeGoodsDetailAdapter.RechargeGoodsViewHolder> implements Unbinder {
  protected T target;

  public RechargeGoodsDetailAdapter$RechargeGoodsViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recharge_center_goods_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;

    this.target = null;
  }
}
