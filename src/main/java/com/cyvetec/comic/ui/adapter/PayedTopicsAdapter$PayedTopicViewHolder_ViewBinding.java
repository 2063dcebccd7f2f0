/*
 * Binds the six views of a paid-topic row by looking each up by id in the row view and storing it
 * in the matching holder field. unbind nulls those fields and the stored target, and a second
 * unbind throws IllegalStateException.
 */
package com.cyvetec.comic.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvetec.comic.R;
import com.cyvetec.comic.ui.view.LabelImageView;

public class PayedTopicsAdapter$PayedTopicViewHolder_ViewBinding<T extends PayedTopicsAdapter.PayedTopicViewHolder> implements Unbinder {
  protected T target;

  public PayedTopicsAdapter$PayedTopicViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Butter Knife's findRequired lookups throw when the id is absent or has the wrong type. The
    // quoted string names the field in that error.
    target.mImgTopicCover = Utils.findRequiredViewAsType(source, R.id.img_topic_cover, "field 'mImgTopicCover'", LabelImageView.class);
    target.mTvTopicTitle = Utils.findRequiredViewAsType(source, R.id.tv_topic_title, "field 'mTvTopicTitle'", TextView.class);
    target.mTvPayedComicsCount = Utils.findRequiredViewAsType(source, R.id.tv_payed_comics_count, "field 'mTvPayedComicsCount'", TextView.class);
    target.mTvLastComicName = Utils.findRequiredViewAsType(source, R.id.tv_last_comic_name, "field 'mTvLastComicName'", TextView.class);
    target.mViewTopPadding = Utils.findRequiredView(source, R.id.view_top_extra_padding, "field 'mViewTopPadding'");
    target.mViewBottomPadding = Utils.findRequiredView(source, R.id.view_bottom_extra_padding, "field 'mViewBottomPadding'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mImgTopicCover = null;
    target.mTvTopicTitle = null;
    target.mTvPayedComicsCount = null;
    target.mTvLastComicName = null;
    target.mViewTopPadding = null;
    target.mViewBottomPadding = null;

    this.target = null;
  }
}
