/*
 * Sets up AuthorActivity's seven view fields: the action bar, the avatar and V badge images, the
 * name, introduction and follow text views, and the topic RecyclerView, each looked up by id in
 * the source view. unbind sets each of these fields to null.
 */
package com.cyvetec.comic.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvetec.comic.R;
import com.cyvetec.comic.ui.view.ActionBar;

/**
 * Binds the activity's view fields and clears them on unbind; one instance serves one target.
 */
public class AuthorActivity_ViewBinding<T extends AuthorActivity> implements Unbinder {
  protected T target;

  /**
   * Each lookup fails with an exception when the layout has no view with that id or the view has a
   * different type, so a layout change must keep all seven ids.
   */
  public AuthorActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mActionBar = Utils.findRequiredViewAsType(source, R.id.toolbar_actionbar, "field 'mActionBar'", ActionBar.class);
    target.mAvatarView = Utils.findRequiredViewAsType(source, R.id.author_avatar, "field 'mAvatarView'", ImageView.class);
    target.mVBadge = Utils.findRequiredViewAsType(source, R.id.author_v, "field 'mVBadge'", ImageView.class);
    target.mNameText = Utils.findRequiredViewAsType(source, R.id.author_name, "field 'mNameText'", TextView.class);
    target.mIntroText = Utils.findRequiredViewAsType(source, R.id.author_intro, "field 'mIntroText'", TextView.class);
    target.mFollowButton = Utils.findRequiredViewAsType(source, R.id.author_follow, "field 'mFollowButton'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // `target` is cleared at the end of unbind, so a second call reaches this throw instead of
    // clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mActionBar = null;
    target.mAvatarView = null;
    target.mVBadge = null;
    target.mNameText = null;
    target.mIntroText = null;
    target.mFollowButton = null;
    target.mRecyclerView = null;

    this.target = null;
  }
}
