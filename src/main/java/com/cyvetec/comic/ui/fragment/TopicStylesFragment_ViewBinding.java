/*
 * The constructor finds seven views in source by id and stores each in a field of the target
 * fragment. unbind sets those fields back to null and then drops the target, so only one unbind
 * can succeed per binding.
 */
package com.cyvetec.comic.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.cyvetec.comic.ui.view.FixedAspectRatioFrameLayout;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvetec.comic.R;

/**
 * Binds the TopicStylesFragment views by id. Each lookup is required, so a layout lacking one of these ids
 * fails when the binding is built.
 */
public class TopicStylesFragment_ViewBinding<T extends TopicStylesFragment> implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind is detected.
     */
    protected T target;

    public TopicStylesFragment_ViewBinding(T target, View source) {
        this.target = target;

        // The back button and content layout are typed only as View, so the lookup checks nothing
        // beyond View.
        target.mBackButton = Utils.findRequiredViewAsType(source, R.id.topic_back_button, "field 'mBackButton'", View.class);
        target.mLayout = Utils.findRequiredViewAsType(source, R.id.content_main, "field 'mLayout'", View.class);
        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'mTitleView'", TextView.class);
        target.mOverlayView = Utils.findRequiredViewAsType(source, R.id.overlay, "field 'mOverlayView'", View.class);
        target.mTopicCover = Utils.findRequiredViewAsType(source, R.id.topic_cover, "field 'mTopicCover'", ImageView.class);
        target.mFixedAspectRatioFrameLayout = Utils.findRequiredViewAsType(source, R.id.cover_layout, "field 'mFixedAspectRatioFrameLayout'", FixedAspectRatioFrameLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", ObservableRecyclerView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second call to unbind throws here instead of clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mBackButton = null;
        target.mLayout = null;
        target.mTitleView = null;
        target.mOverlayView = null;
        target.mTopicCover = null;
        target.mFixedAspectRatioFrameLayout = null;
        target.mRecyclerView = null;

        // Cleared last, after the target's fields, to mark the binding as spent.
        this.target = null;
    }
}
