/*
 * The home tab holds two child pages, the followed-comics page and the recommendation manager, in
 * one container. It switches between them by adding, showing and hiding within a single child
 * transaction. After a view rebuild the child fragments are found again by tag, so restored
 * instances are reused instead of duplicated. The selected index lives in a field and is applied
 * once the activity exists; a selection made while no view exists is only recorded. Tapping the
 * tab already selected reloads that page instead of switching.
 */
package com.cyvetec.comic.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.business.unread.UnReadManager;
import com.cyvetec.comic.util.CommonUtil;

/**
 * Home tab: the followed-comics timeline and the recommendations by day, switched by the two
 * titles at the top. A dot on the first title tells of new chapters of followed comics; the search
 * button on the right opens the search.
 */
public class MainTabCyvetecFragment extends Fragment implements View.OnClickListener {

    public static final int TAB_ATTENTION = 0;
    public static final int TAB_RECOMMEND = 1;

    private TextView[] tabViews;
    private View attentionDot;
    private Fragment[] pages;
    /**
     * The recommendations open first; a later selection is kept across view rebuilds.
     */
    private int selectedTab = TAB_RECOMMEND;

    public static Fragment newInstance() {
        return new MainTabCyvetecFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_tab_two_pages, container, false);
        // Index 0 is the attention tab and 1 the recommend tab, matching TAB_ATTENTION,
        // TAB_RECOMMEND and the pages array.
        tabViews = new TextView[]{(TextView) view.findViewById(R.id.tab_first), (TextView) view.findViewById(R.id.tab_second)};
        tabViews[0].setText(R.string.home_tab_attention);
        tabViews[1].setText(R.string.home_tab_recommend);
        attentionDot = view.findViewById(R.id.tab_first_dot);
        for (TextView tab : tabViews) {
            tab.setOnClickListener(this);
        }
        view.findViewById(R.id.main_tab_search).setOnClickListener(this);
        // Reuses pages the child manager restored under pageTag before creating new ones.
        pages = new Fragment[]{getChildFragmentManager().findFragmentByTag(pageTag(0)), getChildFragmentManager().findFragmentByTag(pageTag(1))};
        if (pages[0] == null) {
            pages[0] = ComicAttentionFragment.newInstance();
        }
        if (pages[1] == null) {
            pages[1] = new RecommendManagerFragment();
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showTab(selectedTab);
        updateAttentionNotice();
    }

    @Override
    public void onDestroyView() {
        // Cleared so that showTab and shouldResetTab can tell no view exists.
        tabViews = null;
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.main_tab_search) {
            CommonUtil.openSearch(getActivity(), 0);
            return;
        }
        // Any clicked view other than the search button and the first title counts as the
        // recommend tab.
        int tab = v == tabViews[0] ? TAB_ATTENTION : TAB_RECOMMEND;
        if (tab == selectedTab) {
            refreshCurrentFragment();
        } else {
            showTab(tab);
        }
    }

    private String pageTag(int index) {
        return "home_page_" + index;
    }

    private void showTab(int index) {
        // Stored before the check, so a selection made with no view is applied when
        // onActivityCreated next runs.
        selectedTab = index;
        if (tabViews == null || !isAdded()) {
            return;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < pages.length; i++) {
            boolean selected = i == index;
            tabViews[i].setSelected(selected);
            // Only the selected page gets a visible hint.
            pages[i].setUserVisibleHint(selected);
            if (selected) {
                // A page is added on its first selection only; after that it is shown or hidden.
                if (!pages[i].isAdded()) {
                    transaction.add(R.id.main_tab_page_container, pages[i], pageTag(i));
                }
                transaction.show(pages[i]);
            } else if (pages[i].isAdded()) {
                transaction.hide(pages[i]);
            }
        }
        // Allowing state loss keeps a switch made after the host saved its state from throwing.
        transaction.commitAllowingStateLoss();
    }

    /**
     * True while the page has no view, so that a selection must wait for setSelectedTab.
     */
    public boolean shouldResetTab() {
        return tabViews == null;
    }

    public void setSelectedTab(int index) {
        showTab(index);
    }

    public void selectAttentionTab() {
        showTab(TAB_ATTENTION);
    }

    public Fragment getCurrentFragment() {
        // Returns null before the first view has been created.
        return pages == null ? null : pages[selectedTab];
    }

    /**
     * A tap on the bottom tab while home is shown reloads the page in view.
     */
    public void refreshCurrentFragment() {
        Fragment current = getCurrentFragment();
        // The attention page is reloaded only when it has a view. It is first scrolled back to the
        // top and then loaded.
        if (current instanceof ComicAttentionFragment && current.getView() != null) {
            ((ComicAttentionFragment) current).resetScrollPosition();
            ((ComicAttentionFragment) current).loadDataIfVisible();
        } else if (current instanceof RecommendManagerFragment) {
            ((RecommendManagerFragment) current).refreshCurrentFragment();
        }
    }

    public void updateAttentionNotice() {
        if (attentionDot != null) {
            // The dot shows while the unread manager counts more than zero subscribed comics.
            attentionDot.setVisibility(UnReadManager.getInstance().getSubscribeComicCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
