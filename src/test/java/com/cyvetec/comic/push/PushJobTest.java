/*
 * Runs the push flow end to end in a single test against the test server: it waits for the
 * start-up registration to set push_activated, broadcasts a pass-through message and checks the
 * alarm it schedules for PollingService, broadcasts a notification tap and checks the reader
 * intent it starts, then turns the settings switch off and on. The push helper builds each
 * broadcast. All steps share the app's SharedPreferences and the main looper, which is idled after
 * each broadcast so the receivers run before the next assertion.
 */
package com.cyvetec.comic.push;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import com.cyvetec.comic.R;
import com.cyvetec.comic.TestServer;
import com.cyvetec.comic.service.PollingService;
import com.cyvetec.comic.storage.PreferencesStorageUtil;
import com.cyvetec.comic.ui.MoreActivity;
import com.cyvetec.comic.ui.ReaderJobsTest;
import com.cyvetec.library.push.manager.KKPushManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static com.cyvetec.comic.StartupWorkJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J40: push registration at start, a pass-through message, a tapped notification, and the push switch synced with
 * the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    /**
     * Starts the test server once for the class; the registration that the app makes at start-up
     * needs it to answer.
     */
    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    /**
     * The action selects which push receiver handles the broadcast, and the extra under the given
     * key carries the JSON message. setPackage limits delivery to this app's own receivers.
     */
    private static Intent push(String action, String key, String message) {
        Context app = RuntimeEnvironment.getApplication();
        return new Intent(action).setPackage(app.getPackageName()).putExtra(key, message);
    }

    @Test
    public void registerRouteMessagesAndSyncTheSwitch() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        // The file name has to match the file that the app writes push_activated to; any other
        // name opens a separate, empty file, and the wait below would time out.
        final SharedPreferences prefs = app.getSharedPreferences("com_cyvetec_comic_preferences", Context.MODE_PRIVATE);
        // the app's start registered the device, and the server's answer turned push on
        waitFor("registered", () -> prefs.getBoolean("push_activated", false));
        // A non-empty register id shows that the registration result was stored, not just the
        // server's flag.
        assertFalse(KKPushManager.getInstance().getRegisterId(app).isEmpty());

        // a pass-through notice restarts the unread polling
        app.sendBroadcast(push("com.cyvetec.push.PUSH_MESSAGE", "key_kkpush_msg",
                "{\"banner_info\":\"{\\\"type\\\":7,\\\"target_id\\\":0}\"}"));
        // Idling runs the receiver, so the alarm is scheduled before the alarm manager is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm has to repeat at the stored polling interval, and its PendingIntent has to
        // name PollingService; together these show that the unread polling was started again.
        assertEquals(PreferencesStorageUtil.getPollingInterval(app), alarm.getIntervalMs());
        assertEquals(PollingService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // a tapped chapter notification opens the reader on that chapter
        app.sendBroadcast(push("com.cyvetec.push.CLICK_PUSH_NOTIFICATION", "key_kkpush_noti_msg",
                "{\"banner_info\":\"{\\\"type\\\":3,\\\"target_id\\\":101,\\\"target_title\\\":\\\"Ch 1\\\"}\"}"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The tap's receiver started one activity; that intent goes to ReaderJobsTest.open
        // together with chapter 101, the target_id in the message.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ReaderJobsTest.open(opened, 101);

        // the settings switch turns push off on the server: the next registration is told so
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        CheckBox pushSwitch = (CheckBox) more.findViewById(R.id.more_push_switch);
        // The switch starts checked because the registration answer turned push on.
        assertTrue(pushSwitch.isChecked());
        pushSwitch.performClick();
        // The sleep gives the switch's request time to finish, and the idle then runs its
        // callback, before the device registers again.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Registering again brings back the server's setting, which is now off; the wait polls
        // until the preferences record push as suppressed.
        KKPushUtil.registerPush(app);
        waitFor("push off", () -> PreferencesStorageUtil.isPushMessageSuppressed(app));
        // and back on for the device
        pushSwitch.performClick();
        // Turning the switch back on sets the local flag at once, so the check needs no wait. The
        // sleep and idle after it let the server call finish within this test.
        assertTrue(PreferencesStorageUtil.isPushEnabled(app));
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
