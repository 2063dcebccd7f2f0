/*
 * Sets up ComicDetailActivity's fifteen view fields from the source view: the action bar and
 * divider, the bottom bar with its share button, comment count, edit and send layouts, the comment
 * recycler view, the dimmed comment background, the emoji-capable comment box and count text, and
 * the page guide with its top, middle and bottom areas. unbind sets the same fields to null. No
 * click listeners are attached here.
 */
package com.cyvetec.comic.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvetec.comic.R;
import com.cyvetec.comic.ui.view.ActionBar;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import io.github.rockerhieu.emojicon.EmojiconEditText;

/**
 * Binds the activity's view fields and clears them on unbind; one instance serves one target.
 */
public class ComicDetailActivity_ViewBinding<T extends ComicDetailActivity> implements Unbinder {
  protected T target;

  /**
   * Each lookup fails with an exception when its id is missing from the layout, or when the view
   * found there does not match the field's type.
   */
  public ComicDetailActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mActionBar = Utils.findRequiredViewAsType(source, R.id.toolbar_actionbar, "field 'mActionBar'", ActionBar.class);
    // Only plain View lookups are used for the divider, the comment background and the page-guide
    // views, because those fields are typed as View and need no cast.
    target.mDividerLine = Utils.findRequiredView(source, R.id.toolbar_divider, "field 'mDividerLine'");
    target.mBelowLayout = Utils.findRequiredViewAsType(source, R.id.comic_below, "field 'mBelowLayout'", RelativeLayout.class);
    target.mShareButton = Utils.findRequiredViewAsType(source, R.id.comment_share, "field 'mShareButton'", ImageView.class);
    target.mCommentMoreLayout = Utils.findRequiredViewAsType(source, R.id.comment_count_layout, "field 'mCommentMoreLayout'", RelativeLayout.class);
    target.mCommentEditLayout = Utils.findRequiredViewAsType(source, R.id.comment_edit_layout, "field 'mCommentEditLayout'", RelativeLayout.class);
    // The recycler view must be the observable-scroll variant, because a plain RecyclerView under
    // this id would fail the type check.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", ObservableRecyclerView.class);
    target.mCommentBG = Utils.findRequiredView(source, R.id.bg_comment, "field 'mCommentBG'");
    target.mCommentEdit = Utils.findRequiredViewAsType(source, R.id.comment_edit, "field 'mCommentEdit'", EmojiconEditText.class);
    target.mSendLayout = Utils.findRequiredViewAsType(source, R.id.comment_send_layout, "field 'mSendLayout'", RelativeLayout.class);
    target.commentCountTV = Utils.findRequiredViewAsType(source, R.id.comic_comment_count, "field 'commentCountTV'", TextView.class);
    // The guide container and its three tap areas are separate views, so hiding the container
    // hides all three areas.
    target.mLayoutComicPageGuide = Utils.findRequiredView(source, R.id.layout_comic_page_guide, "field 'mLayoutComicPageGuide'");
    target.mLayoutComicPageGuideTopArea = Utils.findRequiredView(source, R.id.layout_comic_page_guide_top_area, "field 'mLayoutComicPageGuideTopArea'");
    target.mLayoutComicPageGuideMiddleArea = Utils.findRequiredView(source, R.id.layout_comic_page_guide_middle_area, "field 'mLayoutComicPageGuideMiddleArea'");
    target.mLayoutComicPageGuideBottomArea = Utils.findRequiredView(source, R.id.layout_comic_page_guide_bottom_area, "field 'mLayoutComicPageGuideBottomArea'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call throws here, because `target` is cleared only after every field has
    // been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mActionBar = null;
    target.mDividerLine = null;
    target.mBelowLayout = null;
    target.mShareButton = null;
    target.mCommentMoreLayout = null;
    target.mCommentEditLayout = null;
    target.recyclerView = null;
    target.mCommentBG = null;
    target.mCommentEdit = null;
    target.mSendLayout = null;
    target.commentCountTV = null;
    target.mLayoutComicPageGuide = null;
    target.mLayoutComicPageGuideTopArea = null;
    target.mLayoutComicPageGuideMiddleArea = null;
    target.mLayoutComicPageGuideBottomArea = null;

    // Clearing `target` last is what lets the guard detect a repeated unbind.
    this.target = null;
  }
}
