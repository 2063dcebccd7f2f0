/*
 * Splash screen that builds the intent for MainActivity, copying the shortcut topic id and
 * deep-link scheme data from the launching intent. It posts message 1 to a LocalHandler after a
 * timeout: the ad alive time when online, or 1200 ms offline. When that message arrives,
 * launchMain starts the next screen unless an opening ad has taken over, then finishes. When
 * online, an opening ad is requested with the launch count, the next intent and the handler. The
 * launch count is incremented on each onCreate, and the launch background is applied and then
 * fetched.
 */
package com.cyvetec.comic.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvetec.comic.R;
import com.cyvetec.comic.business.ads.AdvertisementManager;
import com.cyvetec.comic.business.deeplink.SchemeManager;
import com.cyvetec.comic.business.shortcut.ShortCutManager;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.manager.ImageQualityManager;
import com.cyvetec.comic.manager.LaunchBGDispatchManager;
import com.cyvetec.comic.storage.PreferencesStorageUtil;
import com.cyvetec.comic.ui.base.StatBaseActivtiy;
import com.cyvetec.comic.util.NetWorkUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.Utility;
import com.microquation.linkedme.android.LinkedME;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class LaunchActivity extends StatBaseActivtiy {

    private Intent nextIntent;
    private boolean networkAvailable;
    @BindView(R.id.splash_layout) LinearLayout mLayout;
    @BindView(R.id.logo) ImageView mLogo;
    private LocalHandler handler;
    private boolean advertisementShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LinkedME.a().a(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);
        Utility.setFullScreen(this);
        ImageQualityManager.getInstance().init(this);
        MobclickAgent.openActivityDurationTrack(false);
        PreferencesStorageUtil.saveLaunchTime(this, System.currentTimeMillis());
        networkAvailable = NetWorkUtil.isNetworkAvailable(this);
        if (!networkAvailable){
            UIUtil.showToast(this, R.string.error_network);
        }
        prepareNextIntent();
        Client.fetchRemoteConfig();
        final long timeout = networkAvailable ? AdvertisementManager.getAdsAliveTime() : 1200L;  // 无网时也短暂停留
        handler = new LocalHandler(this);
        // Scheduled whatever the ad request does, so launchMain still runs after the timeout if no
        // ad is shown.
        handler.sendMessageDelayed(Message.obtain(handler, 1), timeout);
        // The count is read before the request and stored plus one afterwards: a stored 4 requests
        // with 4 and saves 5. It is incremented even when offline.
        int launchCount = AdvertisementManager.getLaunchCount();
        if (networkAvailable) {
            AdvertisementManager.requestOpeningAdvertisement(this, launchCount, nextIntent, handler);
        }
        AdvertisementManager.setLaunchCount(++launchCount);
        LaunchBGDispatchManager.getInstance().applyBackground(this);
        LaunchBGDispatchManager.getInstance().fetchLaunchBG(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LinkedME.a().a(false);
        // Only updates getIntent(). nextIntent was built in onCreate and is not rebuilt from the
        // new intent.
        setIntent(intent);
    }

    private void prepareNextIntent() {
        nextIntent = new Intent(this, MainActivity.class);
        ShortCutManager.getInstance().copyTopicIdExtra(nextIntent, getIntent());
        SchemeManager.getInstance().applySchemeData(nextIntent, getIntent());
    }


    private void launchMain() {
        // The opening ad, once shown, opens MainActivity itself; the first launch shows the guide
        // pages, which lead to MainActivity.
        if (!advertisementShown) {
            // Only the target class changes, so the guide receives the same extras and later
            // passes them on to MainActivity.
            if (PreferencesStorageUtil.isFirstLaunch(this)) {
                nextIntent.setClass(this, GuideActivity.class);
            }
            startActivity(nextIntent);
        }
        // Finishes on both branches, so the splash leaves the back stack even when the ad path
        // owns navigation.
        finish();
    }

    /**
     * AdvertisementActivity took over the way to the home screen.
     */
    final void onAdvertisementShown() {
        // This must happen before the timeout message is handled; otherwise launchMain will
        // already have started the next screen.
        advertisementShown = true;
    }

    @Override
    public void onBackPressed() {
        // 启动页屏蔽返回键
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown on the splash.
        return false;
    }

    static class LocalHandler extends Handler {
        /**
         * A weak reference keeps the pending delayed message from holding a finished activity, so
         * get() may return null.
         */
        WeakReference<LaunchActivity> activityRef;

        LocalHandler(LaunchActivity activity) {
            this.activityRef = new WeakReference<LaunchActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LaunchActivity activity = activityRef.get();
            switch (msg.what) {
                case 1:
                    // launchMain runs only if Utility.isActivityGone does not report the activity
                    // gone.
                    if (!Utility.isActivityGone(activity)) {
                        activity.launchMain();
                    }
                    break;
            }
        }
    }

    public LinearLayout getLayout() {
        return this.mLayout;
    }
}
