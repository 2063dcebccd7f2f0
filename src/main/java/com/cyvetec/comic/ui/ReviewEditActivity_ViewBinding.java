/*
 * Fills ReviewEditActivity's action bar, text box, length counter and submit fields from the views
 * under a root view, and clears them when unbound.
 */
package com.cyvetec.comic.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvetec.comic.R;
import com.cyvetec.comic.ui.view.ActionBar;

/**
 * Binds the activity's view fields and clears them on unbind; one instance serves one target.
 */
public class ReviewEditActivity_ViewBinding<T extends ReviewEditActivity> implements Unbinder {
  protected T target;

  public ReviewEditActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mActionBar = Utils.findRequiredViewAsType(source, R.id.toolbar_actionbar, "field 'mActionBar'", ActionBar.class);
    target.mReviewEdit = Utils.findRequiredViewAsType(source, R.id.review_edit, "field 'mReviewEdit'", EditText.class);
    target.mLengthText = Utils.findRequiredViewAsType(source, R.id.review_length, "field 'mLengthText'", TextView.class);
    // The submit control is bound as a TextView, so the view with this id must be a TextView or a
    // subclass, or the lookup throws.
    target.mSubmitButton = Utils.findRequiredViewAsType(source, R.id.review_submit, "field 'mSubmitButton'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mActionBar = null;
    target.mReviewEdit = null;
    target.mLengthText = null;
    target.mSubmitButton = null;

    // Clearing the target makes any later unbind call fail at once.
    this.target = null;
  }
}
