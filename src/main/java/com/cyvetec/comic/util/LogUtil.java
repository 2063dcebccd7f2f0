/*
 * Sends the app's log output to android.util.Log under the tag KKMH unless a tag is given. All the
 * debug-level entry points end in log(tag, msg). startTrace records a start time by name in a
 * shared map, and endTrace takes it out to log the elapsed time.
 */
package com.cyvetec.comic.util;

import android.os.SystemClock;
import android.util.Log;

import com.cyvetec.comic.BuildConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Log output of the app under one tag. Debug output is written only in a debug build; info and
 * errors always are.
 */
public final class LogUtil {
    private static final String TAG = "KKMH";

    public static final boolean DEBUG = BuildConfig.DEBUG;
    /**
     * Aliases of DEBUG, fixed by the build type.
     */
    public static final boolean ISDEBUG = DEBUG;
    public static final boolean isDebug = DEBUG;

    /** start times (elapsed realtime) by trace name */
    private static final Map<String, Long> startTimes = new HashMap<String, Long>();

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        if (DEBUG) {
            // String.valueOf turns a null message into the text "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void logWithTag(String tag, String msg) {
        log(tag, msg);
    }

    public static void d(String msg) {
        log(TAG, msg);
    }

    public static void debug(String msg) {
        log(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        log(tag, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logInfo(String msg) {
        info(msg);
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void startTrace(String name) {
        synchronized (startTimes) {
            // A second start under the same name replaces the first.
            startTimes.put(name, SystemClock.elapsedRealtime());
        }
    }

    public static void markStart(String name) {
        startTrace(name);
    }

    public static void startTiming(String name) {
        startTrace(name);
    }

    /**
     * Logs prefix + the milliseconds since startTrace(name), and forgets the start.
     */
    public static void endTrace(String name, String prefix) {
        Long start;
        synchronized (startTimes) {
            // Removing the start means that a second endTrace for the same name, or one with no
            // start, logs nothing.
            start = startTimes.remove(name);
        }
        if (start != null) {
            // Example: startTrace("load") and, 250 ms later, endTrace("load", "took ") logs "load
            // took 250ms", in debug builds only.
            log(TAG, name + " " + prefix + (SystemClock.elapsedRealtime() - start) + "ms");
        }
    }

    public static void logElapsed(String name, String prefix) {
        endTrace(name, prefix);
    }
}
