/*
 * Keeps a list of past search terms in a content provider table. listHistory reads the newest rows
 * and returns them oldest first, and loadHistory runs that same read inside a DatabaseExecutor
 * runnable built with a callback. save and deleteByContent skip empty terms and pass their work to
 * DatabaseExecutor's async insert and delete, while clear passes only the table URI to its async
 * delete.
 */
package com.cyvetec.comic.db.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.db.DBConstants;
import com.cyvetec.comic.db.DatabaseExecutor;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryModel {

	private String content;

    public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

    /**
     * Sorting by _id DESC reads the newest rows first, and each is inserted at index 0, so the
     * result runs oldest to newest. With ids 1 to 25 stored, rows 25 down to 6 are read and the
     * list holds 6 through 25.
     */
    public static List<SearchHistoryModel> listHistory() {
        List<SearchHistoryModel> list = new ArrayList<SearchHistoryModel>();
        if (!isDatabaseReady()) {
            return list;
        }

        Cursor cursor = null;
        try {
            cursor = KKMHApp.getInstance().getContentResolver()
                    .query(DBConstants.SearchHistory.searchHistoryUri,
                            DBConstants.SearchHistory.searchHistoryColumns, null,
                            null, "_id DESC");
            if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int index = 0;
                do {
                    String content = cursor.getString(0);
                    SearchHistoryModel model = new SearchHistoryModel();
                    model.setContent(content);
                    if(!TextUtils.isEmpty(model.getContent())) {
                        list.add(0, model);
                    }
                    // The counter also counts rows with empty content, so the cap of 20 applies to
                    // rows read and the list can hold fewer.
                    if(++index >= 20){
                        break;
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public static void loadHistory(DatabaseExecutor.DAOCallBack<List<SearchHistoryModel>> callBack) {
        // compute is listHistory itself, so it yields an empty list when the provider is missing.
        DatabaseExecutor.DaoRunnable<List<SearchHistoryModel>> daoRunnable = new DatabaseExecutor.DaoRunnable<List<SearchHistoryModel>>(callBack) {
            @Override
            public List<SearchHistoryModel> compute() {
                return listHistory();
            }
        };
        DatabaseExecutor.executeDaoRunnable(daoRunnable);
    }

    public static void save(SearchHistoryModel searchHistoryModel) {
        if (searchHistoryModel == null || TextUtils.isEmpty(searchHistoryModel.getContent())) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("search_content", searchHistoryModel.getContent());

        // No check for an existing copy is made, so saving a term twice stores two rows.
        DatabaseExecutor.insertAsync(DBConstants.SearchHistory.searchHistoryUri, cv);
    }

    public static void clear(){
        DatabaseExecutor.deleteAsync(DBConstants.SearchHistory.searchHistoryUri);
    }

    /**
     * Removes every stored copy of one search term.
     */
    public static void deleteByContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        DatabaseExecutor.deleteWithSelectionAsync(DBConstants.SearchHistory.searchHistoryUri, "search_content = ? ", new String[] { content });
    }

    private static boolean isDatabaseReady() {
        return DatabaseExecutor.isProviderAvailable(KKMHApp.getInstance(), DBConstants.SearchHistory.searchHistoryUri);
    }
}
