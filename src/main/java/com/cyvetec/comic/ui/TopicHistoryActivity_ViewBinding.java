/*
 * Binds TopicHistoryActivity's single action bar from the layout and clears it in unbind, which
 * throws if it is called a second time.
 */
package com.cyvetec.comic.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvetec.comic.R;
import com.cyvetec.comic.ui.view.ActionBar;

/**
 * Binds the activity's view fields and clears them on unbind; one instance serves one target.
 */
public class TopicHistoryActivity_ViewBinding<T extends TopicHistoryActivity> implements Unbinder {
  protected T target;

  public TopicHistoryActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The id must refer to an ActionBar view, or the required lookup throws.
    target.mActionBar = Utils.findRequiredViewAsType(source, R.id.title_actionbar, "field 'mActionBar'", ActionBar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mActionBar = null;

    this.target = null;
  }
}
