/*
 * Copies the optional intercept container from an inflated view into the target fragment and
 * clears it on unbind. Because the lookup is optional, the field stays null when the layout lacks
 * that id.
 */
package com.cyvetec.comic.ui.fragment;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvetec.comic.R;

/**
 * Binds the touch interception container, which only pages that hold child lists have.
 */
public class AbstractHeaderScrollFragment_ViewBinding<T extends AbstractHeaderScrollFragment> implements Unbinder {
    protected T target;

    public AbstractHeaderScrollFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.mInterceptionLayout = Utils.findOptionalViewAsType(source, R.id.intercept_container, "field 'mInterceptionLayout'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second call throws, because the first call drops the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mInterceptionLayout = null;
    }
}
