package com.cyvetec.comic.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvetec.comic.R;

/**
 * Binds the RelatedTopicHolder views by id. Each lookup is required, so a layout lacking one of these ids
 * fails when the binding is built.
 */
public class RelatedTopicAdapter$RelatedTopicHolder_ViewBinding<T extends RelatedTopicAdapter.RelatedTopicHolder> implements Unbinder {
    protected T target;

    public RelatedTopicAdapter$RelatedTopicHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
        target.desc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'desc'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.image = null;
        target.desc = null;

        this.target = null;
    }
}
