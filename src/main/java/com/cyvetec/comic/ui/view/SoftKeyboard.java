package com.cyvetec.comic.ui.view;

import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

/**
 * Closes the soft keyboard of the window that holds a layout.
 */
public class SoftKeyboard {

    private LinearLayout layout;
    private InputMethodManager inputMethodManager;

    public SoftKeyboard(LinearLayout layout, InputMethodManager inputMethodManager) {
        this.layout = layout;
        this.inputMethodManager = inputMethodManager;
    }

    public void closeSoftKeyboard() {
        if (layout != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(layout.getWindowToken(), 0);
        }
    }

    /**
     * Drops the layout and the manager, so that the helper no longer holds the activity.
     */
    public void release() {
        layout = null;
        inputMethodManager = null;
    }
}
