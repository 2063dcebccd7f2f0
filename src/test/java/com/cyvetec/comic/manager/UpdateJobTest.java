package com.cyvetec.comic.manager;

import android.app.DialogFragment;
import android.content.Intent;
import android.widget.TextView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.TestServer;
import com.cyvetec.comic.distribution.DownloaderService;
import com.cyvetec.comic.ui.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.cyvetec.comic.StartupWorkJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * J42: the home screen checks for an update; the server's RSA/AES-wrapped answer is opened, the dialog shows it,
 * and its button starts the download.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    /**
     * Screens that other tests left open are gone: the dialog they showed gives back its turn, and a check whose
     * answer came after their test ended was dropped with that test's main looper, so it never ends by itself.
     */
    @Before
    public void dropWhatOtherTestsLeft() {
        PriorityDialogManager.getInstance().removeDialog(PriorityDialogManager.TYPE.APP_UPDATE);
        UpdateManager.updating = false;
    }

    @Test
    public void mainScreenShowsTheNewerVersionAndItsButtonDownloadsIt() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        waitFor("update dialog", () -> main.getFragmentManager().findFragmentByTag("update_dialog") != null);
        DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag("update_dialog");
        assertEquals("Reading modes and faster pages.",
                ((TextView) dialog.getDialog().findViewById(R.id.text_update_content)).getText().toString());

        dialog.getDialog().findViewById(R.id.btn_update).performClick();
        Intent download = null;
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(DownloaderService.class.getName())) {
                download = started;
            }
        }
        assertNotNull("download started", download);
        controller.pause().stop().destroy();
    }

    /** A check whose screen closed before the answer came ends, and the next screen checks again. */
    @Test
    public void aCheckWhoseScreenClosedDoesNotBlockTheNext() throws Exception {
        // the first screen closes before the answer comes
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).create();
        first.get().finish();
        waitFor("first check ended", () -> !UpdateManager.updating);
        first.pause().stop().destroy();

        final MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("update dialog", () -> second.getFragmentManager().findFragmentByTag("update_dialog") != null);
    }
}
