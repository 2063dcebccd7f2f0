/*
 * Binds WalletActivity's annotated view fields by looking up each id in the given source view and
 * assigning the result to the target. The lookup helpers fail when a view is missing, and the
 * typed lookups cast to Button, TextView or CircleProgressView. unbind nulls every field and drops
 * the target, so each binder instance can be cleared once.
 */
package com.cyvetec.comic.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvetec.comic.R;
import com.cyvetec.library.ui.view.CircleProgressView;

public class WalletActivity_ViewBinding<T extends WalletActivity> implements Unbinder {
  /**
   * Null after unbind; this is how a repeat unbind is detected.
   */
  protected T target;

  public WalletActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Fields declared as plain View use the untyped lookup, and the message text names the field
    // in a failure.
    target.mViewBalanceDesc = Utils.findRequiredView(source, R.id.tv_balance_desc, "field 'mViewBalanceDesc'");
    target.mViewWalletFrozenHint = Utils.findRequiredView(source, R.id.view_wallet_frozen_hint, "field 'mViewWalletFrozenHint'");
    target.mTvWalletBalance = Utils.findRequiredViewAsType(source, R.id.tv_wallet_balance, "field 'mTvWalletBalance'", TextView.class);
    target.mTvWalletIOSBalance = Utils.findRequiredViewAsType(source, R.id.tv_wallet_balance_ios, "field 'mTvWalletIOSBalance'", TextView.class);
    target.mLayoutBindPhone = Utils.findRequiredView(source, R.id.layout_bind_phone, "field 'mLayoutBindPhone'");
    target.mBtnCharge = Utils.findRequiredViewAsType(source, R.id.btn_wallet_charge, "field 'mBtnCharge'", Button.class);
    target.mBtnEntryForComicPurchase = Utils.findRequiredViewAsType(source, R.id.btn_entry_comic_purchase, "field 'mBtnEntryForComicPurchase'", TextView.class);
    target.mBtnEntryForAutoPayManager = Utils.findRequiredViewAsType(source, R.id.btn_entry_auto_pay_manager, "field 'mBtnEntryForAutoPayManager'", TextView.class);
    target.mLoadingProgress = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'mLoadingProgress'", CircleProgressView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the fields drops the activity's references to its views.
    target.mViewBalanceDesc = null;
    target.mViewWalletFrozenHint = null;
    target.mTvWalletBalance = null;
    target.mTvWalletIOSBalance = null;
    target.mLayoutBindPhone = null;
    target.mBtnCharge = null;
    target.mBtnEntryForComicPurchase = null;
    target.mBtnEntryForAutoPayManager = null;
    target.mLoadingProgress = null;

    this.target = null;
  }
}
