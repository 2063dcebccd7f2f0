/*
 * Looks up the favourites screen's action bar, sliding tab strip and divider by resource id and
 * stores them in the target activity's fields. On unbind it sets those fields back to null.
 */
package com.cyvetec.comic.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvetec.comic.R;
import com.cyvetec.comic.ui.view.ActionBar;
import com.cyvetec.library.ui.view.SlidingTabLayout;

/**
 * Binds the activity's view fields and clears them on unbind; one instance serves one target.
 */
public class FavActivity_ViewBinding<T extends FavActivity> implements Unbinder {
  protected T target;

  public FavActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mActionBar = Utils.findRequiredViewAsType(source, R.id.title_actionbar, "field 'mActionBar'", ActionBar.class);
    target.mTab = Utils.findRequiredViewAsType(source, R.id.toolbar_tab, "field 'mTab'", SlidingTabLayout.class);
    // The divider is found without a type check, so the target field only needs to accept a plain
    // View.
    target.mDivider = Utils.findRequiredView(source, R.id.toolbar_divider, "field 'mDivider'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a repeated call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mActionBar = null;
    target.mTab = null;
    target.mDivider = null;

    this.target = null;
  }
}
