/*
 * Binds the six views of a topic-info row to the holder's fields: the constructor looks each view
 * up by resource id in the inflated row and stores it on the target, and unbind() clears those
 * same fields and drops the target. The constructor must run before the holder's fields are read,
 * and unbind() may run only once.
 */
package com.cyvetec.comic.ui.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvetec.comic.R;
import com.cyvetec.comic.ui.view.PageRecyclerView;

public class TopicDetailAboutListAdapter$InfoViewHolder_ViewBinding<T extends TopicDetailAboutListAdapter.InfoViewHolder> implements Unbinder {
  /**
   * Held until unbind(); a null value afterwards marks the bindings as cleared.
   */
  protected T target;

  /**
   * Each lookup throws, with the quoted field name in the message, if the id is missing from
   * source or, for typed lookups, if the view is of another class.
   */
  public TopicDetailAboutListAdapter$InfoViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.mAboutComicLayout = Utils.findRequiredViewAsType(source, R.id.about_comic_layout, "field 'mAboutComicLayout'", LinearLayout.class);
    target.mScrollHeader = Utils.findRequiredView(source, R.id.scroll_header, "field 'mScrollHeader'");
    target.mDetailDescText = Utils.findRequiredViewAsType(source, R.id.fragment_detail_desc, "field 'mDetailDescText'", TextView.class);
    target.mAuthorsRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_authors, "field 'mAuthorsRecyclerView'", PageRecyclerView.class);
    target.mDetailHotCountText = Utils.findRequiredViewAsType(source, R.id.topic_detail_about_hot_count, "field 'mDetailHotCountText'", TextView.class);
    target.mDetailFollowCountText = Utils.findRequiredViewAsType(source, R.id.topic_detail_about_follow_count, "field 'mDetailFollowCountText'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind() call fails here instead of repeating the clearing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mAboutComicLayout = null;
    target.mScrollHeader = null;
    target.mDetailDescText = null;
    target.mAuthorsRecyclerView = null;
    target.mDetailHotCountText = null;
    target.mDetailFollowCountText = null;

    this.target = null;
  }
}
