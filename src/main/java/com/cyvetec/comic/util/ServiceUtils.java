/*
 * Schedules and cancels repeated starts of a service through AlarmManager. Both methods build the
 * same PendingIntent from the service class, the action and request code 0, so cancelService stops
 * only an alarm that startRepeatingService set for the same class and action.
 */
package com.cyvetec.comic.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Service管理工具类
 */
public class ServiceUtils {
    private static final String TAG = "KKMH " + ServiceUtils.class.getSimpleName();

    public static void startRepeatingService(Context context, long intervalMillis, Class<?> cls, String action) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, cls);
        i.setAction(action);
        // Because an equal PendingIntent is reused, calling this again replaces the earlier alarm
        // instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Using the current elapsed time as the trigger makes the first start fire at once, then
        // once every intervalMillis; ELAPSED_REALTIME does not wake a sleeping device.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), intervalMillis, pendingIntent);
    }

    public static void cancelService(Context context, Class<?> cls, String action) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, cls);
        i.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pendingIntent);
    }
}
