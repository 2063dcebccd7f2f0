/*
 * Wires the author row holder's six fields to views of its item layout when constructed, and
 * releases them in unbind. Construction must come first, and unbind may run at most once. The
 * holder passed in is kept as target until unbind clears it, so a second unbind finds null and
 * throws IllegalStateException.
 */
package com.cyvetec.comic.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvetec.comic.R;

/**
 * Binds the FavAuthorViewHolder views by id. Each lookup is required, so a layout lacking one of these ids
 * fails when the binding is built.
 */
public class SearchAuthorsAdapter$FavAuthorViewHolder_ViewBinding<T extends SearchAuthorsAdapter.FavAuthorViewHolder> implements Unbinder {
    protected T target;

    /**
     * Each found view is cast to the named class, so an id whose view has another type fails here.
     * The quoted strings name the field in the error that ButterKnife raises.
     */
    public SearchAuthorsAdapter$FavAuthorViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.authorAvatar = Utils.findRequiredViewAsType(source, R.id.detail_comic_avatar, "field 'authorAvatar'", ImageView.class);
        target.favItemView = Utils.findRequiredViewAsType(source, R.id.item_view, "field 'favItemView'", RelativeLayout.class);
        target.vLayout = Utils.findRequiredViewAsType(source, R.id.user_v_layout, "field 'vLayout'", ImageView.class);
        target.favAuthorBtn = Utils.findRequiredViewAsType(source, R.id.btn_fav, "field 'favAuthorBtn'", ImageView.class);
        target.uInfoView = Utils.findRequiredViewAsType(source, R.id.author_topic_name, "field 'uInfoView'", TextView.class);
        target.authorName = Utils.findRequiredViewAsType(source, R.id.author_name, "field 'authorName'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Drops every view reference the constructor set, so the holder keeps none after
        // unbinding.
        target.authorAvatar = null;
        target.favItemView = null;
        target.vLayout = null;
        target.favAuthorBtn = null;
        target.uInfoView = null;
        target.authorName = null;

        this.target = null;
    }
}
