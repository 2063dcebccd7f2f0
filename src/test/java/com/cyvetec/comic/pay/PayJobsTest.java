package com.cyvetec.comic.pay;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.TestServer;
import com.cyvetec.comic.account.LoginActivity;
import com.cyvetec.comic.account.manager.WalletManager;
import com.cyvetec.comic.business.tracker.bean.CDNTrackModel;
import com.cyvetec.comic.manager.CDNTrackManager;
import com.cyvetec.comic.pay.ui.RechargeCenterActivity;
import com.cyvetec.comic.pay.ui.view.ComicPayLayer;
import com.cyvetec.comic.pay.ui.view.GrabKKCoinLayer;
import com.cyvetec.comic.pay.ui.view.RechargeFailedDialog;
import com.cyvetec.comic.rest.PayRestClient;
import com.cyvetec.comic.rest.model.API.AutoPayTopicsResponse;
import com.cyvetec.comic.rest.model.API.WalletResponse;
import com.cyvetec.comic.ui.AutoPayManagerActivity;
import com.cyvetec.comic.ui.ComicDetailActivity;
import com.cyvetec.comic.ui.PayedTopicsActivity;
import com.cyvetec.comic.ui.TopicJobsTest;
import com.cyvetec.comic.ui.WalletActivity;
import com.cyvetec.stubserver.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 17 to 22: pay for a chapter, grab free coins, the wallet, recharge, auto-pay topics and purchased topics,
 * each from the screen the app opens for it, against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
    /** A priced chapter of the seed (30 coins, topic 1), and the coins that the seed's grab activity gives. */
    private static final long COMIC = 103;
    private static final long TOPIC = 1;
    private static final int GRAB_COINS = 30;

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    /**
     * A new process for each test: the app's pay singletons keep the Application they were made with, and
     * Robolectric makes a new one for each test. Each one also installs the crash handler again, which then hands
     * crashes on to itself; the host's handler prints them instead.
     */
    @Before
    public void newProcess() throws Exception {
        for (Class<?> type : new Class<?>[]{RechargeManager.class, WalletManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }

    /** Idles the main looper until the condition holds, for at most 20 s. */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    static long serverBalance() throws Exception {
        return TopicJobsTest.<WalletResponse>call(answer -> PayRestClient.getInstance().getWalletInfo(answer)).getWallet().getNios_balance();
    }

    /** The next intent that the app started and that matches, waiting for it. */
    static Intent nextStarted(final Predicate<Intent> matches) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor("a started activity", () -> {
            for (Intent i = shadowOf(KKMHApp.getInstance()).getNextStartedActivity(); i != null && found[0] == null;
                    i = shadowOf(KKMHApp.getInstance()).getNextStartedActivity()) {
                found[0] = matches.test(i) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The activity that the app started, created as the host does and put on top of the host's task list. */
    static <T extends Activity> ActivityController<T> startedController(final Class<T> type) throws Exception {
        Intent intent = nextStarted(i -> i.getComponent() != null && type.getName().equals(i.getComponent().getClassName()));
        // the host's task list, which Robolectric keeps empty
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = intent.getComponent();
        shadowOf((ActivityManager) KKMHApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        return Robolectric.buildActivity(type, intent).setup();
    }

    static <T extends Activity> T startedActivity(Class<T> type) throws Exception {
        return startedController(type).get();
    }

    /** The shown TextView under root that reads text, or null. */
    static TextView findText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The ancestor of view (or view) that holds the view with the id. */
    static View rowOf(View view, int id) {
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        return view.findViewById(id);
    }

    static WalletActivity openWallet() throws Exception {
        WalletActivity.start(KKMHApp.getInstance(), "MePage");
        return startedActivity(WalletActivity.class);
    }

    /** Opens the priced chapter in the reader, as a chapter list does, and waits for its pay layer. */
    static ComicDetailActivity openPricedChapter() throws Exception {
        ComicDetailActivity.launchFromTopic(KKMHApp.getInstance(), TOPIC, COMIC, "Letter 3", false, false);
        final ComicDetailActivity reader = startedActivity(ComicDetailActivity.class);
        waitFor("the pay layer", () -> ComicPayLayer.isShowing(reader));
        return reader;
    }

    /** Grabs the free coins from the reader's pay layer, and closes the result layer. */
    static void grabCoins(final ComicDetailActivity reader) throws Exception {
        ComicPayLayer.getLayer(reader).findViewById(R.id.grab_button).performClick();
        waitFor("the grab result", () -> GrabKKCoinLayer.isShowing(reader));
    }

    /** A signed-in account that grabbed its coins and bought the priced chapter in the reader. */
    static ComicDetailActivity buyChapter(String phone, boolean autoPay) throws Exception {
        TopicJobsTest.signIn(phone);
        final ComicDetailActivity reader = openPricedChapter();
        grabCoins(reader);
        GrabKKCoinLayer.hide(reader);
        waitFor("the buy button", () -> ComicPayLayer.isShowing(reader) && "Buy".contentEquals(
                ((TextView) ComicPayLayer.getLayer(reader).findViewById(R.id.pay_button)).getText()));
        ComicPayLayer layer = ComicPayLayer.getLayer(reader);
        if (autoPay != layer.isAutoPaySelected()) {
            layer.findViewById(R.id.auto_pay_wrapper).performClick();
        }
        layer.findViewById(R.id.pay_button).performClick();
        waitFor("the chapter to open", () -> !ComicPayLayer.isShowing(reader));
        return reader;
    }

    /** Job 18: the grab button of the pay layer shows the grab result and puts the coins in the wallet. */
    @Test
    public void grabFreeCoinsFromThePayLayer() throws Exception {
        TopicJobsTest.signIn("13900001801");
        ComicDetailActivity reader = openPricedChapter();
        assertEquals(0, serverBalance());
        grabCoins(reader);
        assertEquals(GRAB_COINS, serverBalance());
    }

    /** Job 18: signed out, the grab button asks for a sign-in first, and the grab goes on once signed in. */
    @Test
    public void grabFreeCoinsAfterSigningInFromTheGrabButton() throws Exception {
        final ComicDetailActivity reader = openPricedChapter();
        ComicPayLayer.getLayer(reader).findViewById(R.id.grab_button).performClick();
        nextStarted(i -> i.getComponent() != null && LoginActivity.class.getName().equals(i.getComponent().getClassName()));
        TopicJobsTest.signIn("13900001802");
        waitFor("the grab result", () -> GrabKKCoinLayer.isShowing(reader));
        assertEquals(GRAB_COINS, serverBalance());
    }

    /**
     * Job 17: with the grabbed coins the pay layer buys the chapter with auto-pay on; the first auto-pay of the
     * topic offers the auto-pay manager.
     */
    @Test
    public void payForAChapterWithCoins() throws Exception {
        ComicDetailActivity reader = buyChapter("13900001701", true);
        assertEquals(0, serverBalance());
        reader.findViewById(R.id.reset_manual_pay).performClick();
        startedActivity(AutoPayManagerActivity.class);
    }

    /** Job 19: the wallet shows the balance that the grab gave, and no bind-phone prompt for a phone account. */
    @Test
    public void walletShowsTheBalance() throws Exception {
        TopicJobsTest.signIn("13900001901");
        grabCoins(openPricedChapter());
        final WalletActivity wallet = openWallet();
        waitFor("the balance", () -> findText(wallet.findViewById(R.id.tv_wallet_balance), String.valueOf(GRAB_COINS)) != null);
        assertEquals(View.GONE, wallet.findViewById(R.id.layout_bind_phone).getVisibility());

    }

    /** Job 19: an account signed in through Weibo has no phone bound, and the wallet asks it to bind one. */
    @Test
    public void walletAsksAnAccountWithoutAPhoneToBindOne() throws Exception {
        // this device's own Weibo account, new to the server
        Settings.Secure.putString(KKMHApp.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, "13900037001");
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_weibo).performClick();
        waitFor("the Weibo sign-in", login::isFinishing);
        final WalletActivity wallet = openWallet();
        waitFor("the bind-phone prompt", () -> wallet.findViewById(R.id.layout_bind_phone).isShown());
    }

    /** Job 21: the wallet's auto-pay entry lists the topic bought with auto-pay, and cancels its auto-pay. */
    @Test
    public void cancelAutoPayOfATopic() throws Exception {
        buyChapter("13900002101", true);
        openWallet().findViewById(R.id.btn_entry_auto_pay_manager).performClick();
        final AutoPayManagerActivity manager = startedActivity(AutoPayManagerActivity.class);
        waitFor("the auto-pay topic", () -> findText(manager.getWindow().getDecorView(), "Spring Letters") != null);
        rowOf(findText(manager.getWindow().getDecorView(), "Spring Letters"), R.id.btn_cancel_auto_pay).performClick();
        waitFor("the row to go", () -> findText(manager.getWindow().getDecorView(), "Spring Letters") == null);
        assertTrue(manager.findViewById(R.id.warn_view).isShown());
        assertTrue(TopicJobsTest.<AutoPayTopicsResponse>call(answer -> PayRestClient.getInstance().getAutoPayTopics(0, 20, answer)).getTopics().isEmpty());
    }

    /** Job 22: the wallet's purchases entry lists the topic of the bought chapter. */
    @Test
    public void purchasedTopicsListTheBoughtChapter() throws Exception {
        buyChapter("13900002201", false);
        openWallet().findViewById(R.id.btn_entry_comic_purchase).performClick();
        final PayedTopicsActivity payed = startedActivity(PayedTopicsActivity.class);
        waitFor("the purchased topic", () -> findText(payed.getWindow().getDecorView(), "Spring Letters") != null);
    }

    /**
     * Recharges the signed-in account with the first good through the QQ wallet, from the recharge button
     * given (the wallet's, or the pay layer's). The wallet answers unpaid, which shows the failure; once the test marks the order paid, the wallet's
     * answer starts the result polling, which shows the new balance.
     */
    static RechargeCenterActivity recharge(View button) throws Exception {
        // the device has mobile QQ, whose wallet pays
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(KKMHApp.getInstance().getPackageManager()).installPackage(qq);

        button.performClick();
        ActivityController<RechargeCenterActivity> center = startedController(RechargeCenterActivity.class);
        final RechargeCenterActivity activity = center.get();
        waitFor("the goods", () -> activity.findViewById(R.id.recharge_item_goods_detail_layout) != null);
        activity.findViewById(R.id.recharge_item_goods_detail_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        rowOf(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "QQ Wallet"), R.id.recharge_pay_type_layout).performClick();

        Intent answer = nextStarted(i -> "qwallet-stub".equals(i.getScheme()));
        assertEquals(RechargeCenterActivity.class.getName(),
                KKMHApp.getInstance().getPackageManager().resolveActivity(answer, 0).activityInfo.name);
        center.newIntent(answer);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RechargeFailedDialog);
        assertEquals(0, serverBalance());

        // test only: the order is paid, and the wallet answers so
        assertTrue(StubServer.markOrderPaid(answer.getStringExtra("openpay_pay_data").replace("sp_billno=", "")));
        center.newIntent(new Intent(answer).putExtra("openpay_ret_code", 0));
        return activity;
    }

    /** Job 20: goods, pay type, order, the pay answer and the result polling. */
    @Test
    public void rechargeCoins() throws Exception {
        TopicJobsTest.signIn("13900002001");
        final RechargeCenterActivity activity = recharge(openWallet().findViewById(R.id.btn_wallet_charge));
        final TextView balance = activity.findViewById(R.id.recharge_center_kb_balance_count);
        waitFor("the new balance", () -> "600".contentEquals(balance.getText()));
        waitFor("the wallet", () -> WalletManager.getInstance().getNiosBalance(activity) == 600);
    }

    /**
     * Job 17, auto-pay: the pay layer's recharge button tops the wallet up, the layer then buys the chapter with
     * auto-pay on, and the reader's next chapter pays itself.
     */
    @Test
    public void autoPayBuysTheNextChapter() throws Exception {
        TopicJobsTest.signIn("13900001702");
        ComicDetailActivity.launchFromTopic(KKMHApp.getInstance(), 2, 202, "Wind", false, false);
        final ComicDetailActivity reader = startedActivity(ComicDetailActivity.class);
        waitFor("the recharge button", () -> ComicPayLayer.isShowing(reader) && "Recharge".contentEquals(
                ((TextView) ComicPayLayer.getLayer(reader).findViewById(R.id.pay_button)).getText()));
        recharge(ComicPayLayer.getLayer(reader).findViewById(R.id.pay_button));
        waitFor("the buy button", () -> ComicPayLayer.isShowing(reader) && "Buy".contentEquals(
                ((TextView) ComicPayLayer.getLayer(reader).findViewById(R.id.pay_button)).getText()));
        ComicPayLayer.getLayer(reader).findViewById(R.id.auto_pay_wrapper).performClick();
        ComicPayLayer.getLayer(reader).findViewById(R.id.pay_button).performClick();
        waitFor("the chapter", () -> !ComicPayLayer.isShowing(reader));
        final RecyclerView pages = reader.findViewById(R.id.recyclerView);
        waitFor("the next button", () -> {
            pages.scrollToPosition(pages.getAdapter().getItemCount() - 1);
            return reader.findViewById(R.id.next_button) != null;
        });
        reader.findViewById(R.id.next_button).performClick();

        final ComicDetailActivity next = startedActivity(ComicDetailActivity.class);
        waitFor("the auto-pay", () -> serverBalance() == 600 - 40 - 50);
        assertFalse(ComicPayLayer.isShowing(next));
    }

    /**
     * The network monitor that every pay call passes through: an answer within the first millisecond (the
     * replacement server answers that fast) divided by zero, which killed the call's thread and lost its callback.
     */
    @Test
    public void aCallAnsweredWithinAMillisecondIsMeasured() {
        Request request = new Request.Builder().url("http://127.0.0.1/v2/kb/wallet").build();
        okhttp3.Response response = new okhttp3.Response.Builder().request(request).protocol(Protocol.HTTP_1_1)
                .code(200).message("OK").header("Content-Length", "10")
                .body(ResponseBody.create(MediaType.parse("application/json"), "{\"code\":1}")).build();
        CDNTrackModel model = CDNTrackManager.getInstance().buildTrackModel(request, response, null, 0, 200);
        assertEquals(10, model.DownloadSpeed);
    }
}
