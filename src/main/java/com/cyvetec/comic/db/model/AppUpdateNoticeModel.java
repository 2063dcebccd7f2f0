/*
 * Records which app package and version pairs have had an update notice, using the content
 * provider behind DBConstants.AppUpdateNotice.appUpdateNoticeUri. A model built from a package
 * name and a version either checks for a matching row with hasNotice or queues one with save.
 */
package com.cyvetec.comic.db.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.db.DBConstants;
import com.cyvetec.comic.db.DatabaseExecutor;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.Utility;

public class AppUpdateNoticeModel {
    private String packageName;
    private long version;

    public AppUpdateNoticeModel() {
    }

    public AppUpdateNoticeModel(String packageName, long version) {
        this.packageName = packageName;
        this.version = version;
    }

    public boolean hasNotice() {
        Cursor cursor = null;
        boolean hasNotice = false;
        // When the provider is unavailable, the query is skipped and the answer is false.
        if (DatabaseExecutor.isProviderAvailable(KKMHApp.getInstance(), DBConstants.AppUpdateNotice.appUpdateNoticeUri)) {
            try {
                cursor = KKMHApp.getInstance()
                        .getContentResolver()
                        .query(DBConstants.AppUpdateNotice.appUpdateNoticeUri, new String[] { "_id" }, "package_name = ? AND version = ? ",
                                new String[] { packageName, String.valueOf(version) }, null);
                if (null != cursor && !cursor.isClosed() && cursor.moveToFirst()) {
                    // Only the first matching row is read, and its _id must be positive to count.
                    hasNotice = cursor.getInt(0) > 0;
                }
            } catch (Exception e) {
                if (LogUtil.DEBUG) {
                    e.printStackTrace();
                }
            } finally {
                Utility.closeCursor(cursor);
            }
        }
        return hasNotice;
    }

    public void save() {
        ContentValues values = new ContentValues();
        values.put("package_name", packageName);
        values.put("version", version);
        // The values go to DatabaseExecutor.insertAsync without a provider check at this level.
        DatabaseExecutor.insertAsync(DBConstants.AppUpdateNotice.appUpdateNoticeUri, values);
    }
}
