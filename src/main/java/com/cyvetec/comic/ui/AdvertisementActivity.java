/*
 * Shows the first ad of an AdvertisementResponse full screen with a three-second skip countdown.
 * The page is left in one of two ways: on the awake path (over a running app) it simply finishes,
 * and on the cold-start path it opens the guide or main screen. The picture loads through Picasso,
 * and a successful load sets imageLoaded, reports exposure and lets image clicks run the ad
 * action. WorkHandler drives the countdown through message 0, which navigateToMain clears.
 */
package com.cyvetec.comic.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.business.ads.AdvertisementManager;
import com.cyvetec.comic.business.deeplink.SchemeManager;
import com.cyvetec.comic.business.shortcut.ShortCutManager;
import com.cyvetec.comic.business.tracker.KKAdvTracker;
import com.cyvetec.comic.business.tracker.StartupPageTracker;
import com.cyvetec.comic.manager.ImageQualityManager;
import com.cyvetec.comic.rest.model.API.AdvertisementResponse;
import com.cyvetec.comic.rest.model.Advertisement;
import com.cyvetec.comic.storage.PreferencesStorageUtil;
import com.cyvetec.comic.ui.base.GestureBaseActivity;
import com.cyvetec.comic.ui.view.BannerImageView;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.Utility;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.List;

public class AdvertisementActivity extends GestureBaseActivity implements View.OnClickListener {
    /**
     * Seconds left on the skip button; each tick shows it, then decrements it, and the page is
     * left once it drops below zero.
     */
    private int countDown = 3;
    private TextView skipButton;
    private BannerImageView bannerImage;
    /**
     * True when opened by start(Context, ...), where leaving simply finishes; false on the
     * cold-start path, where leaving starts the next screen.
     */
    boolean fromAwake;
    private AdvertisementResponse advertisementResponse;

    private WorkHandler workHandler;
    /**
     * Set only when the banner image loads; until then any click leaves the page instead of
     * running the ad action.
     */
    boolean imageLoaded;

    /**
     * Opens the ad over an already running app; with no response extra, onCreate just finishes.
     */
    public static void start(Context ctx, AdvertisementResponse res) {
        Intent intent = new Intent(ctx, AdvertisementActivity.class);
        intent.putExtra("_EXTRA_FROME_AWAKE_ADVERTISEMENT_", true);
        intent.putExtra("_EXTR_ADVERTISEMENT_RESPONSE_DATA_", res);
        ctx.startActivity(intent);
    }

    /**
     * Cold start from the splash, once the ad picture (height x width) has loaded. The splash's
     * next intent is carried along, so the shortcut and link extras reach MainActivity afterwards.
     */
    public static void start(Activity activity, double height, double width, Intent nextIntent, AdvertisementResponse res) {
        Intent intent = new Intent(activity, AdvertisementActivity.class);
        if (nextIntent != null) {
            // Copies the splash intent's data and extras so navigateToMain can later pass the
            // shortcut topic id and scheme data on to the next screen.
            intent.setData(nextIntent.getData());
            intent.putExtras(nextIntent);
        }
        // Written after the copied extras, so this flag overrides any value the next intent
        // carried.
        intent.putExtra("_EXTRA_FROME_AWAKE_ADVERTISEMENT_", false);
        intent.putExtra("_EXTR_ADVERTISEMENT_RESPONSE_DATA_", res);
        activity.startActivity(intent);
        // Lets LaunchActivity know the ad screen has been started.
        if (activity instanceof LaunchActivity) {
            ((LaunchActivity) activity).onAdvertisementShown();
        }
    }

