package com.cyvetec.comic.ui.view;

import android.content.Context;
import android.view.View;

/**
 * Wraps a view that a helper class drives: its children, clicks and visibility.
 */
public class ViewWrapper {

    protected final View view;

    public ViewWrapper(View view) {
        this.view = view;
    }

    public View findView(int id) {
        return view.findViewById(id);
    }

    public Context getContext() {
        return view.getContext();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    public void setVisibility(int visibility) {
        view.setVisibility(visibility);
    }
}
