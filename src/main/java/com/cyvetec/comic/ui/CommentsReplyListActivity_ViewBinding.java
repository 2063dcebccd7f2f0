/*
 * Looks up the reply list screen's action bar, list and empty text by resource id under the given
 * root view and stores them in the target activity's fields. On unbind it sets those same three
 * fields back to null.
 */
package com.cyvetec.comic.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvetec.comic.R;
import com.cyvetec.comic.ui.view.ActionBar;

/**
 * Binds the activity's view fields and clears them on unbind; one instance serves one target.
 */
public class CommentsReplyListActivity_ViewBinding<T extends CommentsReplyListActivity> implements Unbinder {
  protected T target;

  public CommentsReplyListActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails at once if the id is missing or the view has the wrong type.
    target.mActionBar = Utils.findRequiredViewAsType(source, R.id.toolbar_actionbar, "field 'mActionBar'", ActionBar.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a repeated call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mActionBar = null;
    target.mRecyclerView = null;
    target.mEmptyView = null;

    this.target = null;
  }
}
