/*
 * Drives the home screen under Robolectric, with the server replacement started once before the
 * class's tests and the first launch marked done, so that MainActivity is built as for the
 * returning user the test describes. The single test visits the bottom tabs in a fixed order.
 * After each visit it idles the main looper and checks that the selected index, the current
 * fragment's class and every fragment's visibility agree.
 */
package com.cyvetec.comic.ui;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.cyvetec.comic.R;
import com.cyvetec.comic.TestServer;
import com.cyvetec.comic.storage.PreferencesStorageUtil;
import com.cyvetec.comic.ui.fragment.MainTabCyvetecFragment;
import com.cyvetec.comic.ui.fragment.MainTabFeedFragment;
import com.cyvetec.comic.ui.fragment.MainTabFindFragment;
import com.cyvetec.comic.ui.fragment.MainTabProfileFragment;
import com.cyvetec.library.ui.view.CommonTabLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void startServer() {
        // Started before any test of the class builds an activity that may call it.
        TestServer.start();
    }

    /**
     * The home screen of a returning user opens on home, with the four bottom tabs; a tap on a tab shows its
     * fragment and hides the others.
     */
    @Test
    public void fourTabsEachShowTheirFragment() {
        PreferencesStorageUtil.markFirstLaunchDone(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        CommonTabLayout tabs = (CommonTabLayout) activity.findViewById(R.id.bottom_tab);
        assertEquals(4, tabs.getChildCount());

        Class<?>[] tabFragments = {MainTabCyvetecFragment.class, MainTabFindFragment.class,
                MainTabFeedFragment.class, MainTabProfileFragment.class};
        // Tab 0 is selected on opening, so it is checked without a click. The other three are then
        // each clicked once, ending with a move back from 3 to 1, so switching to a lower index is
        // covered too.
        for (int tab : new int[]{0, 2, 3, 1}) {
            if (tab != 0) {
                tabs.getChildAt(tab).performClick();
            }
            // Idling runs what the click posted to the main looper, such as fragment transactions,
            // before the state is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tab, tabs.getCurrentTab());
            assertTrue(tabFragments[tab].isInstance(activity.getCurrentFragment()));
            // Each fragment must be visible exactly when it is the current one, so a tab switch
            // that failed to hide the previous fragment fails here.
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                assertEquals(fragment == activity.getCurrentFragment(), fragment.isVisible());
            }
        }
        // Each of the four tabs was visited once, so four fragments means one per tab with none
        // added twice.
        assertEquals(4, activity.getSupportFragmentManager().getFragments().size());
    }
}
