package com.cyvetec.comic.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.account.EditProfileActivity;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.business.ads.AdvertisementManager;
import com.cyvetec.comic.business.comic.ComicDetailManager;
import com.cyvetec.comic.business.game.GameManager;
import com.cyvetec.comic.business.guide.DataCategorySwitchGuideManager;
import com.cyvetec.comic.business.tracker.AppInstallTracker;
import com.cyvetec.comic.business.tracker.HomePageTracker;
import com.cyvetec.comic.business.tracker.KKAdvTracker;
import com.cyvetec.comic.business.tracker.KKBannerTracker;
import com.cyvetec.comic.business.tracker.TopicPageTracker;
import com.cyvetec.comic.business.unread.UnReadManager;
import com.cyvetec.comic.cache.DefaultCacheListener;
import com.cyvetec.comic.cache.KKCacheManager;
import com.cyvetec.comic.db.model.CacheTaskModel;
import com.cyvetec.comic.db.model.KKTrackMode;
import com.cyvetec.comic.distribution.DistributionManager;
import com.cyvetec.comic.hybrid.HybridResourceManager;
import com.cyvetec.comic.manager.CDNTrackManager;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.manager.DataCategoryManager;
import com.cyvetec.comic.manager.HomeNavigationManager;
import com.cyvetec.comic.manager.ImageQualityManager;
import com.cyvetec.comic.manager.KKConfigManager;
import com.cyvetec.comic.manager.PopADSManager;
import com.cyvetec.comic.manager.UpdateManager;
import com.cyvetec.comic.push.KKPushUtil;
import com.cyvetec.comic.service.AppInfoService;
import com.cyvetec.comic.service.LocalPushService;
import com.cyvetec.comic.service.PollingService;
import com.cyvetec.comic.storage.PreferencesStorageUtil;
import com.cyvetec.comic.ui.base.ActivityRecordMgr;
import com.cyvetec.comic.ui.base.GestureBaseActivity;
import com.cyvetec.comic.ui.fragment.BaseFragment;
import com.cyvetec.comic.ui.fragment.MainTabFeedFragment;
import com.cyvetec.comic.ui.fragment.MainTabFindFragment;
import com.cyvetec.comic.ui.fragment.MainTabCyvetecFragment;
import com.cyvetec.comic.ui.fragment.MainTabProfileFragment;
import com.cyvetec.comic.ui.fragment.RecommendByDayFragment;
import com.cyvetec.comic.ui.fragment.RecommendManagerFragment;
import com.cyvetec.comic.ui.view.CacheNetWorkDialog;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.NetWorkUtil;
import com.cyvetec.comic.util.ServiceUtils;
import com.cyvetec.comic.util.TopicTipsPrefManager;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.Utility;
import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.entity.ReadTopicModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.cyvetec.library.ui.CustomTabEntity;
import com.cyvetec.library.ui.OnTabSelectListener;
import com.cyvetec.library.ui.entity.TabEntity;
import com.cyvetec.library.ui.view.CommonTabLayout;
import com.microquation.linkedme.android.LinkedME;
import com.q.Qt;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen holding four bottom tabs: 0 home, 1 discover, 2 feed, 3 me, in the order of the
 * titles in initTabs. The tab position is the shared key for the fragments array, the fragment
 * tags, the tracked event names and the badge dots, so all of these must be changed together.
 */
public class MainActivity extends GestureBaseActivity implements ActivityRecordMgr.OnAppBehaviorListener {
    private static final String logTag = "KKMH " + MainActivity.class.getSimpleName();
    private static final String KEY_SAVE_TAB = "key_save_tab_tag";

    /**
     * Set in onCreate and cleared in onDestroy, so callers must handle null when no instance is
     * alive.
     */
    public static MainActivity instance = null;
    private CommonTabLayout tabLayout;
    private int currentTab;
    /**
     * -1 means no tab has gone through switchToTab yet, so there is no previous fragment to pause.
     */
    int selectedIndex = -1;

    private SparseArray<Fragment> fragments = new SparseArray<>();
    /**
     * 默认状态下禁止tab切换
     */
    private boolean tabSwitchEnabled = false;
    /**
     * 按两次返回键退出应用
     */
    private long lastBackPressTime = 0L;

