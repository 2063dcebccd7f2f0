/*
 * Runs a package download end to end: DownloaderService.startDownload queues a service start, the
 * test runs that service by hand, and FileDownloader fetches the file from the local test server.
 * The test waits until an activity with the package-archive MIME type is started, then checks the
 * downloaded file and the one notification left behind. Robolectric is given the FileDownloader
 * service binder and a Wi-Fi connection first, because both are read once the download starts.
 */
package com.cyvetec.comic.distribution;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyvetec.comic.TestServer;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import static com.cyvetec.comic.StartupWorkJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J41: a package downloaded with a progress notification, then handed to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest {
    /**
     * Test server address returned by TestServer.start, used to build the package url.
     */
    private static String base;

    @BeforeClass
    public static void startServer() {
        base = TestServer.start();
    }

    /**
     * Drains the queue of started services, skipping those of other classes. Skipped intents are
     * consumed, and null means the queue emptied without a match.
     */
    private static Intent nextStarted(Class<?> service) {
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(service.getName())) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void downloadShowsItsNotificationAndOpensTheInstaller() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        // The host's part: Robolectric runs no bound service on its own, so it is handed FileDownloader's service.
        Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
        // The service is created directly and its binder is registered, so binding to this
        // component returns that binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(bind.getComponent(),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create().get().onBind(bind));
        // on Wi-Fi the download starts without the mobile-data prompt
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The Wi-Fi network is marked connected and available.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DownloaderService.startDownload(app, base + "/pkg/game.apk", "Star Well");
        Intent task = nextStarted(DownloaderService.class);
        assertNotNull(task);
        // Runs the queued start with flags 0 and start id 1, which begins the download.
        Robolectric.buildService(DownloaderService.class, task).create().startCommand(0, 1);

        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        final Intent[] installer = new Intent[1];
        // Polls the started activities until an installer intent appears. The one-slot array holds
        // the match because the lambda can only capture effectively final locals.
        waitFor("installer", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && "application/vnd.android.package-archive".equals(next.getType())) {
                installer[0] = next;
            }
            return installer[0] != null;
        });
        // The installer's uri points at the downloaded file, which must not be empty.
        assertTrue(new File(installer[0].getData().getPath()).length() > 0);
        // the progress notification stays, showing the download complete
        assertEquals(1, shadowOf(nm).size());
        // The entry at index 2 of the notification text array is the text the remaining
        // notification is expected to contain.
        String completed = app.getResources().getStringArray(com.cyvetec.comic.R.array.download_notification_text_array)[2];
        assertTrue(String.valueOf(shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText()).contains(completed));
    }
}
