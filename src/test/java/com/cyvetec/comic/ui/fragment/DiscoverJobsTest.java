package com.cyvetec.comic.ui.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.TestServer;
import com.cyvetec.comic.manager.DataCategoryManager;
import com.cyvetec.comic.ui.MainActivity;
import com.cyvetec.comic.ui.TopicDetailActivity;
import com.cyvetec.comic.ui.TopicStylesActivity;
import com.cyvetec.comic.ui.WebViewActivity;
import com.cyvetec.comic.ui.view.BannerImageView;
import com.cyvetec.library.ui.view.CommonTabLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.cyvetec.comic.ui.fragment.HomeJobsTest.openMain;
import static com.cyvetec.comic.ui.fragment.HomeJobsTest.row;
import static com.cyvetec.comic.ui.fragment.HomeJobsTest.rows;
import static com.cyvetec.comic.ui.TopicJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Discover tab jobs: category tabs and their topic lists with the edition switch (job 9), the banners and
 * topic list of the discover page (job 10), and the topic list pages (job 11), run from MainActivity against
 * the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverJobsTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    static MainTabFindFragment openDiscover(MainActivity activity) {
        CommonTabLayout tabs = (CommonTabLayout) activity.findViewById(R.id.bottom_tab);
        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (MainTabFindFragment) activity.getCurrentFragment();
    }

    /** The titles of the topic rows that a list shows (the first text of each row). */
    static String titles(RecyclerView list, int from) {
        StringBuilder titles = new StringBuilder();
        for (int i = from; i < rows(list); i++) {
            TextView title = (TextView) row(list, i).findViewById(R.id.event_title);
            titles.append(titles.length() > 0 ? "," : "").append(title == null ? "?" : title.getText());
        }
        return titles.toString();
    }

    @Test
    public void categoryTabsListTheirTopics() throws Exception {
        FindCategoryManagerFragment.page = 1;
        MainActivity activity = openMain();
        MainTabFindFragment discover = openDiscover(activity);
        discover.getView().findViewById(R.id.tab_second).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ViewPager pager = (ViewPager) discover.getView().findViewById(R.id.search_viewpager);
        await("the category tabs", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        assertEquals("Romance", pager.getAdapter().getPageTitle(0));

        // the first tab lists its category's topics: a header row (title and sort order), then the female
        // edition's Romance topics
        await("the first tab's topics", () -> listOf(pager) != null && "Spring Letters".equals(titles(listOf(pager), 1)));

        // the male edition: the tabs reload, and Fantasy lists the male topics alone
        discover.getView().findViewById(R.id.data_category_switch).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_selector_male).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DataCategoryManager.CATEGORY_MALE, DataCategoryManager.getInstance().getCategory(activity));
        pager.setCurrentItem(3);
        await("the male Fantasy topics", () -> listOf(pager) != null && rows(listOf(pager)) == 3);
        assertEquals("Iron Road,Star Well", titles(listOf(pager), 1));

        // the sort order "new" lists the newest topic first
        row(listOf(pager), 0).findViewById(R.id.category_order_new).performClick();
        await("the newest first", () -> "Star Well,Iron Road".equals(titles(listOf(pager), 1)));
    }

    /** The list of the category tab that the pager shows. */
    static RecyclerView listOf(ViewPager pager) {
        Object page = pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        View view = ((FindCategoryFragment) page).getView();
        return view == null ? null : (RecyclerView) view.findViewById(R.id.recyclerView);
    }

    @Test
    public void discoverPageShowsBannersAndTopicsAndABannerOpensItsPage() throws Exception {
        MainActivity activity = openMain();
        MainTabFindFragment discover = openDiscover(activity);
        final RecyclerView list = (RecyclerView) discover.getView().findViewById(R.id.find_recycler_view);
        // the banner header, the title row of the topics, then the female edition's topics
        await("the discover page", () -> rows(list) == 4);
        assertEquals("Spring Letters,Office Cats", titles(list, 2));
        ViewPager banners = (ViewPager) row(list, 0).findViewById(R.id.banner_viewpager);
        // two banners and their two wrap-around copies; the first real one is in view
        assertEquals(4, banners.getAdapter().getCount());
        assertEquals(1, banners.getCurrentItem());

        // a tap on the topic banner opens its topic, one on the web banner its page
        bannerOf(banners, 2).performClick();
        Intent topic = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(1L, topic.getLongExtra("topic_id", 0));
        bannerOf(banners, 1).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("webview_url").endsWith("/webapp/total_list_new.html"));
    }

    @Test
    public void discoverPageRefreshShowsTheBannersItLoadedAgain() throws Exception {
        MainActivity activity = openMain();
        MainTabFindFragment discover = openDiscover(activity);
        final RecyclerView list = (RecyclerView) discover.getView().findViewById(R.id.find_recycler_view);
        await("the discover page", () -> rows(list) == 4);
        final String first = shownBannerRequest(list);
        assertNotNull(first);

        // a re-tap of the tab loads the page again; each answer's banners carry their own request id
        ((CommonTabLayout) activity.findViewById(R.id.bottom_tab)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        await("the banners loaded again", () -> shownBannerRequest(list) != null && !first.equals(shownBannerRequest(list)));
    }

    /** The request id of the banner that the banner pager shows. */
    static String shownBannerRequest(RecyclerView list) {
        ViewPager banners = (ViewPager) row(list, 0).findViewById(R.id.banner_viewpager);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < banners.getChildCount(); i++) {
            BannerImageView image = (BannerImageView) banners.getChildAt(i).findViewById(R.id.banner_img);
            if (image.getAction() != null) {
                return image.getAction().getRequestId();
            }
        }
        return null;
    }

    /** The page of the banner pager that shows a banner of the action type. */
    static View bannerOf(ViewPager banners, int actionType) {
        for (int page = 1; page <= 2; page++) {
            banners.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < banners.getChildCount(); i++) {
                BannerImageView image = (BannerImageView) banners.getChildAt(i).findViewById(R.id.banner_img);
                if (image.getAction().getActionType() == actionType) {
                    return banners.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no banner of action " + actionType);
    }

    @Test
    public void topicListPageOpensFromDiscoverAndListsTheNewestTopics() throws Exception {
        MainActivity activity = openMain();
        final RecyclerView find = (RecyclerView) openDiscover(activity).getView().findViewById(R.id.find_recycler_view);
        await("the discover page", () -> rows(find) == 4);
        row(find, 1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicStylesActivity.class.getName(), intent.getComponent().getClassName());

        TopicStylesActivity page = Robolectric.buildActivity(TopicStylesActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.recyclerView);
        // a cover header row, then every topic, newest first
        await("the topic list", () -> rows(list) == 5);
        StringBuilder titles = new StringBuilder();
        for (int i = 1; i < 5; i++) {
            titles.append(i > 1 ? "," : "").append(((TextView) row(list, i).findViewById(R.id.topic_title)).getText());
        }
        assertEquals("Star Well,Office Cats,Iron Road,Spring Letters", titles.toString());

        // a row opens its topic
        row(list, 1).performClick();
        Intent topic = shadowOf(page).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
    }
}
