package com.cyvetec.comic.ui.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvetec.comic.R;

/**
 * Binds the NotLoginHolder views by id. Each lookup is required, so a layout lacking one of these ids
 * fails when the binding is built.
 */
public class MsgNotiAdapter$NotLoginHolder_ViewBinding<T extends MsgNotiAdapter.NotLoginHolder> implements Unbinder {
    protected T target;

    public MsgNotiAdapter$NotLoginHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.mLoginBtn = Utils.findRequiredViewAsType(source, R.id.account_login_btn, "field 'mLoginBtn'", TextView.class);
        target.mLoginLayout = Utils.findRequiredViewAsType(source, R.id.login_layout, "field 'mLoginLayout'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mLoginBtn = null;
        target.mLoginLayout = null;

        this.target = null;
    }
}
