/*
 * ButterKnife binder for PayTypesChooseDialog. The constructor finds the cancel layout, the two
 * amount TextViews and the pay-type RecyclerView by id in the source view and writes them into the
 * dialog's package-private fields. findRequiredViewAsType throws when an id is absent or the view
 * has another type, so the layout must hold all four views.
 */
package com.cyvetec.comic.pay.ui.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvetec.comic.R;

public class PayTypesChooseDialog_ViewBinding<T extends PayTypesChooseDialog> implements Unbinder {
  protected T target;

  public PayTypesChooseDialog_ViewBinding(T target, View source) {
    this.target = target;

    target.mCancelBtn = Utils.findRequiredViewAsType(source, R.id.recharge_cancel_pay_layout, "field 'mCancelBtn'", RelativeLayout.class);
    target.mRechargeMoneryValue = Utils.findRequiredViewAsType(source, R.id.recharge_good_recharge_monery_value, "field 'mRechargeMoneryValue'", TextView.class);
    target.mRechargeRealValue = Utils.findRequiredViewAsType(source, R.id.recharge_good_real_monery_value, "field 'mRechargeRealValue'", TextView.class);
    target.mRechargePayTypesChooseView = Utils.findRequiredViewAsType(source, R.id.recharge_pay_types_choose_view, "field 'mRechargePayTypesChooseView'", RecyclerView.class);
  }

  /**
   * Works once per binder: it nulls the four fields and the stored target, so a second call throws
   * IllegalStateException.
   */
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mCancelBtn = null;
    target.mRechargeMoneryValue = null;
    target.mRechargeRealValue = null;
    target.mRechargePayTypesChooseView = null;

    this.target = null;
  }
}
