/*
 * Binds a view holder's widget fields to views found by id in its item layout, and later clears
 * them. The constructor fills each field from the source view, and unbind nulls the same fields
 * and drops the target, so calling unbind a second time throws.
 */
package com.cyvetec.comic.ui.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvetec.comic.R;
import com.cyvetec.comic.ui.view.LabelImageView;

public class AutoPayTopicsAdapter$AutoPayTopicViewHolder_ViewBinding<T extends AutoPayTopicsAdapter.AutoPayTopicViewHolder> implements Unbinder {
  protected T target;

  public AutoPayTopicsAdapter$AutoPayTopicViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup is a required one: if an id is missing from the source view, ButterKnife throws
    // with the quoted field name in the message instead of leaving the field null.
    target.mImgTopicCover = Utils.findRequiredViewAsType(source, R.id.img_topic_cover, "field 'mImgTopicCover'", LabelImageView.class);
    target.mTvTopicTitle = Utils.findRequiredViewAsType(source, R.id.tv_topic_title, "field 'mTvTopicTitle'", TextView.class);
    target.mTvAuthorName = Utils.findRequiredViewAsType(source, R.id.tv_author_name, "field 'mTvAuthorName'", TextView.class);
    target.mTvPayedComicsCount = Utils.findRequiredViewAsType(source, R.id.tv_payed_comics_count, "field 'mTvPayedComicsCount'", TextView.class);
    target.mBtnCancelAutoPay = Utils.findRequiredViewAsType(source, R.id.btn_cancel_auto_pay, "field 'mBtnCancelAutoPay'", Button.class);
    // The two padding views are bound as plain View with no type check; the holder only changes
    // their visibility.
    target.mViewTopPadding = Utils.findRequiredView(source, R.id.view_top_extra_padding, "field 'mViewTopPadding'");
    target.mViewBottomPadding = Utils.findRequiredView(source, R.id.view_bottom_extra_padding, "field 'mViewBottomPadding'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mImgTopicCover = null;
    target.mTvTopicTitle = null;
    target.mTvAuthorName = null;
    target.mTvPayedComicsCount = null;
    target.mBtnCancelAutoPay = null;
    target.mViewTopPadding = null;
    target.mViewBottomPadding = null;

    // The target is cleared last, so any later unbind fails the null check above.
    this.target = null;
  }
}
