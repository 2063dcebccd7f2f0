package com.cyvetec.comic.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU awake while a push broadcast is handled. The lock releases itself after
 * TIMEOUT_MILLIS.
 */
public final class WakeLock {
    private static final long TIMEOUT_MILLIS = 10000L;

    public static void acquire(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "KKMH:push");
            lock.setReferenceCounted(false);
            lock.acquire(TIMEOUT_MILLIS);
        }
    }
}
