/*
 * Wires the dialog's six annotated view fields to the views found under a source view, and clears
 * them again on unbind. ButterKnife.bind locates this class from the target's class name and calls
 * its constructor.
 */
package com.cyvetec.comic.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvetec.comic.R;

public class CustomAlertDialog_ViewBinding<T extends CustomAlertDialog> implements Unbinder {
  protected T target;

  public CustomAlertDialog_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has the wrong type. The quoted field
    // name appears in that error message.
    target.mLayoutDialog = Utils.findRequiredViewAsType(source, R.id.layout_dialog, "field 'mLayoutDialog'", RelativeLayout.class);
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'mImageView'", ImageView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'mTvDesc'", TextView.class);
    target.mBtnOk = Utils.findRequiredViewAsType(source, R.id.btn_ok, "field 'mBtnOk'", TextView.class);
    target.mBtnCancel = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'mBtnCancel'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Unbinding twice is an error: the first call nulls target, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLayoutDialog = null;
    target.mImageView = null;
    target.mTvTitle = null;
    target.mTvDesc = null;
    target.mBtnOk = null;
    target.mBtnCancel = null;

    // Dropping the reference lets the dialog be collected, and it marks this binding as cleared
    // for the check above.
    this.target = null;
  }
}
