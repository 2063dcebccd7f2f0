package com.cyvetec.comic.ui.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts the app's started activities (the base activities report their onStart/onStop here), so
 * that listeners learn when the app comes to the front and when it goes to the background.
 */
public class ActivityRecordMgr {

    private static final ActivityRecordMgr instance = new ActivityRecordMgr();

    private final List<OnAppBehaviorListener> listeners = new ArrayList<>();
    private int startedCount = 0;
    private boolean changingConfig = false;

    public static ActivityRecordMgr getInstance() {
        return instance;
    }

    public void addOnAppBehaviorListener(OnAppBehaviorListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnAppBehaviorListener(OnAppBehaviorListener listener) {
        listeners.remove(listener);
    }

    /**
     * A screen of the app became visible. isTop is true when the app was already in front (a
     * switch between its own screens) and false when it comes back from the background.
     */
    void onActivityStarted(Activity activity) {
        boolean isTop = startedCount > 0 || changingConfig;
        changingConfig = false;
        startedCount++;
        for (OnAppBehaviorListener listener : new ArrayList<>(listeners)) {
            listener.handleAppVisibility(isTop);
        }
    }

    /**
     * When the last visible screen stops, the app has gone to the background, unless that screen is
     * only being recreated for a configuration change.
     */
    void onActivityStopped(Activity activity) {
        if (startedCount > 0) {
            startedCount--;
        }
        changingConfig = activity.isChangingConfigurations();
        if (startedCount == 0 && !changingConfig) {
            for (OnAppBehaviorListener listener : new ArrayList<>(listeners)) {
                listener.onAppStopped();
            }
        }
    }

    public interface OnAppBehaviorListener {
        void handleAppVisibility(boolean isTop);

        void onAppStopped();
    }
}
