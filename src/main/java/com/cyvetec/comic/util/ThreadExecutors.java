/*
 * Builds fixed-size pools of daemon threads named after the pool plus a running number, such as
 * "name-1" and "name-2". createThreadPool only forwards to newExecutor.
 */
package com.cyvetec.comic.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Fixed-size pools whose threads carry the pool's name.
 */
public final class ThreadExecutors {

    public static ThreadPoolExecutor newExecutor(int size, final String name) {
        // Core and maximum size are both size and the queue is unbounded, so the pool never runs
        // more than size threads and extra tasks wait in the queue.
        return new ThreadPoolExecutor(size, size, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    // Each call builds its own factory, so numbering restarts at 1 for every pool.
                    private final AtomicInteger count = new AtomicInteger(1);

                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, name + "-" + count.getAndIncrement());
                        // Daemon threads do not keep the JVM running once other threads finish.
                        thread.setDaemon(true);
                        return thread;
                    }
                });
    }

    public static ThreadPoolExecutor createThreadPool(int size, String name) {
        return newExecutor(size, name);
    }
}
