/*
 * Runs content-provider writes and DaoRunnable jobs off the main thread on one shared pool. init
 * must run in the main process to set appContext. Each write task checks isDatabaseAvailable when
 * it runs and silently drops the write if the context is unset or no provider answers. DaoRunnable
 * computes on the pool thread and hands the result to onPostExecute and its callback on the main
 * thread through mainHandler.
 */
package com.cyvetec.comic.db;

import android.app.Application;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.util.ThreadExecutors;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Object: 数据库插入、更新、删除操作放到本线程池中执行
 */
public class DatabaseExecutor {

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Every method here submits to this one pool, created with a size argument of 1.
     */
    private static ThreadPoolExecutor executor = ThreadExecutors.createThreadPool(1, "DatabaseExecutor");

    /**
     * Stays null outside the main process or before init, which makes every write task skip.
     */
    static Context appContext;

    /**
     * Sets appContext only once, so later calls and calls from other processes change nothing.
     */
    public static synchronized void init(Application app) {
        if (Client.isMainProcess(app) && appContext == null) {
            synchronized (DatabaseExecutor.class) {
                appContext = app.getApplicationContext();
            }
        }
    }

    public static void executeRunnable(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * 异步对数据库进行操作
     */
    public abstract static class DaoRunnable<T> implements Runnable {

        /**
         * May be null, in which case only onPostExecute sees the result.
         */
        DAOCallBack<T> callback;

        public DaoRunnable(DAOCallBack<T> callback) {
            this.callback = callback;
        }

        /**
         * 执行数据库操作，结果在 UI 线程回调
         */
        public abstract T compute();

        /**
         * Runs on the main thread before the callback, and does nothing by default.
         */
        public void onPostExecute(T result) {

        }

        @Override
        public final void run() {

            // compute runs on the pool thread, and its result, even null, is posted to the main
            // thread.
            final T result = compute();

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPostExecute(result);
                    if (callback != null) {
                        callback.onResult(result);
                    }
                }
            });
        }
    }


    /**
     * 异步对数据库进行操作
     */
    public static void executeDaoRunnable(DaoRunnable<?> runnable) {
        executor.execute(runnable);
    }

    public interface DAOCallBack<T> {
        void onResult(T result);
    }

    /**
     * update database data async
     */
    public static void updateAsync(final Uri uri, final ContentValues values) {
        // A null selection and null args pass no filter, so the provider decides which rows the
        // uri covers.
        updateWithSelectionAsync(uri, values, null/* selection */, null/* selectionArgs */);
    }

    /**
     * update database data async
     */
    public static void updateWithSelectionAsync(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        executeRunnable(new Runnable() {
            @Override
            public void run() {
                // Checked when the task runs, not when it is queued, so writes queued before init
                // can still go through if init completes first.
                if (isDatabaseAvailable(uri)) {
                    appContext.getContentResolver().update(uri, values, selection, selectionArgs);
                }
            }
        });
    }

    /**
     * delete database data async
     */
    public static void deleteAsync(final Uri uri) {
        executeRunnable(new Runnable() {
            @Override
            public void run() {
                if (isDatabaseAvailable(uri)) {
                    appContext.getContentResolver().delete(uri, null/* selection */, null/* selectionArgs */);
                }
            }
        });
    }

    /**
     * delete database data async
     */
    public static void deleteWithSelectionAsync(final Uri uri, final String selection, final String[] selectionArgs) {
        executeRunnable(new Runnable() {
            @Override
            public void run() {
                if (isDatabaseAvailable(uri)) {
                    appContext.getContentResolver().delete(uri, selection, selectionArgs);
                }
            }
        });
    }

    public static void insertAsync(final Uri uri, final ContentValues values) {
        executeRunnable(new Runnable() {
            @Override
            public void run() {
                if (isDatabaseAvailable(uri)) {
                    appContext.getContentResolver().insert(uri, values);
                }
            }
        });
    }

    /**
     * 判断本地数据库是否可用
     */
    static boolean isDatabaseAvailable(Uri uri) {
        // Uses the application context, so this returns false until init has set it.
        return isProviderAvailable((appContext), uri);
    }

    public static boolean isProviderAvailable(Context context, Uri uri) {
        // Returns false for a null context, a null uri, or a uri no provider answers. The client is
        // only a probe, so it is released at once.
        ContentProviderClient client = context != null && uri != null ? context.getContentResolver().acquireContentProviderClient(uri) : null;
        if (client == null) {
            return false;
        }
        client.release();
        return true;
    }

}
