package com.cyvetec.comic.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvetec.comic.R;

/**
 * Binds the ReviewHeaderViewHolder views by id. Each lookup is required, so a layout lacking one of these ids
 * fails when the binding is built.
 */
public class TopicDetailAboutListAdapter$ReviewHeaderViewHolder_ViewBinding<T extends TopicDetailAboutListAdapter.ReviewHeaderViewHolder> implements Unbinder {
    protected T target;

    public TopicDetailAboutListAdapter$ReviewHeaderViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.mBtnReviewContribute = Utils.findRequiredViewAsType(source, R.id.btn_review_contribute, "field 'mBtnReviewContribute'", TextView.class);
        target.mLayoutReviewEmpty = Utils.findRequiredViewAsType(source, R.id.layout_review_empty, "field 'mLayoutReviewEmpty'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mBtnReviewContribute = null;
        target.mLayoutReviewEmpty = null;

        this.target = null;
    }
}
