/*
 * Looks up the launch screen's splash layout and logo image by resource id and stores them in the
 * target activity's fields. On unbind it sets both fields back to null.
 */
package com.cyvetec.comic.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvetec.comic.R;

/**
 * Binds the activity's view fields and clears them on unbind; one instance serves one target.
 */
public class LaunchActivity_ViewBinding<T extends LaunchActivity> implements Unbinder {
  protected T target;

  public LaunchActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Either lookup fails at once if its id is absent or the view has another type.
    target.mLayout = Utils.findRequiredViewAsType(source, R.id.splash_layout, "field 'mLayout'", LinearLayout.class);
    target.mLogo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'mLogo'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a repeated call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLayout = null;
    target.mLogo = null;

    this.target = null;
  }
}
