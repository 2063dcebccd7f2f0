/*
 * Finds the cancel and retry TextViews of RechargeGetOrderStatusDialog by id in the source view
 * and assigns them to its fields; a missing id or a view of another type makes
 * findRequiredViewAsType throw. unbind nulls both fields and the stored target, so only the first
 * call succeeds and later calls throw IllegalStateException.
 */
package com.cyvetec.comic.pay.ui.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvetec.comic.R;

public class RechargeGetOrderStatusDialog_ViewBinding<T extends RechargeGetOrderStatusDialog> implements Unbinder {
  protected T target;

  public RechargeGetOrderStatusDialog_ViewBinding(T target, View source) {
    this.target = target;

    target.mCancelView = Utils.findRequiredViewAsType(source, R.id.recharge_get_order_status_action_cancel, "field 'mCancelView'", TextView.class);
    target.mGetOrderStatusAgainView = Utils.findRequiredViewAsType(source, R.id.recharge_get_order_status_action_rebuy, "field 'mGetOrderStatusAgainView'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mCancelView = null;
    target.mGetOrderStatusAgainView = null;

    this.target = null;
  }
}