    /**
     * tab切换时的事件监听器
     */
    private OnTabSelectListener tabSelectListener = new OnTabSelectListener() {
        @Override
        public void onTabSelect(int position) {
            // Tapping the tab already shown does nothing here; a re-tap arrives through
            // onTabReselect instead.
            if(position == selectedIndex) {
                return;
            }
            // Switching is disabled from onSaveInstanceState until onResume, so no fragment
            // transaction is committed after state has been saved.
            if(isTabSwitchEnabled()) {
                HomePageTracker.updateVisiblePage(position);
                MainActivity.this.switchToTab(position);
                trackTabEvent(position);//umeng数据统计
            }
        }

        @Override
        public void onTabReselect(int position) {
            // Tab 3 has no refresh branch, so re-tapping it does nothing.
            refreshTab(position);
        }
    };

    /**
     * 账号变化监听
     */
    private KKAccountManager.KKAccountChangeListener accountChangeListener = new KKAccountManager.KKAccountChangeListener() {
        @Override
        public void onAccountChanged(KKAccountManager.KKAccountAction action) {
            // Only a newly added account that may still change its nickname is sent to the profile
            // editor.
            if(KKAccountManager.KKAccountAction.ADD.equals(action)
                    && KKAccountManager.getInstance().canAlterNickname(MainActivity.this)) {
                Intent intent = new Intent(MainActivity.this, EditProfileActivity.class);
                startActivity(intent);
            }
        }
    };

    private UnReadManager.UnReadChangeListener unReadChangeListener = new UnReadManager.UnReadChangeListener() {
        @Override
        public void onUnReadChanged(UnReadManager.Type type) {
            refreshUnReadBadges();
        }
    };

