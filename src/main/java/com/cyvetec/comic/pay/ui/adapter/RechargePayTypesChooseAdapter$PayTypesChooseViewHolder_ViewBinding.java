/*
 * Fills the layout, icon and name fields of a pay type list holder from the item view by resource
 * id. unbind clears all three fields plus the target reference.
 */
package com.cyvetec.comic.pay.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvetec.comic.R;

public class RechargePayTypesChooseAdapter$PayTypesChooseViewHolder_ViewBinding<T extends RechargePayTypesChooseAdapter.PayTypesChooseViewHolder> implements Unbinder {
  protected T target;

  public RechargePayTypesChooseAdapter$PayTypesChooseViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.mPayTypeLayout = Utils.findRequiredViewAsType(source, R.id.recharge_pay_type_layout, "field 'mPayTypeLayout'", RelativeLayout.class);
    target.payTypeIcon = Utils.findRequiredViewAsType(source, R.id.recharge_pay_type_icon, "field 'payTypeIcon'", ImageView.class);
    target.payTypeName = Utils.findRequiredViewAsType(source, R.id.recharge_pay_type_name, "field 'payTypeName'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target becomes null only at the end of unbind, so this check rejects a second call instead
    // of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mPayTypeLayout = null;
    target.payTypeIcon = null;
    target.payTypeName = null;

    this.target = null;
  }
}
