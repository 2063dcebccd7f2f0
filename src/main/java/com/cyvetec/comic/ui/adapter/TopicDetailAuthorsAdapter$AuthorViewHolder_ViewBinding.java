/*
 * Binds an author row's avatar image, marker image and name text to the holder's fields by
 * resource id, and unbind() clears those three fields. The target is kept until unbind(), and
 * calling unbind() a second time throws.
 */
package com.cyvetec.comic.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvetec.comic.R;

public class TopicDetailAuthorsAdapter$AuthorViewHolder_ViewBinding<T extends TopicDetailAuthorsAdapter.AuthorViewHolder> implements Unbinder {
  protected T target;

  /**
   * A missing view, or one of the wrong class, makes the lookup throw with the quoted field name
   * in the message.
   */
  public TopicDetailAuthorsAdapter$AuthorViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.mDetailAuthorAvatarImg = Utils.findRequiredViewAsType(source, R.id.fragment_detail_author_avatar, "field 'mDetailAuthorAvatarImg'", ImageView.class);
    target.mVLayout = Utils.findRequiredViewAsType(source, R.id.user_v_layout, "field 'mVLayout'", ImageView.class);
    target.mDetailAuthorNameText = Utils.findRequiredViewAsType(source, R.id.fragment_detail_author_name, "field 'mDetailAuthorNameText'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mDetailAuthorAvatarImg = null;
    target.mVLayout = null;
    target.mDetailAuthorNameText = null;

    this.target = null;
  }
}
