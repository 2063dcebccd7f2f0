/*
 * Gives subclasses an inflated, bound layout and a flag telling whether that view is gone. The
 * flag is true before the first view is created and again from the start of view teardown, so late
 * callbacks can check it before touching bound views.
 */
package com.cyvetec.comic.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Inflates the layout a subclass names, binds its views, and tells whether that view is gone.
 */
public abstract class ButterKnifeFragment extends Fragment {

    private Unbinder unbinder;
    private boolean viewDestroyed = true;

    public abstract int getLayoutResId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        viewDestroyed = false;
        return view;
    }

    @Override
    public void onDestroyView() {
        // Set before super, so the flag already reads true while teardown runs and the bindings
        // are cleared.
        viewDestroyed = true;
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    public boolean isViewDestroyed() {
        return viewDestroyed;
    }
}
