package com.cyvetec.library.ui;

import android.graphics.drawable.Drawable;

/**
 * One tab of a CommonTabLayout: its title and the icons shown when it is selected or not.
 */
public interface CustomTabEntity {

    String getTabTitle();

    Drawable getTabSelectedIcon();

    Drawable getTabUnselectedIcon();
}
