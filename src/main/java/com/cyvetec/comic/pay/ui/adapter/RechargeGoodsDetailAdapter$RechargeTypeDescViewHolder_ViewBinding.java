/*
 * Stores the recharge type description TextView, found by id in the item view, in the holder's
 * rechargeTypeDescView field. unbind clears that field and the target, and a repeated unbind
 * throws IllegalStateException.
 */
package com.cyvetec.comic.pay.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvetec.comic.R;

public class RechargeGoodsDetailAdapter$RechargeTypeDescViewHolder_ViewBinding<T extends RechargeGoodsDetailAdapter.RechargeTypeDescViewHolder> implements Unbinder {
  protected T target;

  public RechargeGoodsDetailAdapter$RechargeTypeDescViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.rechargeTypeDescView = Utils.findRequiredViewAsType(source, R.id.recharge_type_desc_view, "field 'rechargeTypeDescView'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rechargeTypeDescView = null;

    this.target = null;
  }
}
