/*
 * Copies ten views from the row's source view into the holder's fields by id; unbind nulls all of
 * them along with the stored target. The target reference also serves as the bound marker, so a
 * second unbind finds it null and throws.
 */
package com.cyvetec.comic.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cyvetec.comic.ui.view.FixedAspectRatioFrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvetec.comic.R;

/**
 * Binds the NotiViewHolder views by id. Each lookup is required, so a layout lacking one of these ids
 * fails when the binding is built.
 */
public class MsgNotiAdapter$NotiViewHolder_ViewBinding<T extends MsgNotiAdapter.NotiViewHolder> implements Unbinder {
    /**
     * Non-null from construction until unbind, and kept only to reach the fields again there.
     */
    protected T target;

    public MsgNotiAdapter$NotiViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.dayView = Utils.findRequiredViewAsType(source, R.id.day_view, "field 'dayView'", TextView.class);
        target.notiLayout = Utils.findRequiredViewAsType(source, R.id.noti_layout, "field 'notiLayout'", RelativeLayout.class);
        target.notiImage = Utils.findRequiredViewAsType(source, R.id.noti_image, "field 'notiImage'", ImageView.class);
        // The notiImageLayout field is filled from the view with id cover_image_border, not from
        // an id named after the field.
        target.notiImageLayout = Utils.findRequiredViewAsType(source, R.id.cover_image_border, "field 'notiImageLayout'", FixedAspectRatioFrameLayout.class);
        target.notiTitle = Utils.findRequiredViewAsType(source, R.id.noti_title, "field 'notiTitle'", TextView.class);
        target.notiDesc = Utils.findRequiredViewAsType(source, R.id.noti_desc, "field 'notiDesc'", TextView.class);
        target.userAvatar = Utils.findRequiredViewAsType(source, R.id.user_avatar, "field 'userAvatar'", ImageView.class);
        target.userNickName = Utils.findRequiredViewAsType(source, R.id.user_nick_name, "field 'userNickName'", TextView.class);
        target.clickOpLayout = Utils.findRequiredViewAsType(source, R.id.click_op_layout, "field 'clickOpLayout'", RelativeLayout.class);
        target.clickOpView = Utils.findRequiredViewAsType(source, R.id.click_op_view, "field 'clickOpView'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Calling unbind twice throws here instead of doing nothing, because the first call
        // already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.dayView = null;
        target.notiLayout = null;
        target.notiImage = null;
        target.notiImageLayout = null;
        target.notiTitle = null;
        target.notiDesc = null;
        target.userAvatar = null;
        target.userNickName = null;
        target.clickOpLayout = null;
        target.clickOpView = null;

        // Clearing target last is what makes the check above fail for any later call.
        this.target = null;
    }
}
