package com.cyvetec.library.ui;

/**
 * Told when a tab is selected, and when the tab already selected is tapped again.
 */
public interface OnTabSelectListener {

    void onTabSelect(int position);

    void onTabReselect(int position);
}
