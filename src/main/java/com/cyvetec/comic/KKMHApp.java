package com.cyvetec.comic;

import android.app.Application;

/**
 * The application: the process-wide context, and the start-up work that nothing else starts.
 */
public class KKMHApp extends Application {

    private static KKMHApp instance;

    public static KKMHApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