    /**
     * 跳转至mainActivity
     *
     * @param shouldFinish 是否需要关闭自身
     */
    private void navigateToMain(boolean shouldFinish) {
        // Stops pending countdown ticks so a later tick cannot start the next screen a second
        // time.
        if (workHandler != null) {
            workHandler.removeMessages(0);
        }
        // The first launch shows the guide pages, which lead to MainActivity.
        Intent mainIntent = new Intent(this, PreferencesStorageUtil.isFirstLaunch(this) ? GuideActivity.class : MainActivity.class);
        ShortCutManager.getInstance().copyTopicIdExtra(mainIntent, getIntent());
        SchemeManager.getInstance().applySchemeData(mainIntent, getIntent());
        startActivity(mainIntent);
        // Image clicks pass false here because they finish this screen themselves after running
        // the ad action.
        if (shouldFinish) finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without an intent the awake flag cannot be read, so the cold-start route to the next
        // screen is taken.
        if (intent == null) {
            navigateToMain(true);
            return;
        }
        fromAwake = intent.getBooleanExtra("_EXTRA_FROME_AWAKE_ADVERTISEMENT_", false);

        Serializable responseSer = intent.getSerializableExtra("_EXTR_ADVERTISEMENT_RESPONSE_DATA_");
        if (responseSer instanceof AdvertisementResponse) {
            advertisementResponse = (AdvertisementResponse) responseSer;
        }

        // A missing or mistyped response extra leaves at once, before any layout is set: the awake
        // path finishes, the cold-start path goes on to the next screen.
        if (advertisementResponse == null) {
            if (fromAwake) {
                finish();
            } else {
                navigateToMain(true);
            }
            return;
        }

        setContentView(R.layout.activity_advertisement);

        Utility.setFullScreen(this);

        skipButton = (TextView) findViewById(R.id.skip_button);
        skipButton.setOnClickListener(this);

        bannerImage = (BannerImageView) findViewById(R.id.advertisement_image);
        bannerImage.setOnClickListener(this);

        // The image load and the countdown run side by side, so the countdown still ends the page
        // after three seconds if the picture never arrives.
        loadAdvertImage();

        workHandler = new WorkHandler();
        // The first tick is sent without delay so the button shows 3 at once; later ticks are one
        // second apart.
        workHandler.sendMessage(workHandler.obtainMessage(0));
    }

    @SuppressWarnings("ConstantConditions")
    private void loadAdvertImage() {
        final List<Advertisement> advers = advertisementResponse.getAdvers();
        // A missing list, first item or picture URL returns without loading, leaving imageLoaded
        // false so clicks just leave the page.
        if (Utility.isEmpty(advers)) return;
        final int screenWidth = Utility.getScreenWidth(this);
        final Advertisement advertisement = Utility.getOrNull(advers, 0);
        if (advertisement == null) return;
        final String url = ImageQualityManager.getInstance().getImageUrl(ImageQualityManager.FROM.COMIC_ITEM, advertisement
                .getPic());
        if (TextUtils.isEmpty(url)) return;
        // Taken before the request so the success callback can report how long the picture took to
        // load.
        final long elapsedRealtime = SystemClock.elapsedRealtime();
        // A target height of 0 lets Picasso scale the picture to the screen width while keeping
        // its aspect ratio.
        Picasso.with(this).load(url).priority(Picasso.Priority.HIGH).resize(screenWidth, 0).into(bannerImage, new Callback() {
            @Override
            public void onSuccess() {
                //成功获取到闪屏图片,记录加载成功
                AdvertisementManager.reportReadAds(true);
                //成功获取到闪屏图片,记录加载耗时
                AdvertisementManager.reportAdsPicReadDuration(elapsedRealtime);
                //自发广告上报
                reportSelfAdvExposure();
                //修改加载标记
                imageLoaded = true;
                //打点上报
                StartupPageTracker.trackReadAds(AdvertisementActivity.this, "StartupPage", advertisement, 0, 0, 0, null);
                //广告展现次数+1
                if (fromAwake) {
                    // The daily show count is raised only for ads shown over a running app, not on
                    // cold start.
                    AdvertisementManager.incrementTodayShowTimes();
                }
            }

            @Override
            public void onError() {
                //加载图片失败,记录加载失败
                AdvertisementManager.reportReadAds(false);
            }
        });
    }

