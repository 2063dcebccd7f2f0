package com.cyvetec.comic.ui.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvetec.comic.R;

/**
 * Binds the CacheNetWorkDialog views by id. Each lookup is required, so a layout lacking one of these ids
 * fails when the binding is built.
 */
public class CacheNetWorkDialog_ViewBinding<T extends CacheNetWorkDialog> implements Unbinder {
    protected T target;

    public CacheNetWorkDialog_ViewBinding(T target, View source) {
        this.target = target;

        target.mCancelCacheBtn = Utils.findRequiredViewAsType(source, R.id.btn_refuse, "field 'mCancelCacheBtn'", TextView.class);
        target.mAllowCacheBtn = Utils.findRequiredViewAsType(source, R.id.btn_allow, "field 'mAllowCacheBtn'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mCancelCacheBtn = null;
        target.mAllowCacheBtn = null;

        this.target = null;
    }
}
