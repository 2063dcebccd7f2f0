/*
 * Binds four views from an inflated layout onto fields of an AutoPayManagerActivity and later
 * clears them. The constructor looks up each view by id and expected type, and Butter Knife's
 * required lookup throws if a view is missing. unbind nulls the same fields and drops the target.
 */
package com.cyvetec.comic.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvetec.comic.R;
import com.cyvetec.comic.ui.view.ActionBar;
import com.cyvetec.comic.ui.view.MultiSwipeRefreshLayout;

public class AutoPayManagerActivity_ViewBinding<T extends AutoPayManagerActivity> implements Unbinder {
  protected T target;

  public AutoPayManagerActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", MultiSwipeRefreshLayout.class);
    target.mActionBar = Utils.findRequiredViewAsType(source, R.id.toolbar_actionbar, "field 'mActionBar'", ActionBar.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mWarnView = Utils.findRequiredViewAsType(source, R.id.warn_view, "field 'mWarnView'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds the target already null and throws, so each binding must be unbound
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSwipeRefreshLayout = null;
    target.mActionBar = null;
    target.mRecyclerView = null;
    target.mWarnView = null;

    this.target = null;
  }
}