    /**
     * While the smart cache waits for Wi-Fi, asks whether it may cache over mobile data.
     */
    private KKCacheManager.UIListener cacheListener = new DefaultCacheListener() {
        @Override
        public void onStatusChanged(int status, int progress, int total) {
            if (status == KKCacheManager.STATUS_WAIT_WIFI && !isFinishing()) {
                new CacheNetWorkDialog(MainActivity.this).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        HybridResourceManager.getInstance().sync();

        // Enabled before the tabs are built, so a selection reported during setup is not dropped
        // by the isTabSwitchEnabled check.
        setTabSwitchEnabled(true);

        // Must run before initTabs and restoreTabState so the fragments array is filled when the
        // first tab is selected.
        initFragments();
        initTabs();
        //在需要的时候重置Tab顺序为默认值，选中值为根据保存的fragment tag查找到的值
        restoreTabState(savedInstanceState);

        lastBackPressTime = 0;
        instance = this;
        UpdateManager.checkUpdate(this);
        // instance was assigned on the line before, so this passes this activity.
        PopADSManager.getInstance().onActivityCreated(MainActivity.instance);
        KKPushUtil.refreshPushSwitch(this);

        // The toast shows only when the device is online and CacheTaskModel.hasTask reports
        // nothing for the current time. Its text depends on low-traffic mode.
        if (NetWorkUtil.isNetworkConnected(this) && !CacheTaskModel.hasTask(System.currentTimeMillis())) {
            if (ImageQualityManager.getInstance().isLowTraffic()) {
                UIUtil.showToast(this, R.string.toast_auto_low_tranffic);
            } else {
                UIUtil.showToast(this, R.string.toast_use_mobile_network);
            }
            // the day's first smart cache task
            KKCacheManager.getInstance().startCache(0, 5);
        }

        PreferencesStorageUtil.resetStartState(this);
        ImageQualityManager.getInstance().init(this);

        //add account change listener
        KKAccountManager.getInstance().addAccountChangeListener(accountChangeListener);
        KKCacheManager.getInstance().addUIListener(cacheListener);
        //tracker
        HomePageTracker.trackStableStatus();
        HomePageTracker.trackProfileSet(this);
        HomePageTracker.trackProfileSetOnce(this);
        // The flag is read once, before markFirstLaunchDone, so trackAppStart and the block below
        // see the same value. On a first launch, tab 1 replaces the tab chosen by restoreTabState.
        boolean firstLaunch = PreferencesStorageUtil.isFirstLaunch(this);//先判断是否是第一次启动
        HomePageTracker.trackAppStart(this, firstLaunch);
        if (firstLaunch) {
            TopicPageTracker.markFindPageAutoLoad();
            tabLayout.setCurrentTab(1);
            PreferencesStorageUtil.markFirstLaunchDone(this);
            AppInstallTracker.trackAppInstall(this, PreferencesStorageUtil.getAppInstallFlag(this));
        }
        //init
        initBackgroundManagers();
        ActivityRecordMgr.getInstance().addOnAppBehaviorListener(this);

        // Runs after the tabs and listeners are set up, so a push or banner extra can switch tabs.
        // onNewIntent repeats the same handlers.
        handlePushSwitch(getIntent());
        handleBannerSwitch(getIntent());
        handleTopicIntent(getIntent());
        handleSchemeIntent(getIntent());

        LinkedME.a().a(true);

        UnReadManager.getInstance().addListener(unReadChangeListener);

        // The periods are in milliseconds: 3600000 is one hour and 86400000 is 24 hours. The
        // polling period comes from preferences.
        ServiceUtils.startRepeatingService(this, 3600000L, LocalPushService.class, "com.cyvetec.comic.LocalPushService");
        ServiceUtils.startRepeatingService(this, PreferencesStorageUtil.getPollingInterval(this), PollingService.class, "com.cyvetec.comic.common.PollingService");
        ServiceUtils.startRepeatingService(KKMHApp.getInstance(), 86400000L, AppInfoService.class, "com.cyvetec.comic.AppInfoService");

        DataCategorySwitchGuideManager.showSwitchGuide(findViewById(R.id.guide_data_category_main_layout), this);
        KKConfigManager.getInstance().fetchConfigs(this);
        CDNTrackManager.getInstance().initTrackService(this);
        KKAdvTracker.uploadPendingAdvTracks();
        GameManager.checkGameUpdates();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        DistributionManager.getInstance().setActivity(this);
        // Reverses the disable done in onSaveInstanceState.
        setTabSwitchEnabled(true);
        refreshUnReadBadges();

        Qt.setDeviceUniqID(Client.distinctId);
        Qt.start(KKMHApp.getInstance(), Client.getChannel(this));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Any back press before this intent is forgotten, so exiting again needs two presses.
        lastBackPressTime = 0;
        //支持从通知栏切换到首页tab
        handlePushSwitch(intent);
        handleBannerSwitch(intent);
        handleTopicIntent(intent);
        handleSchemeIntent(intent);
        LinkedME.a().a(true);
    }

    /**
     * 查找内存中已经缓存的fragments
     */
    private void initFragments() {
        // After recreation the manager can still hold old fragments. LOW-priority BaseFragments
        // are removed, and the removal is executed at once so the findFragmentByTag lookups below
        // see the result.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (!Utility.isEmpty(fragmentList)) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof BaseFragment && ((BaseFragment)fragment).getPriority() == BaseFragment.Priority.LOW) {
                    transaction.remove(fragment);
                }
            }
            transaction.commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        }

        // Reuses tab fragments that still exist under their tags, so a recreated activity does not
        // add duplicates. The array keys follow tab positions, not lookup order.
        MainTabCyvetecFragment cyvetecFragment = (MainTabCyvetecFragment) findOrCreateFragment(0);
        MainTabProfileFragment profileFragment = (MainTabProfileFragment) findOrCreateFragment(3);
        MainTabFeedFragment feedFragment = (MainTabFeedFragment) findOrCreateFragment(2);
        MainTabFindFragment findFragment = (MainTabFindFragment) findOrCreateFragment(1);

