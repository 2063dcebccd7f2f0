/*
 * Fills the four view fields of RechargeCenterActivity from the source view by resource id and
 * clears them again on unbind. findRequiredViewAsType is given each field's name, which the
 * library can use in its error if a view is missing or of the wrong type.
 */
package com.cyvetec.comic.pay.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvetec.comic.R;
import com.cyvetec.library.ui.view.CircleProgressView;

public class RechargeCenterActivity_ViewBinding<T extends RechargeCenterActivity> implements Unbinder {
  protected T target;

  public RechargeCenterActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mCircleProgressView = Utils.findRequiredViewAsType(source, R.id.recharge_center_loading_progress, "field 'mCircleProgressView'", CircleProgressView.class);
    target.mRechargeContent = Utils.findRequiredViewAsType(source, R.id.recharge_content, "field 'mRechargeContent'", RelativeLayout.class);
    target.mKBBalanceView = Utils.findRequiredViewAsType(source, R.id.recharge_center_kb_balance_count, "field 'mKBBalanceView'", TextView.class);
    target.mGoodsView = Utils.findRequiredViewAsType(source, R.id.recharge_center_goods_detail_view, "field 'mGoodsView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mCircleProgressView = null;
    target.mRechargeContent = null;
    target.mKBBalanceView = null;
    target.mGoodsView = null;

    this.target = null;
  }
}
