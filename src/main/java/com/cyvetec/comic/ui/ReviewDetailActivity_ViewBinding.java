/*
 * Fills ReviewDetailActivity's nine view fields from the views under a root view, and clears them
 * when unbound. These cover the action bar, the author row, the content and the like controls. The
 * lookups need the activity's layout to contain every listed id with a matching class.
 */
package com.cyvetec.comic.ui;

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
public class ReviewDetailActivity_ViewBinding<T extends ReviewDetailActivity> implements Unbinder {
  protected T target;

  public ReviewDetailActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mActionBar = Utils.findRequiredViewAsType(source, R.id.toolbar_actionbar, "field 'mActionBar'", ActionBar.class);
    target.mImgUserAvatar = Utils.findRequiredViewAsType(source, R.id.img_user_avatar, "field 'mImgUserAvatar'", ImageView.class);
    target.mTvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'mTvUserName'", TextView.class);
    // This field is an ImageView bound to the user_v_layout id. Field names and ids do not always
    // match here, since tv_like also feeds mTvLikeStatus, so go by the id when changing the
    // layout.
    target.mImgVLayout = Utils.findRequiredViewAsType(source, R.id.user_v_layout, "field 'mImgVLayout'", ImageView.class);
    target.mTvCreateAt = Utils.findRequiredViewAsType(source, R.id.tv_create_at, "field 'mTvCreateAt'", TextView.class);
    target.mTvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTvContent'", TextView.class);
    target.mImgLikeStatus = Utils.findRequiredViewAsType(source, R.id.img_like_status, "field 'mImgLikeStatus'", ImageView.class);
    target.mTvLikeStatus = Utils.findRequiredViewAsType(source, R.id.tv_like, "field 'mTvLikeStatus'", TextView.class);
    // mLayoutLike uses the untyped lookup, so a view of any class with this id is accepted.
    target.mLayoutLike = Utils.findRequiredView(source, R.id.layout_like, "field 'mLayoutLike'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mActionBar = null;
    target.mImgUserAvatar = null;
    target.mTvUserName = null;
    target.mImgVLayout = null;
    target.mTvCreateAt = null;
    target.mTvContent = null;
    target.mImgLikeStatus = null;
    target.mTvLikeStatus = null;
    target.mLayoutLike = null;

    // Releases the target so this binder no longer keeps the activity reachable.
    this.target = null;
  }
}
