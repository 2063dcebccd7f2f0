/*
 * Fills a topic row holder's cover, title, three label and description fields by looking each one
 * up by id in the row view, and clears them again on unbind. ButterKnife's required lookup throws,
 * naming the field, if a view is missing. The holder stays in target between the two calls, and
 * unbind is meant to run once.
 */
package com.cyvetec.comic.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvetec.comic.R;
import com.cyvetec.comic.ui.view.LabelImageView;

public class TopicStylesAdapter$TopicViewHolder_ViewBinding<T extends TopicStylesAdapter.TopicViewHolder> implements Unbinder {
  protected T target;

  public TopicStylesAdapter$TopicViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each id must exist in the inflated row layout, or construction fails right here rather than
    // at first use.
    target.cover = Utils.findRequiredViewAsType(source, R.id.comic_cover, "field 'cover'", LabelImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.topic_title, "field 'title'", TextView.class);
    target.label1 = Utils.findRequiredViewAsType(source, R.id.topic_label1, "field 'label1'", TextView.class);
    target.label2 = Utils.findRequiredViewAsType(source, R.id.topic_label2, "field 'label2'", TextView.class);
    target.label3 = Utils.findRequiredViewAsType(source, R.id.topic_label3, "field 'label3'", TextView.class);
    target.desc = Utils.findRequiredViewAsType(source, R.id.topic_desc, "field 'desc'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.cover = null;
    target.title = null;
    target.label1 = null;
    target.label2 = null;
    target.label3 = null;
    target.desc = null;

    // Dropping the holder reference releases it and arms the repeat-call check above.
    this.target = null;
  }
}
