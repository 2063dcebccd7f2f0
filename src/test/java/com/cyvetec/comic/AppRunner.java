package com.cyvetec.comic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cyvetec.comic.storage.PreferencesStorageUtil;
import com.cyvetec.comic.ui.MainActivity;
import com.cyvetec.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: opens the app from its launcher as a user does, against the server replacement, and shows the
 * screen it reaches as text and as app-start.png in the build directory. It does the host's part only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A returning user: the first-run guide was seen before.
        PreferencesStorageUtil.markFirstLaunchDone(context);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        Activity activity = open(context.getPackageManager().queryIntentActivities(launcher, 0).get(0), launcher);
        // The main looper's clock follows the real one, as on a device, so the server's answers come in the time
        // they take; once the home list has items the screen settles for two more seconds (its images arrive).
        long deadline = System.currentTimeMillis() + 60000;
        long loadedAt = 0;
        while (System.currentTimeMillis() < (loadedAt > 0 ? loadedAt + 2000 : deadline)) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = open(context.getPackageManager().resolveActivity(next, 0), next);
            }
            if (loadedAt == 0 && activity instanceof MainActivity && homeLoaded(activity)) {
                loadedAt = System.currentTimeMillis();
            }
        }

        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        print(decor, "");
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The build directory: the one whose test-classes hold Robolectric's test_config.properties.
        File png = new File(AppRunner.class.getResource("/com/android/tools/test_config.properties").toURI())
                .toPath().resolve("../../../../../app-start.png").normalize().toFile();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + png);
    }

    private static Activity open(ResolveInfo resolved, Intent intent) throws Exception {
        ActivityInfo info = resolved.activityInfo;
        System.out.println("== start " + info.name);
        Intent explicit = new Intent(intent).setClassName(info.packageName, info.name);
        return Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), explicit).setup().get();
    }

    /** True once the home tab shows a list with items. */
    private static boolean homeLoaded(Activity activity) {
        Fragment home = ((MainActivity) activity).getCurrentFragment();
        return home != null && home.getView() != null && hasItems(home.getView());
    }

    private static boolean hasItems(View view) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            return ((RecyclerView) view).getAdapter().getItemCount() > 0;
        }
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            return ((AdapterView<?>) view).getAdapter().getCount() > 0;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasItems(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException unnamed) {
                // an id made at run time has no name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
