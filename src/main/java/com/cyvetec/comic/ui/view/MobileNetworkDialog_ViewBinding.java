package com.cyvetec.comic.ui.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvetec.comic.R;

/**
 * Binds the MobileNetworkDialog views by id. Each lookup is required, so a layout lacking one of these ids
 * fails when the binding is built.
 */
public class MobileNetworkDialog_ViewBinding<T extends MobileNetworkDialog> implements Unbinder {
    protected T target;

    public MobileNetworkDialog_ViewBinding(T target, View source) {
        this.target = target;

        target.mEnterComic = Utils.findRequiredViewAsType(source, R.id.btn_enter_comic, "field 'mEnterComic'", TextView.class);
        target.mRefuseComic = Utils.findRequiredViewAsType(source, R.id.btn_refuse_comic, "field 'mRefuseComic'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mEnterComic = null;
        target.mRefuseComic = null;

        this.target = null;
    }
}
