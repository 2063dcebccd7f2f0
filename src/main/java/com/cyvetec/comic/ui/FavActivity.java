/*
 * Shows one of two favorites screens, chosen by the int extra "fav_tab". The value 1001, which is
 * also the default when the extra is absent, puts a comic list fragment into content_main. Any
 * other value shows the toolbar's sliding tab strip, hides the divider and puts a topic-and-author
 * fragment there, handing it the tab strip. The swipe-back gesture is allowed unless that fragment
 * refuses it.
 */
package com.cyvetec.comic.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvetec.comic.R;
import com.cyvetec.comic.ui.base.GestureBaseActivity;
import com.cyvetec.comic.ui.fragment.FavComicListFragment;
import com.cyvetec.comic.ui.fragment.FavTopicAndAuthorFragment;
import com.cyvetec.comic.ui.view.ActionBar;
import com.cyvetec.library.ui.view.SlidingTabLayout;

public class FavActivity extends GestureBaseActivity {

    @BindView(R.id.title_actionbar)
    ActionBar mActionBar;

    @BindView(R.id.toolbar_tab)
    SlidingTabLayout mTab;

    @BindView(R.id.toolbar_divider)
    View mDivider;

    private FavComicListFragment comicListFragment;
    private FavTopicAndAuthorFragment topicAuthorFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        ButterKnife.bind(this);
        initContent();
    }

    private void initContent() {
        // Because of the 1001 default, an intent without the extra opens the comic list.
        final int tab = getIntent().getIntExtra("fav_tab", 1001);
        if (tab == 1001) {
            mActionBar.setTitle(R.string.my_fav_comic);
            comicListFragment = FavComicListFragment.newInstance();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // This runs on every onCreate, including recreation, so a fresh fragment replaces
            // whatever content_main held.
            ft.replace(R.id.content_main, comicListFragment);
            ft.commit();
        } else {
            mActionBar.setTitle(R.string.my_subscribe);
            // The tab strip and divider are changed only on this branch; the comic list branch
            // leaves them as the layout defines them.
            mTab.setVisibility(View.VISIBLE);
            mDivider.setVisibility(View.GONE);
            topicAuthorFragment = FavTopicAndAuthorFragment.newInstance();
            // The fragment receives the activity's tab strip before the transaction is committed.
            topicAuthorFragment.setTabLayout(mTab);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.content_main, topicAuthorFragment);
            ft.commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean isTouchAllowed(MotionEvent event) {
        // Only the topic-and-author fragment is consulted. When the comic list is shown the field
        // stays null, and swipe-back is always allowed.
        if (topicAuthorFragment != null) {
            return topicAuthorFragment.canSwipeBack();
        }
        return true;
    }
}
