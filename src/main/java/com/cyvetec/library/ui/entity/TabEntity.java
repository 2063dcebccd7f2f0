/*
 * Immutable holder that answers CustomTabEntity from the title and two icons given to its
 * constructor. CommonTabLayout uses it to draw a tab in its selected or unselected state.
 */
package com.cyvetec.library.ui.entity;

import android.graphics.drawable.Drawable;

import com.cyvetec.library.ui.CustomTabEntity;

public class TabEntity implements CustomTabEntity {

    private final String title;
    private final Drawable selectedIcon;
    private final Drawable unSelectedIcon;

    /**
     * No argument is checked, so a null title or icon is stored and later returned as is.
     */
    public TabEntity(String title, Drawable selectedIcon, Drawable unSelectedIcon) {
        this.title = title;
        this.selectedIcon = selectedIcon;
        this.unSelectedIcon = unSelectedIcon;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public Drawable getTabSelectedIcon() {
        return selectedIcon;
    }

    @Override
    public Drawable getTabUnselectedIcon() {
        return unSelectedIcon;
    }
}
