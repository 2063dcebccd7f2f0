/*
 * Opens a web page hosted by a HybridWebFragment and can report a tracking event for it. Each
 * static launch helper fills a HybridParam with some of title, URL, load mode, progress flag and
 * fallback URL, then passes it to launch. launch packs the params and any tracking values into
 * intent extras. onCreate reads them back and gives the params to the fragment declared in the
 * layout. While in use, the activity registers itself with DistributionManager, and back presses
 * go to the fragment first.
 */
package com.cyvetec.comic.hybrid;

import android.app.FragmentManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyvetec.comic.R;
import com.cyvetec.comic.business.tracker.FeedPageTracker;
import com.cyvetec.comic.distribution.DistributionManager;
import com.cyvetec.comic.ui.base.StatBaseActivtiy;

public class CommonHybridActivity extends StatBaseActivtiy {

    /**
     * Extra keys shared by launch and onCreate; both sides must use the same strings or the
     * fragment receives null params.
     */
    private static final String EXTRA_LOAD_PARAMS = "_EXTRA_LOAD_PARAMS_";
    private static final String EXTRA_TRACK_VALUES = "_EXTRA_TRACK_VALUES_";
    private HybridWebFragment fragment;
    /**
     * Tracking data taken from the launching intent; it is null unless launchTracked supplied
     * some.
     */
    private ContentValues trackValues;

    /**
     * Does nothing when context or params is null. FLAG_ACTIVITY_NEW_TASK lets callers pass a
     * non-activity context, such as the application.
     */
    private static void launch(Context context, HybridWebFragment.HybridParam params, ContentValues trackValues) {
        if (context == null || params == null) {
            return;
        }
        Intent intent = new Intent(context, CommonHybridActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_LOAD_PARAMS, params);
        if (trackValues != null) {
            intent.putExtra(EXTRA_TRACK_VALUES, trackValues);
        }
        context.startActivity(intent);
    }

    private static void launchPage(Context context, String url, String loadMode) {
        HybridWebFragment.HybridParam params = new HybridWebFragment.HybridParam();
        params.url = url;
        params.loadMode = loadMode;
        launch(context, params, null);
    }

    public static void launchTracked(Context context, String url, ContentValues trackValues) {
        HybridWebFragment.HybridParam params = new HybridWebFragment.HybridParam();
        params.url = url;
        launch(context, params, trackValues);
    }

    /**
     * Passes an empty load mode, whereas launchTracked leaves loadMode at its default.
     */
    public static void launchUrl(Context context, String url) {
        launchPage(context, url, "");
    }

    public static void launchWithOptions(Context context, String title, String url, String loadMode, boolean showProgressBar) {
        HybridWebFragment.HybridParam params = new HybridWebFragment.HybridParam();
        params.title = title;
        params.url = url;
        params.loadMode = loadMode;
        params.showProgress = showProgressBar;
        launch(context, params, null);
    }

    public static void launchHybrid(Context context, String title, String url, String fallbackUrl) {
        HybridWebFragment.HybridParam params = new HybridWebFragment.HybridParam();
        params.title = title;
        params.url = url;
        // The mode is fixed to "hybrid", and this is the only launcher that sets fallbackUrl.
        params.loadMode = "hybrid";
        params.fallbackUrl = fallbackUrl;
        launch(context, params, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hybrid);

        FragmentManager fm = getFragmentManager();
        // The fragment is inflated from the layout, so this lookup must come after setContentView.
        fragment = (HybridWebFragment) fm.findFragmentById(R.id.fragment);

        Intent intent = getIntent();
        if (intent != null) {
            // If the intent carries no params, null is handed to the fragment.
            HybridWebFragment.HybridParam hybridParam = intent.getParcelableExtra(EXTRA_LOAD_PARAMS);
            trackValues = intent.getParcelableExtra(EXTRA_TRACK_VALUES);
            fragment.setHybridParam(hybridParam);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume so DistributionManager holds the instance in use; onDestroy
        // removes it again.
        DistributionManager.getInstance().setActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DistributionManager.getInstance().clearActivity(this);
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance; default back handling runs only when there is no
        // fragment or goBack returns false.
        if (fragment == null || !fragment.goBack()) {
            super.onBackPressed();
        }
    }

    public void trackLinkRead() {// 上报进入特定链接页面的曝光量
        // Reports only when tracking values were passed and their unique track name equals the
        // related-link marker; any other tracking name is ignored here.
        if (trackValues != null && trackValues.size() > 0 && "RELATED_LINK_READ_ADS_ON_START".equals(trackValues.getAsString("_EXTRA_UNIQUE_TRACK_NAME_"))) {
            FeedPageTracker.trackRelatedLinkRead(trackValues.getAsString("_TRACK_TRIGGER_PAGE_"), trackValues.getAsInteger("USE_TARGET"),
                    trackValues.getAsString("LINK_NAME"));
        }
    }
}
