package com.cyvetec.comic;

import android.content.Context;

import com.cyvetec.comic.compat.ReLoginCompat;
import com.cyvetec.comic.db.KKMHDatabaseHelper;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app as the tests run it (robolectric.properties). Robolectric makes a new app for each test but keeps the
 * classes, so this does what a new process would: the database helper opens this app's own file (it is dropped
 * before the provider is installed), no re-login prompt counts as shown, and the server replacement is up and the server setting given before the
 * app's start-up work makes its first calls.
 */
public class TestKKMHApp extends KKMHApp {
    @Override
    protected void attachBaseContext(Context base) {
        ReflectionHelpers.setStaticField(KKMHDatabaseHelper.class, "instance", null);
        ReLoginCompat.resetReLoginFlag();
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        TestServer.start();
        super.onCreate();
    }
}
