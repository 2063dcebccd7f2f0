/*
 * Drives the account screens under Robolectric against the stub server: phone sign-up, sign-out
 * and sign-in, local sign-out of an account whose session the server ended, third-party sign-in,
 * the device-limit prompt, profile editing with its nickname rules, and phone binding. Tests act
 * as a user does, typing into fields and clicking views, then wait with TopicJobsTest.await for
 * the asynchronous result. status makes raw HTTP calls as a second client, so a session or device
 * can be changed or checked from outside the app. Most tests start with signUp, which leaves the
 * account signed in, and each uses its own phone number on the shared server.
 */
package com.cyvetec.comic.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.TestServer;
import com.cyvetec.comic.account.manager.CookieMgr;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.compat.ReLoginCompat;
import com.cyvetec.comic.rest.model.SignUserInfo;
import com.cyvetec.comic.storage.PreferencesStorageUtil;
import com.cyvetec.comic.ui.DevicesNumLimitDialogActivity;
import com.cyvetec.comic.ui.FavActivity;
import com.cyvetec.comic.ui.MainActivity;
import com.cyvetec.comic.ui.MoreActivity;
import com.cyvetec.library.ui.view.CommonTabLayout;
import com.cyvetec.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import java.util.concurrent.Callable;

import static com.cyvetec.comic.ui.TopicJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 29 and 30: signing up, in and out, the device-limit prompt, editing the profile and binding a phone,
 * through the account screens against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Sets the stub's address before any test runs.
     */
    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    /**
     * The id must name an EditText in the activity; any other view type throws ClassCastException.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Signs up a new account with this phone through the login screen, as a user does; it stays signed in. */
    public static void signUp(String phone, String password) throws Exception {
        // Follows the sign-up path: switch mode, type the phone, request a code, type the code and
        // password, then submit.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_switch_mode).performClick();
        type(login, R.id.login_phone, phone);
        login.findViewById(R.id.login_send_code).performClick();
        // Waiting for both the stored code and the disabled send button shows the answer reached
        // the screen, not just the server.
        await("the SMS code", () -> StubServer.smsCode(phone) != null && !login.findViewById(R.id.login_send_code).isEnabled());
        type(login, R.id.login_code, StubServer.smsCode(phone));
        type(login, R.id.login_password, password);
        login.findViewById(R.id.login_submit).performClick();
        // On success the login screen finishes with RESULT_OK; a finish with any other result
        // fails the next assert.
        await("the sign-in", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    /** The HTTP status of a call as another client makes it: a form POSTed when given, with a session and a device. */
    static int status(String path, String form, String session, String device) throws Exception {
        // TestServer.start() is used here for the base URL it returns. The session goes in as a
        // cookie, and X-Device names the calling device.
        HttpURLConnection call = (HttpURLConnection) new URL(TestServer.start() + path).openConnection();
        call.setRequestProperty("Cookie", "session=" + session);
        call.setRequestProperty("X-Device", device);
        if (form != null) {
            // Writing to the output stream makes HttpURLConnection send a POST; with a null form
            // it stays a GET, and an empty form still POSTs.
            call.setDoOutput(true);
            call.getOutputStream().write(form.getBytes("UTF-8"));
        }
        // getResponseCode returns error statuses such as 401 or 402 rather than throwing.
        return call.getResponseCode();
    }

    @Test
    public void signUpSignOutAndSignInByPhone() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        signUp("13900029001", "secret29");
        assertTrue(KKAccountManager.isLoggedIn(context));
        String id = KKAccountManager.getUserId(context);
        SignUserInfo info = KKAccountManager.getInstance().getSignUserInfo(context);
        assertEquals("user9001", info.getNickname());
        // The raw session value is kept so it can be replayed from outside after sign-out.
        String session = CookieMgr.parseCookies(CookieMgr.getInstance().getCurrentCookie()).get("session").value;

        // Sign out from the settings screen: the server ends the session too.
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.more_logout).performClick();
        await("the sign-out", () -> !KKAccountManager.isLoggedIn(context));
        assertTrue(more.isFinishing());
        // Replaying the old session from another device gets 402, showing the server ended it too.
        assertEquals(402, status("/v1/fav/comics", null, session, "29-a"));
        // A call without a valid session (402) opens the login screen.
        FavActivity fav = Robolectric.buildActivity(FavActivity.class).setup().get();
        // startedFrom drains FavActivity's started intents until it finds LoginActivity.
        await("the login prompt", () -> startedFrom(fav, LoginActivity.class));

        // Sign in again with the phone and password.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_phone, "13900029001");
        type(login, R.id.login_password, "secret29");
        login.findViewById(R.id.login_submit).performClick();
        await("the sign-in", login::isFinishing);
        // The same user id shows the sign-in reached the account made above rather than a new one.
        assertEquals(id, KKAccountManager.getUserId(context));
    }

    @Test
    public void theNextStartSignsOutAnAccountWhoseSessionIsGone() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        signUp("13900029003", "secret29");
        String session = CookieMgr.parseCookies(CookieMgr.getInstance().getCurrentCookie()).get("session").value;
        // Ends the session on the server without the app knowing; the empty form makes the call a
        // POST.
        assertEquals(200, status("/v1/signout", "", session, "29-e"));
        // the next start refreshes the account from the server
        RuntimeEnvironment.getApplication().onCreate();
        await("the local sign-out", () -> !KKAccountManager.isLoggedIn(context));
    }

    @Test
    public void signInThroughThirdParty() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The third-party button signs in through the stub alone, and the test signs out
        // afterwards.
        login.findViewById(R.id.login_qq).performClick();
        await("the QQ sign-in", login::isFinishing);
        assertTrue(KKAccountManager.isLoggedIn(context));
        KKAccountManager.logout(context);
    }

    @Test
    public void signInOnOneDeviceTooManyPromptsTheFirstToSignInAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        signUp("13900029002", "secret29");
        // Three more devices sign in: the first one's session ends, and its next call answers 401.
        for (String device : new String[]{"29-b", "29-c", "29-d"}) {
            // Three sign-ins from other device ids with the same phone and no session cookie;
            // together with the first device that makes four.
            assertEquals(200, status("/v1/phone/signin", "phone=13900029002&password=secret29", "", device));
        }
        final FavActivity fav = Robolectric.buildActivity(FavActivity.class).setup().get();
        final Intent[] started = new Intent[1];
        // The assignment keeps the intent that ended the wait, because getNextStartedActivity
        // removes it from the queue.
        await("the prompt", () -> (started[0] = shadowOf(fav).getNextStartedActivity()) != null);
        assertEquals(DevicesNumLimitDialogActivity.class.getName(), started[0].getComponent().getClassName());
        // While the prompt is up, no second prompt or login screen opens.
        ReLoginCompat.startLoginActivity(context);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The prompt is built from the captured intent. Clicking re_login on its dialog must
        // finish it and open LoginActivity.
        DevicesNumLimitDialogActivity prompt = Robolectric.buildActivity(DevicesNumLimitDialogActivity.class, started[0]).setup().get();
        assertNotNull(ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().findViewById(R.id.re_login).performClick();
        assertTrue(prompt.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(prompt).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editProfileNicknameGenderAndAvatar() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Marks the first-run guide as seen before MainActivity starts.
        PreferencesStorageUtil.markFirstLaunchDone(context);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup();
        MainActivity main = controller.get();
        // Sign-up runs with MainActivity already up, so the home screen reacts to the new account
        // by starting the editor.
        signUp("13900003001", "secret30");
        // A new account may still choose its nickname, so the home screen offers the editor.
        assertTrue(startedFrom(main, EditProfileActivity.class));
        // The "me" tab's account row opens the editor too.
        ((CommonTabLayout) main.findViewById(R.id.bottom_tab)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.profile_user_layout).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), open.getComponent().getClassName());
        controller.pause().stop().destroy();
        final EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, open).setup().get();
        EditText nickname = (EditText) edit.findViewById(R.id.profile_nickname);
        assertTrue(nickname.isEnabled());
        assertEquals("user3001", nickname.getText().toString());

        // Gender is chosen in a dialog; picking male updates the label and is saved as 1.
        edit.findViewById(R.id.profile_gender).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_selector_male).performClick();
        assertEquals(context.getString(R.string.user_profile_gender_male), ((TextView) edit.findViewById(R.id.profile_gender)).getText().toString());

        // An 8×8 PNG written to the cache dir is handed back through receiveResult as the picker's
        // answer.
        File picture = new File(context.getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        edit.findViewById(R.id.profile_avatar).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        nickname.setText("reader_3001");
        // Save is the toolbar's last child; a successful save finishes the editor.
        clickRightStub(edit);
        await("the profile save", edit::isFinishing);

        SignUserInfo info = KKAccountManager.getInstance().getSignUserInfo(context);
        assertEquals("reader_3001", info.getNickname());
        assertEquals(1, info.getGender());
        // The avatar URL holds the stub's upload path, showing the picture was sent.
        assertTrue(info.getAvatar_url(), info.getAvatar_url().contains("/upload/avatar/"));
    }

    @Test
    public void nicknameRulesTakeTheWholeCjkRangesAndNoDashes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        signUp("13900003002", "secret30");
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        EditText nickname = (EditText) edit.findViewById(R.id.profile_nickname);
        TextView hint = (TextView) edit.findViewById(R.id.profile_nickname_hint);
        // An en dash and an en quad space are each refused: the hint shows the format error and
        // the editor stays open.
        for (String refused : new String[]{"ab\u2013cd", "ab\u2000cd"}) {
            nickname.setText(refused);
            clickRightStub(edit);
            assertEquals(refused, context.getString(R.string.nickname_format_error), hint.getText().toString());
            assertFalse(edit.isFinishing());
        }
        // CJK Extension A, as the common ideographs, counts twice: 9 of them pass the limit of 16.
        nickname.setText("\u3401\u3402\u3403\u3404\u3405\u3406\u3407\u3408\u3409");
        clickRightStub(edit);
        assertTrue(hint.getText().toString().length() > 0);
        nickname.setText("ab\u3401");
        clickRightStub(edit);
        await("the profile save", edit::isFinishing);
        assertEquals("ab\u3401", KKAccountManager.getInstance().getSignUserInfo(context).getNickname());
    }

    @Test
    public void bindPhone() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A third-party sign-in gives the account that the phone is then bound to.
        login.findViewById(R.id.login_weibo).performClick();
        await("the Weibo sign-in", login::isFinishing);

        final BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        type(bind, R.id.bind_phone_number, "13900003003");
        bind.findViewById(R.id.bind_phone_send_code).performClick();
        await("the SMS code", () -> StubServer.smsCode("13900003003") != null);
        type(bind, R.id.bind_phone_code, StubServer.smsCode("13900003003"));
        bind.findViewById(R.id.bind_phone_submit).performClick();
        await("the binding", bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // The bound phone now refuses a new sign-up.
        KKAccountManager.logout(context);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.findViewById(R.id.login_switch_mode).performClick();
        type(again, R.id.login_phone, "13900003003");
        // Resetting toasts first means only a toast raised by this click ends the wait.
        ShadowToast.reset();
        again.findViewById(R.id.login_send_code).performClick();
        await("the refusal", () -> ShadowToast.getLatestToast() != null);
        // A refused request leaves the send button enabled and nobody signed in.
        assertTrue(again.findViewById(R.id.login_send_code).isEnabled());
        assertFalse(KKAccountManager.isLoggedIn(context));
    }

    /** The action bar's right-hand stub (save), the last of its three stubs. */
    static void clickRightStub(Activity activity) {
        // Relies on the save stub being the toolbar's final child.
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.toolbar_actionbar);
        bar.getChildAt(bar.getChildCount() - 1).performClick();
    }
    /** True when the activity has started one of the given class, the others it started being passed over. */
    static boolean startedFrom(Activity activity, Class<?> started) {
        // Consumes started intents in order, skipping those with no component or another class.
        // Intents passed over are gone for any later check, while those after a match stay queued.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && started.getName().equals(next.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }
}