    /**
     * 曝光上报自发广告
     */
    final void reportSelfAdvExposure() {
        // Only self-served ads are recorded, with the current time and the first ad's id; the
        // opening-ads tracking call runs even when that first ad is null.
        if (advertisementResponse != null && advertisementResponse.isSelfAdv()) {
            Advertisement advertisement = Utility.getOrNull(advertisementResponse.getAdvers(), 0);
            if (advertisement != null) {
                AdvertisementManager.recordShowAdvertisement(System.currentTimeMillis(), advertisement.getId(),
                        fromAwake, true);
            }
            AdvertisementManager.trackOpeningAdvertisements();
        }
    }

    /**
     * 自发广告点击事件上报
     */
    private void reportSelfAdvClick() {
        if (advertisementResponse != null && advertisementResponse.isSelfAdv()) {
            Advertisement advertisement = Utility.getOrNull(advertisementResponse.getAdvers(), 0);
            if (advertisement != null) {
                AdvertisementManager.recordClickAdvertisement(System.currentTimeMillis(), advertisement.getId(), fromAwake,
                        true);
            }
            AdvertisementManager.trackOpeningAdvertisements();
        }
    }

    /**
     * Sends the click event only when isZXAdv is true.
     */
    private void reportZXAdvClick() {
        if (advertisementResponse != null && advertisementResponse.isZXAdv()) {
            KKAdvTracker.trackAdvertisement(advertisementResponse, "zhixing_advs_click");

        }
    }

    @Override
    public void onClick(final View v) {
        // Disabling the clicked view blocks repeated taps while this screen is leaving.
        v.setEnabled(false);
        //图片未加载成功时，点击直接离开广告页
        if (!imageLoaded) {
            if (fromAwake) {
                finish();
            } else {
                navigateToMain(true);
            }
            return;
        }
        switch (v.getId()) {
            case R.id.skip_button:
                if (fromAwake) {
                    finish();
                } else {
                    navigateToMain(true);
                }
                break;
            case R.id.advertisement_image:
                Advertisement advertisement = Utility.getOrNull(advertisementResponse.getAdvers(), 0);
                // Action type 13 is ignored: nothing is reported, the image stays disabled, and
                // the page stays until the countdown or the skip button ends it.
                if (advertisement == null || advertisement.getActionType() == 13) {
                    return;
                }
                //自发广告和智行广告点击上报
                reportSelfAdvClick();
                reportZXAdvClick();
                //动作类型不是8或9时先离开启动页
                if (advertisement.getActionType() != 8 && advertisement.getActionType() != 9) {
                    if (fromAwake) {
                        this.finish();
                    } else {
                        navigateToMain(false);
                    }
                }
                //点击打点上报
                StartupPageTracker.trackStartupPage(this, "StartupPage", advertisement);
                //交由BannerImageView执行广告动作
                bannerImage.setAction(advertisement);
                bannerImage.setFrom("StartupPage");
                bannerImage.handleClick(null);
                // This screen finishes here whichever branch ran above.
                this.finish();
                break;
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Back is ignored, so the page is left only through skip, an image click or the countdown.
        return;
    }

    private void updateCountDown() {
        // Ticks that arrive once the activity is gone are dropped.
        if (Utility.isActivityGone(this)) return;
        if (workHandler == null) return;

        if (countDown > 0) {
            String cd = UIUtil.getString(R.string.skip_count_down, countDown);
            SpannableString spannableString = new SpannableString(cd);
            // Bolds only the first character of the formatted skip text.
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            skipButton.setText(spannableString);
        }

        // Trace from 3: ticks at 0 s, 1 s and 2 s show 3, 2 and 1; the tick at 3 s finds 0, shows
        // nothing, drops to -1 and leaves the page.
        countDown--;

        if (countDown < 0) {
            if (fromAwake) {
                finish();
            } else {
                navigateToMain(true);
            }
        } else {
            Message message = workHandler.obtainMessage(0);
            workHandler.sendMessageDelayed(message, 1000);
        }
    }

    /**
     * Created in onCreate with the no-argument Handler constructor, so it runs on the main
     * thread's looper and may touch views; message 0 is the only one handled.
     */
    private class WorkHandler extends Handler {

        public WorkHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    updateCountDown();
                    break;
            }
        }
    }

}
