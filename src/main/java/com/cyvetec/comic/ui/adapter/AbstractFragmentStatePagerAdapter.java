package com.cyvetec.comic.ui.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Pager of fragments whose pages are destroyed, with their state saved, once they leave the
 * pager's offscreen window. Subclasses supply the pages and their count.
 */
public abstract class AbstractFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    public AbstractFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
