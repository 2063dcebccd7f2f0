/*
 * Fills SearchActivity's view fields from the inflated layout when constructed, and sets them back
 * to null in unbind. Butter Knife's required lookups throw at bind time if an id is missing or its
 * view has the wrong type. Because unbind clears the target reference, it can succeed only once
 * per instance.
 */
package com.cyvetec.comic.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvetec.comic.R;

/**
 * Binds the activity's view fields and clears them on unbind; one instance serves one target.
 */
public class SearchActivity_ViewBinding<T extends SearchActivity> implements Unbinder {
  protected T target;

  public SearchActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mSearchEdit = Utils.findRequiredViewAsType(source, R.id.search_edit, "field 'mSearchEdit'", EditText.class);
    target.mCancelText = Utils.findRequiredViewAsType(source, R.id.search_cancel, "field 'mCancelText'", TextView.class);
    target.mTopicTab = Utils.findRequiredViewAsType(source, R.id.search_tab_topic, "field 'mTopicTab'", TextView.class);
    target.mAuthorTab = Utils.findRequiredViewAsType(source, R.id.search_tab_author, "field 'mAuthorTab'", TextView.class);
    // The tab strip is bound as a plain View, so no cast is applied and any view type under that
    // id is accepted.
    target.mTabLayout = Utils.findRequiredView(source, R.id.search_tab_layout, "field 'mTabLayout'");
    target.mRecommendHint = Utils.findRequiredViewAsType(source, R.id.search_recommend_hint, "field 'mRecommendHint'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds the target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSearchEdit = null;
    target.mCancelText = null;
    target.mTopicTab = null;
    target.mAuthorTab = null;
    target.mTabLayout = null;
    target.mRecommendHint = null;
    target.mRecyclerView = null;

    // Dropping the reference lets the activity be collected even if this binding object outlives
    // it.
    this.target = null;
  }
}
