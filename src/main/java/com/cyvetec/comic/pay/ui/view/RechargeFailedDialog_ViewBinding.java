/*
 * Binds the cancel and buy-again TextViews of RechargeFailedDialog by id from the source view,
 * throwing if either is missing or not a TextView. unbind sets both fields and the stored target
 * to null, so a second unbind throws IllegalStateException.
 */
package com.cyvetec.comic.pay.ui.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvetec.comic.R;

public class RechargeFailedDialog_ViewBinding<T extends RechargeFailedDialog> implements Unbinder {
  protected T target;

  public RechargeFailedDialog_ViewBinding(T target, View source) {
    this.target = target;

    target.mCancelRecharge = Utils.findRequiredViewAsType(source, R.id.recharge_action_cancel, "field 'mCancelRecharge'", TextView.class);
    target.mRebugRecharge = Utils.findRequiredViewAsType(source, R.id.recharge_action_rebuy, "field 'mRebugRecharge'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mCancelRecharge = null;
    target.mRebugRecharge = null;

    this.target = null;
  }
}