        fragments.put(0, cyvetecFragment);
        fragments.put(1, findFragment);
        fragments.put(2, feedFragment);
        fragments.put(3, profileFragment);
    }


    private void initTabs() {
        String[] titles = new String[]{UIUtil.getString(R.string.tabbar_home_title), UIUtil.getString(R.string.tabbar_discover_title), UIUtil.getString(R.string.tabbar_feed_title), UIUtil.getString(R.string.tabbar_me_title)};
        Drawable[] normalIcons = new Drawable[]{UIUtil.getDrawable(R.drawable.ic_tabbar_home_normal), UIUtil.getDrawable(R.drawable.ic_tabbar_discover_normal),
                UIUtil.getDrawable(R.drawable.ic_tabbar_feed_normal), UIUtil.getDrawable(R.drawable.ic_tabbar_me_normal)};
        Drawable[] pressIcons = new Drawable[]{UIUtil.getDrawable(R.drawable.ic_tabbar_home_pressed), UIUtil.getDrawable(R.drawable.ic_tabbar_discover_pressed),
                UIUtil.getDrawable(R.drawable.ic_tabbar_feed_pressed), UIUtil.getDrawable(R.drawable.ic_tabbar_me_pressed)};
        ArrayList<CustomTabEntity> tabEntityArrayList = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            tabEntityArrayList.add(new TabEntity(titles[i], pressIcons[i], normalIcons[i]));
        }
        // This local list shadows the field and is passed empty. The tab fragments live in the
        // field and are attached by switchToTab.
        ArrayList<Fragment> fragments = new ArrayList<>();

        tabLayout = (CommonTabLayout) findViewById(R.id.bottom_tab);
        tabLayout.setTabData(tabEntityArrayList, this, R.id.main_tab_container, fragments);
        tabLayout.setOnTabSelectListener(tabSelectListener);

        HomeNavigationManager.getInstance().attach(this);

        HomeNavigationManager.getInstance().attach(this, new Runnable() {
            @Override
            public void run() {
                HomeNavigationManager.getInstance().attach(MainActivity.this);
            }
        });
    }

    /**
     * Starts at tab 0. A saved tag is mapped back to a position, and an unknown or empty tag also
     * gives 0.
     */
    private void restoreTabState(Bundle savedInstanceState) {
        currentTab = 0;

        if(PreferencesStorageUtil.needsTabReset(this)) {
            PreferencesStorageUtil.resetTabState(this);
        }
        if(savedInstanceState != null) {//先恢复已记录的值
            Object object = savedInstanceState.get(KEY_SAVE_TAB);
            if(object != null) {
                currentTab = indexOfTabTag(String.valueOf(object));
            }
        }
        //选中选择的tab
        tabLayout.setCurrentTab(currentTab);
    }

    /**
     * Returns null once onDestroy has cleared the array.
     */
    public Fragment getCurrentFragment() {
        return fragments.get(currentTab);
    }

    @Override
    protected boolean handleGestureEvent(MotionEvent event) {
        return false;
    }

    /**
     * 刷新所有的显示 “未读提示”
     */
    public void refreshUnReadBadges() {
        // Listeners can fire while finishing or before initTabs has created the tab layout. Each
        // badge below updates only if its slot holds the expected fragment type.
        if (isFinishing()) {
            return;
        }
        if (tabLayout == null) {
            return;
        }
        //公告
        Fragment fragment = fragments.get(0);
        if (fragment instanceof MainTabCyvetecFragment) {
            if (UnReadManager.getInstance().getSubscribeComicCount() > 0) {
                tabLayout.showDot(0);
            } else {
                tabLayout.hideDot(0);
            }
            ((MainTabCyvetecFragment) fragment).updateAttentionNotice();
        }

        //消息
        fragment = fragments.get(3);
        if (fragment instanceof MainTabProfileFragment) {
            // The dot shows if any one of the notification, comment-reply or game counts is
            // positive.
            if(UnReadManager.getInstance().getNotiCount() > 0 || UnReadManager.getInstance().getCommentReplyCount() > 0
                    || UnReadManager.getInstance().getGameUnReadCount() > 0) {
                tabLayout.showDot(3);
            } else {
                tabLayout.hideDot(3);
            }
            ((MainTabProfileFragment) fragment).updateNewsCount();
        }

        //动态
        int feedCount = UnReadManager.getInstance().getSubscribeFeedCount();
        fragment = fragments.get(2);
        if (fragment instanceof MainTabFeedFragment) {
            if(feedCount > 0) {
                tabLayout.showDot(2);
            } else {
                tabLayout.hideDot(2);
            }
            ((MainTabFeedFragment) fragment).updateFeedNotice();
        }

    }

    private void setTabSwitchEnabled(boolean enabled) {
        this.tabSwitchEnabled = enabled;
    }

    public boolean isTabSwitchEnabled() {
        return tabSwitchEnabled;
    }

    /**
     * Positions outside 0..3 are not tracked.
     */
    private void trackTabEvent(int position) {
        switch (position) {
            case 0:
                MobclickAgent.onEvent(this, "Home");
                break;
            case 1:
                MobclickAgent.onEvent(this, "Find");
                break;
            case 2:
                MobclickAgent.onEvent(this, "Feed");
                break;
            case 3:
                MobclickAgent.onEvent(this, "My");
                break;
            default:
        }
    }

    public CommonTabLayout getTabLayout() {
        return tabLayout;
    }

    /**
     * hide() does not pause a fragment, so the previous tab is paused by hand. This is skipped on
     * the first call (selectedIndex -1).
     */
    private void switchToTab(int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (selectedIndex != -1) {
            getCurrentFragment().onPause();
        }
        selectedIndex = position;
        String tag = getFragmentTag(position);
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        // The first visit adds the fragment under its tag. Later visits find it by that tag and
        // only re-deliver visibility.
        if(fragment == null) {
            transaction.add(R.id.main_tab_container, fragments.get(position), tag);
        } else {
            resumeTabFragment(fragment);
        }
        // Shows the chosen tab and hides every other one, so exactly one tab fragment is visible.
        for (int i = 0; i < fragments.size(); i++) {
            int key = fragments.keyAt(i);
            Fragment f = fragments.valueAt(i);
            if (key == position) {
                transaction.show(f);
            } else {
                transaction.hide(f);
            }
        }
        // Set before commit so getCurrentFragment already points at the new tab.
        currentTab = position;
        transaction.commit();
    }

    /**
     * Returns null for positions outside 0..3.
     */
    private String getFragmentTag(int position) {

        String tag = null;

        switch (position) {
            case 0:
                tag = MainTabCyvetecFragment.class.getSimpleName();
                break;
            case 1:
                tag = MainTabFindFragment.class.getSimpleName();
                break;
            case 2:
                tag = MainTabFeedFragment.class.getSimpleName();
                break;
            case 3:
                tag = MainTabProfileFragment.class.getSimpleName();
                break;
            default:
        }

        return tag;
    }

    private Fragment findOrCreateFragment(int position) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(getFragmentTag(position));
        if(fragment ==null) {
            fragment = createFragment(position);
        }
        return fragment;

    }

    /**
     * Unknown positions fall back to the tab-0 fragment type.
     */
    private Fragment createFragment(int position) {
        Fragment fragment = null;

        switch (position) {
            case 0:
                fragment = MainTabCyvetecFragment.newInstance();
                break;
            case 1:
                fragment = MainTabFindFragment.newInstance();
                break;
            case 2:
                fragment = MainTabFeedFragment.newInstance();
                break;
            case 3:
                fragment = MainTabProfileFragment.newInstance();
                break;
            default:
                fragment = MainTabCyvetecFragment.newInstance();
        }
        return fragment;
    }

    /**
     * Inverse of getFragmentTag. A null, empty or unknown tag gives 0.
     */
    private int indexOfTabTag(String tag) {
        int index = 0;
        if(!TextUtils.isEmpty(tag) && !MainTabCyvetecFragment.class.getSimpleName().equals(tag)) {
            if(MainTabFindFragment.class.getSimpleName().equals(tag)) {
                index = 1;
            } else if(MainTabFeedFragment.class.getSimpleName().equals(tag)) {
                index = 2;
            } else if(MainTabProfileFragment.class.getSimpleName().equals(tag)) {
                index = 3;
            }
        }
        return index;
    }

    private boolean isFindFragment(Fragment fragment) {
        return (fragment instanceof MainTabFindFragment);
    }

    private void refreshTab(int position) {
        Fragment fragment = fragments.get(position);
        if(fragment instanceof MainTabCyvetecFragment) {
            ((MainTabCyvetecFragment) fragment).refreshCurrentFragment();
        } else if(fragment instanceof MainTabFindFragment) {
            ((MainTabFindFragment) fragment).refreshCurrentFragment();
        } else if (fragment instanceof MainTabFeedFragment) {
            ((MainTabFeedFragment) fragment).refreshCurrentFragment();
        }
    }

    /**
     * 处理推送
     */
    private void handlePushSwitch(Intent intent) {
        if(intent == null) {
            return;
        }
        // A missing extra reads as 0 and is ignored. Only the values 6 and 21 have an effect.
        final int switchFragment = intent.getIntExtra("key_push_switch_fragment", 0);
        if(switchFragment == 0) {
            return;
        }
        if (fragments != null && switchFragment == 6) {
            handleCyvetecPush();
        } else if(switchFragment == 21) {
            openPushMessagePage();
        }
    }

    private void handleCyvetecPush() {
        Fragment fragment = fragments.get(0);
        if(fragment instanceof MainTabCyvetecFragment) {
            // onNewIntent can arrive before onResume has re-enabled switching, so it is enabled
            // here first or the selection would be dropped.
            if(currentTab != 0) {
                setTabSwitchEnabled(true);
                tabLayout.setCurrentTab(0);
            }
            if(((MainTabCyvetecFragment) fragment).shouldResetTab()) {
                ((MainTabCyvetecFragment) fragment).setSelectedTab(0);
            } else {
                ((MainTabCyvetecFragment) fragment).selectAttentionTab();
            }
        }
    }

    private void openPushMessagePage() {
        WalletActivity.start(this, "PushMessagePage");
    }

    private void handleBannerSwitch(Intent intent) {
        if(intent == null) {
            return;
        }
        // A missing extra reads as -1 and is ignored. Value 2 opens the feed tab. Value 1 opens
        // discover, either its default tab or a category depending on the top-fragment extra.
        // Other values do nothing.
        final int bannerSwitchFragment = intent.getIntExtra("key_banner_switch_fragment", -1);
        if(fragments == null || bannerSwitchFragment == -1) {
            return;
        }
        if(bannerSwitchFragment == 2) {
            switchToFeedTab();
        } else if(bannerSwitchFragment == 1) {
            final int topFragment = intent.getIntExtra("key_banner_switch_top_fragment", -1);
            if(topFragment == 0) {
                this.switchToFindTab();
            } else if(topFragment == 1) {
                final int categoryTagId = intent.getIntExtra("key_banner_switch_category_tag_id", 0);
                final int actionType = intent.getIntExtra("key_switch_action_type", 0);
                // The category order defaults to 2 when the extra is absent.
                final int categoryOrderId = intent.getIntExtra("key_banner_switch_category_order_id", 2);
                switchToFindCategory(actionType, categoryTagId, categoryOrderId);
            }
        }
    }

    private void switchToFeedTab() {
        if(currentTab != 2) {
            Fragment fragment = fragments.get(2);
            if(fragment instanceof MainTabFeedFragment) {
                setTabSwitchEnabled(true);
                tabLayout.setCurrentTab(2);
            }
        }
    }

    private void switchToFindCategory(int actionType, int categoryTagId, int categoryOrderId) {
        final Fragment fragment = fragments.get(1);
        if(!(fragment instanceof MainTabFindFragment)) {
            return;
        }
        // action type 17 selects by order without switching the bottom tab
        if (actionType == 17) {
            if (((MainTabFindFragment) fragment).shouldResetTab()) {
                ((MainTabFindFragment) fragment).setSelectedTab(1);
            } else {
                ((MainTabFindFragment) fragment).selectCategoryOrder(categoryOrderId);
            }
            return;
        }
        if(currentTab != 1) {
            setTabSwitchEnabled(true);
            tabLayout.setCurrentTab(1);
        }
        if(((MainTabFindFragment) fragment).shouldResetTab()) {
            ((MainTabFindFragment) fragment).setSelectedTab(1);
        } else {
            ((MainTabFindFragment) fragment).selectCategoryTag(categoryTagId);
        }
    }

    private void switchToFindTab() {
        final Fragment fragment = fragments.get(1);
        if(fragment instanceof MainTabFindFragment) {
            if(currentTab != 1) {
                setTabSwitchEnabled(true);
                tabLayout.setCurrentTab(1);
            }
            if(((MainTabFindFragment) fragment).shouldResetTab()) {
                ((MainTabFindFragment) fragment).setSelectedTab(0);
            } else {
                ((MainTabFindFragment) fragment).selectDefaultTab();
            }
        }
    }

    /**
     * Called only for a tab fragment already in the manager. Discover is reset to sub-tab 0 and
     * resumed. For tab 0, visibility hints are set on the nested fragments two levels down.
     */
    private void resumeTabFragment(Fragment fragment) {
        if(isFindFragment(fragment)) {
            ((MainTabFindFragment) fragment).setSelectedTab(0);
            fragment.onResume();
        } else if(fragment instanceof MainTabCyvetecFragment) {
            Fragment current = ((MainTabCyvetecFragment) fragment).getCurrentFragment();
            if(current instanceof RecommendManagerFragment) {
                //手动给它设下
                current.setUserVisibleHint(true);
                Fragment realCurrent = ((RecommendManagerFragment) current).getCurrentFragment();
                if(realCurrent instanceof RecommendByDayFragment) {
                    realCurrent.setUserVisibleHint(true);
                    ((RecommendByDayFragment) realCurrent).onTabShown();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. For example, presses at 10000 and 11500 exit (gap
        // 1500). A second press at 12500 (gap 2500) only shows the toast again and restarts the
        // window.
        if(System.currentTimeMillis() - lastBackPressTime <= 2000) {
            lastBackPressTime = 0;
            super.onBackPressed();
        } else {
            lastBackPressTime = System.currentTimeMillis();
            UIUtil.showToast(this, R.string.toast_app_exit);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Disabled before saving so no tab commit happens afterwards. The tab is saved as its tag,
        // which restoreTabState maps back to a position.
        setTabSwitchEnabled(false);
        outState.putString(KEY_SAVE_TAB, getFragmentTag(currentTab));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The listeners and the static instance are cleared so the managers stop holding this
        // destroyed activity. resetSynced pairs with the sync() call in onCreate.
        DistributionManager.getInstance().clearActivity(this);
        KKTrackMode.cleanupAsync();
        TopicTipsPrefManager.clearAll();
        KKTrackAgent.getInstance().onDestroy();
        KKTrackAgent.getInstance().flush(this);
        PopADSManager.getInstance().onActivityDestroyed();
        PreferencesStorageUtil.saveLastExitTime(this, System.currentTimeMillis());
        if(fragments != null) {
            fragments.clear();
        }
        ActivityRecordMgr.getInstance().removeOnAppBehaviorListener(this);
        KKAccountManager.getInstance().removeAccountChangeListener(accountChangeListener);
        UnReadManager.getInstance().removeListener(unReadChangeListener);
        KKCacheManager.getInstance().removeUIListener(cacheListener);
        instance = null;
        HybridResourceManager.getInstance().resetSynced();

        super.onDestroy();
    }

    private void initBackgroundManagers() {
        AdvertisementManager.trackOpeningAdvertisements();
        ComicDetailManager.uploadReadRecords();
        KKBannerTracker.uploadPendingBannerTracks();
    }

    @Override
    public void handleAppVisibility(boolean isTop) {
        // Runs only when the app comes back from the background (isTop false).
        if (!isTop) {
            AdvertisementManager.checkBackgroundAdvertisement(this);
            KKConfigManager.getInstance().fetchConfigs(this);
        }
    }

    @Override
    public void onAppStopped() {
        AdvertisementManager.updateLastRequestTime();
    }

    /**
     * 处理桌面TopicShortCut传过来的topic_id
     */
    private void handleTopicIntent(Intent intent) {
        if (intent != null) {
            // -1, the default, means the extra is absent.
            long topicId = intent.getLongExtra("intent_key_topic_id", -1);
            LogUtil.debug("topicId " + topicId);
            if (topicId != -1) {
                // The shared ReadTopic model is tagged before the detail page opens, so that visit
                // is attributed to the home screen.
                ReadTopicModel model = (ReadTopicModel) KKTrackAgent.getInstance().getModel(EventType.ReadTopic);
                model.TriggerPage = "HomeScreen";
                model.GenderType = DataCategoryManager.getInstance().getCategoryName();
                CommonUtil.openTopicDetailFromShortcut(MainActivity.this, topicId);
            }
        }
    }

    private void handleSchemeIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // The topic and comic extras are checked independently, so one intent can open both pages.
        if (intent.hasExtra("intent_scheme_key_topic_id")) {
            long topicId = intent.getLongExtra("intent_scheme_key_topic_id", -1);
            if (topicId != -1) {
                CommonUtil.openTopicDetail(this, topicId);
            }
        }
        if (intent.hasExtra("intent_scheme_key_comic_id")) {
            long comicId = intent.getLongExtra("intent_scheme_key_comic_id", -1);
            if (comicId != -1) {
                CommonUtil.openComicDetail(this, comicId, "");
            }
        }
    }
}
