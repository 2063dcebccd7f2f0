/*
 * Builds a seven-page ViewPager of per-day child fragments, with a SlidingTabLayout bound to it
 * for the day titles. The adapter records each live page in a sparse array keyed by position, so
 * the host can reach the page on screen through getCurrentFragment and refreshCurrentFragment.
 * When a page is selected, that page is told it is now shown. Page n covers the day that starts n
 * days before today, computed by getDayStart.
 */
package com.cyvetec.comic.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvetec.comic.R;
import com.cyvetec.comic.ui.adapter.AbstractFragmentStatePagerAdapter;
import com.cyvetec.library.ui.view.SlidingTabLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Recommendations of the last seven days, one page per day with today first, under a tab bar of
 * the days.
 */
public class RecommendManagerFragment extends Fragment {

    /**
     * Page count; positions 0 to 6 map to day offsets 0 to 6, so the pages run from today back
     * through the six days before it.
     */
    static final int DAY_COUNT = 7;

    private ViewPager viewPager;
    /**
     * Filled in instantiateItem and emptied in destroyItem, so it holds only the pages the adapter
     * currently keeps; get returns null for any other position.
     */
    private final SparseArray<Fragment> pages = new SparseArray<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommend_manager, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.recommend_viewpager);
        viewPager.setAdapter(new DayPagerAdapter());
        // If the selected page has not been instantiated yet, getCurrentFragment returns null and
        // no page is notified.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Fragment fragment = getCurrentFragment();
                if (fragment instanceof RecommendByDayFragment) {
                    ((RecommendByDayFragment) fragment).onTabShown();
                }
            }
        });
        ((SlidingTabLayout) view.findViewById(R.id.recommend_tab_layout)).setViewPager(viewPager);
        return view;
    }

    @Override
    public void onDestroyView() {
        // With the pager cleared, getCurrentFragment returns null once the view is gone, so
        // refreshCurrentFragment does nothing between onDestroyView and the next onCreateView.
        viewPager = null;
        super.onDestroyView();
    }

    public Fragment getCurrentFragment() {
        // Looks up the page at the pager's current position; a position with no recorded page
        // gives null.
        return viewPager == null ? null : pages.get(viewPager.getCurrentItem());
    }

    public void refreshCurrentFragment() {
        Fragment fragment = getCurrentFragment();
        // Pages of any other type, or a missing page, are skipped.
        if (fragment instanceof RecommendByDayFragment) {
            ((RecommendByDayFragment) fragment).refresh();
        }
    }

    /**
     * Start of the day that lies dayOffset days before today, in milliseconds.
     */
    static long getDayStart(int dayOffset) {
        // Starts from the current instant in the default time zone and clears the time fields to
        // reach local midnight today.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Steps back whole days only after clearing the time, and Calendar.add carries into month
        // and year. For example, an offset of 2 read on a Wednesday gives Monday at 00:00:00.000
        // local time.
        calendar.add(Calendar.DAY_OF_YEAR, -dayOffset);
        return calendar.getTimeInMillis();
    }

    private class DayPagerAdapter extends AbstractFragmentStatePagerAdapter {

        DayPagerAdapter() {
            // The child fragment manager keeps the day pages nested inside this fragment's
            // lifecycle.
            super(getChildFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            // The position is used directly as the day offset.
            return RecommendByDayFragment.newInstance(getDayStart(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            // super may hand back a restored fragment without calling getItem, so the page is
            // recorded here in both cases.
            pages.put(position, (Fragment) fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Drops the record before the page is torn down, so getCurrentFragment never returns a
            // destroyed page.
            pages.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return DAY_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getString(R.string.recommend_today);
            }
            if (position == 1) {
                return getString(R.string.recommend_yesterday);
            }
            // Days older than yesterday show their short weekday name in the default locale;
            // format accepts the millisecond value because DateFormat.format takes a Number as a
            // time. For example, position 3 shows the weekday three days back.
            return new SimpleDateFormat("EEE", Locale.getDefault()).format(getDayStart(position));
        }
    }
}
