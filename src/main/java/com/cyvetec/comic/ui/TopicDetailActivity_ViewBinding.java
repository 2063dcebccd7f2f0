/*
 * Fills TopicDetailActivity's view fields from the inflated layout when constructed, and nulls
 * every one of them in unbind. Required lookups throw at bind time if an id is absent or its view
 * has the wrong type, so the layout must contain all of these ids. Because the target reference is
 * cleared, unbind can run only once per instance.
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
public class TopicDetailActivity_ViewBinding<T extends TopicDetailActivity> implements Unbinder {
  protected T target;

  public TopicDetailActivity_ViewBinding(T target, View source) {
    this.target = target;

    // ActionBar is the app's own view class, so the toolbar view under this id must be that type,
    // or the cast check throws.
    target.mActionBar = Utils.findRequiredViewAsType(source, R.id.toolbar_actionbar, "field 'mActionBar'", ActionBar.class);
    target.mCoverView = Utils.findRequiredViewAsType(source, R.id.topic_cover, "field 'mCoverView'", ImageView.class);
    target.mTitleText = Utils.findRequiredViewAsType(source, R.id.topic_title, "field 'mTitleText'", TextView.class);
    target.mAuthorText = Utils.findRequiredViewAsType(source, R.id.topic_author, "field 'mAuthorText'", TextView.class);
    target.mFollowButton = Utils.findRequiredViewAsType(source, R.id.topic_follow, "field 'mFollowButton'", TextView.class);
    target.mListTab = Utils.findRequiredViewAsType(source, R.id.topic_tab_list, "field 'mListTab'", TextView.class);
    target.mAboutTab = Utils.findRequiredViewAsType(source, R.id.topic_tab_about, "field 'mAboutTab'", TextView.class);
    // The list container is bound as a plain View; it serves only as the fragment host that
    // selectTab shows or hides.
    target.mListContainer = Utils.findRequiredView(source, R.id.topic_list_container, "field 'mListContainer'");
    target.mAboutRecyclerView = Utils.findRequiredViewAsType(source, R.id.about_recycler_view, "field 'mAboutRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws rather than silently clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mActionBar = null;
    target.mCoverView = null;
    target.mTitleText = null;
    target.mAuthorText = null;
    target.mFollowButton = null;
    target.mListTab = null;
    target.mAboutTab = null;
    target.mListContainer = null;
    target.mAboutRecyclerView = null;

    // Releasing the target lets the activity be collected even if this binding object lingers.
    this.target = null;
  }
}
