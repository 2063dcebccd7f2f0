/*
 * Runs work on two shared pools and delivers results on the main thread. The multiple pool is
 * sized at twice the processor count plus one; the single pool has one thread, so its tasks never
 * overlap. The Processor overloads call process() on a worker thread and then post onResult with
 * the returned value to the main Looper through mainHandler.
 */
package com.cyvetec.comic.util;

import android.os.Handler;
import android.os.Looper;

import com.cyvetec.comic.listener.Processor;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * ThreadPoolUtils - 线程池工具类
 */
public final class ThreadPoolUtils {

    /**
     * For example, 4 processors give a pool size of 9.
     */
    private static final int cpuThreadCount = Runtime.getRuntime().availableProcessors() * 2 + 1;
    private static ThreadPoolExecutor multiExecutor = ThreadExecutors.newExecutor(cpuThreadCount, "ThreadPoolUtils_Executor_Multiple");
    private static ThreadPoolExecutor singleExecutor = ThreadExecutors.newExecutor(1, "ThreadPoolUtils_Executor_Single");
    /**
     * Bound to the main Looper, so every Runnable posted through it runs on the UI thread.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 多线程处理任务
     */
    public static void executeMultiple(Runnable runnable) {
        if (runnable != null) {
            multiExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Exceptions from the task are printed and swallowed here instead of escaping
                    // into the pool thread.
                    try {
                        runnable.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 单线程处理任务
     */
    public static void executeSingle(Runnable runnable) {
        if (runnable != null) {
            singleExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        runnable.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public static <T> void executeMultiple(final Processor<T> processor) {
        if (processor != null) {
            multiExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // process() runs on the worker thread; onResult is posted afterwards, so it
                    // runs later on the main thread, after process has returned.
                    postResult(processor, processor.process());
                }
            });
        }
    }

    public static <T> void executeSingle(final Processor<T> processor) {
        if (processor != null) {
            singleExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    postResult(processor, processor.process());
                }
            });
        }
    }

    private static <T> void postResult(final Processor<T> processor, final T result) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                processor.onResult(result);
            }
        });
    }

    public static void runOnMainThread(Runnable runnable) {
        if (runnable != null) {
            mainHandler.post(runnable);
        }
    }

    public static void runOnMainThreadDelayed(Runnable runnable, long delayMillis) {
        if (runnable != null) {
            // A null runnable is ignored rather than posted.
            mainHandler.postDelayed(runnable, delayMillis);
        }
    }
}
