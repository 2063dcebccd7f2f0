/*
 * Stores and reads comic reading-progress records through the app's content provider at
 * DBConstants.ComicRead.comicReadUri. Each record carries a comic id, a read count and a total
 * count, and every write stamps the current time. queryAll returns the stored rows oldest first,
 * and deleteByIds removes rows using the row ids that queryAll filled in. Every public operation
 * first checks that the provider is available and does nothing when it is not.
 */
package com.cyvetec.comic.db.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.Expose;
import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.db.DBConstants;
import com.cyvetec.comic.db.DatabaseExecutor;
import com.cyvetec.comic.rest.model.ComicRead;
import com.cyvetec.comic.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class ComicReadModel extends ComicRead {
    /**
     * Database row id, set only when the record is built by fromCursor; it is excluded from Gson
     * serialization in both directions.
     */
    @Expose(serialize = false, deserialize = false)
    private int rowId;

    public int getRowId() {
        return rowId;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    /**
     * The row id is left out so the provider assigns _id, and create_time is always the time of
     * this call.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("comic_id", getComicId());
        contentValues.put("read_count", getReadCount());
        contentValues.put("total_count", getTotalCount());
        contentValues.put("create_time", System.currentTimeMillis());
        return contentValues;
    }

    /**
     * Reads columns by position, so the order of DBConstants.ComicRead.comicReadColumns must stay
     * row id, comic id, read count, total count, then the time column.
     */
    public static ComicReadModel fromCursor(Cursor cursor) {
        ComicReadModel comicReadModel = new ComicReadModel();
        comicReadModel.setRowId(cursor.getInt(0));
        comicReadModel.setComicId(cursor.getLong(1));
        comicReadModel.setReadCount(cursor.getInt(2));
        comicReadModel.setTotalCount(cursor.getInt(3));
        comicReadModel.setReadTime(cursor.getLong(4));
        return comicReadModel;
    }

    /**
     * Returns null, not an empty list, when the provider is unavailable or no rows match.
     */
    public static List<ComicReadModel> queryAll() {
        List<ComicReadModel> result = null;
        if (!isDbAvailable()) {
            return result;
        }
        Cursor cursor = null;
        try {
            cursor = KKMHApp.getInstance().getContentResolver().query(DBConstants.ComicRead.comicReadUri, DBConstants.ComicRead.comicReadColumns, null, null, "create_time ASC ");
            if (cursor != null && !cursor.isClosed()) {
                int cnt = cursor.getCount();
                if (cnt > 0) {
                    result = new ArrayList<ComicReadModel>(cnt);
                    while (cursor.moveToNext()) {
                        ComicReadModel comicReadModel = ComicReadModel.fromCursor(cursor);
                        if (comicReadModel != null) {
                            result.add(comicReadModel);
                        }
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    public static void insert(ComicReadModel comicReadModel) {
        if (isDbAvailable()) {
            KKMHApp.getInstance().getContentResolver().insert(DBConstants.ComicRead.comicReadUri, comicReadModel.toContentValues());
        }
    }

    /**
     * For row ids 3 and 7 this builds "_id IN(3,7)". A record whose row id was never set
     * contributes 0.
     */
    public static void deleteByIds(List<ComicReadModel> items) {
        if (!isDbAvailable() || Utility.isEmpty(items)) {
            return;
        }
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("_id").append(" IN(");
        ComicReadModel item = null;
        for (int i = 0, size = items.size(); i < size; i++) {
            item = items.get(i);
            if (i > 0) {
                whereClause.append(',');
            }
            whereClause.append(item.getRowId());
        }
        whereClause.append(')');
        KKMHApp.getInstance().getContentResolver().delete(DBConstants.ComicRead.comicReadUri, whereClause.toString(), null);
    }

    private static boolean isDbAvailable() {
        return DatabaseExecutor.isProviderAvailable(KKMHApp.getInstance(), DBConstants.ComicRead.comicReadUri);
    }
}
