/*
 * Maps notification messages between a content provider table and plain model objects. fromCursor
 * turns one row into a model by fixed column positions, and listRecent applies it to the newest
 * rows by notify_at. save goes the other way: it builds column values from the getters and writes
 * them either at once or through DatabaseExecutor's async path, then hands the attached author to
 * AuthorModel. listRecent and the synchronous save first check that the provider for the table's
 * URI is available. Identity is the notification id: equals compares only that, and ids of zero or
 * less are dropped on both read and save.
 */
package com.cyvetec.comic.db.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.db.DBConstants;
import com.cyvetec.comic.db.DatabaseExecutor;

import java.util.ArrayList;
import java.util.List;

public class NotiMessageModel {

    /**
     * Identifier that equals compares and that save and listRecent require to be above zero.
     */
    private long notiId;
	private String title;
	private String messageImage;
	private String description;
	private int messageType;
	private int actionType;
    private long targetId;
    private String targetTitle;
    private String targetAppUrl;
    private String targetWebUrl;
    private String targetPackageName;
    private String targetGuideName;
    private long notifyAt;
    private long since;
    private long maxSince;

    /**
     * Loaded in fromCursor from column 14 through AuthorModel.findById; save stores its id as
     * send_user_id only when it is set.
     */
    private AuthorModel author;
    private int broadcast;

    public NotiMessageModel(){}

    public NotiMessageModel(long id) {
        this.notiId = id;
    }

    public long getNotiId() {
        return notiId;
    }

    public void setNotiId(long notiId) {
        this.notiId = notiId;
    }

    public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

    public String getMessageImage() {
        return messageImage;
    }

    public void setMessageImage(String messageImage) {
        this.messageImage = messageImage;
    }

    public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public long getTargetId() {
		return targetId;
	}

	public void setTargetId(long targetId) {
		this.targetId = targetId;
	}

    public void setTargetTitle(String targetTitle) {
        this.targetTitle = targetTitle;
    }

    public String getTargetTitle() {
        return targetTitle;
    }

    public String getTargetAppUrl() {
        return targetAppUrl;
    }

    public void setTargetAppUrl(String targetAppUrl) {
        this.targetAppUrl = targetAppUrl;
    }

    public String getTargetWebUrl() {
        return targetWebUrl;
    }

    public void setTargetWebUrl(String targetWebUrl) {
        this.targetWebUrl = targetWebUrl;
    }

    public String getTargetPackageName() {
        return targetPackageName;
    }

    public void setTargetPackageName(String targetPackageName) {
        this.targetPackageName = targetPackageName;
    }

    public String getTargetGuideName() {
        return targetGuideName;
    }

    public void setTargetGuideName(String targetGuideName) {
        this.targetGuideName = targetGuideName;
    }

    public long getNotifyAt() {
        return notifyAt;
    }

    public void setNotifyAt(long notifyAt) {
        this.notifyAt = notifyAt;
    }

    public AuthorModel getAuthor() {
        return author;
    }

    public void setAuthor(AuthorModel author) {
        this.author = author;
    }

    public long getMaxSince() {
        return maxSince;
    }

    public void setMaxSince(long maxSince) {
        this.maxSince = maxSince;
    }

    public long getSince() {
        return since;
    }

    public void setSince(long since) {
        this.since = since;
    }

    public int getBroadcast() {
        return broadcast;
    }

    public void setBroadcast(int broadcast) {
        this.broadcast = broadcast;
    }

    /**
     * Two models are equal when their notification ids match, whatever their other fields hold.
     */
    @Override
    public boolean equals(Object o) {
        return (o instanceof NotiMessageModel)
                && (((NotiMessageModel) o).getNotiId() == this.getNotiId());
    }

    /**
     * Reads by fixed position, so the order of DBConstants.MessageNoti.messageNotiColumns must
     * match these indexes: 15 is the id, 16 is broadcast and 14 is the author key. Columns 1 to 11
     * hold the text, type, target fields and notify_at, 12 is maxSince, 13 is since and 17 is
     * targetTitle. Column 0 is not read, and the cursor must already be on a row.
     */
    public static NotiMessageModel fromCursor(Cursor cursor) {
        NotiMessageModel model = new NotiMessageModel(cursor.getLong(15));
        model.setBroadcast(cursor.getInt(16));
        model.setAuthor(AuthorModel.findById(cursor.getLong(14)));
        model.setTitle(cursor.getString(1));
        model.setMessageImage(cursor.getString(2));
        model.setDescription(cursor.getString(3));
        model.setMessageType(cursor.getInt(4));
        model.setActionType(cursor.getInt(5));
        model.setTargetId(cursor.getLong(6));
        model.setTargetTitle(cursor.getString(17));
        model.setTargetAppUrl(cursor.getString(7));
        model.setTargetWebUrl(cursor.getString(8));
        model.setTargetPackageName(cursor.getString(9));
        model.setTargetGuideName(cursor.getString(10));
        model.setNotifyAt(cursor.getLong(11));
        model.setSince(cursor.getLong(13));
        model.setMaxSince(cursor.getLong(12));
        return model;
    }


    public static List<NotiMessageModel> listRecent(int number) {
        List<NotiMessageModel> list = new ArrayList<NotiMessageModel>();
        if (!isDatabaseReady()) {
            return list;
        }

        Cursor cursor = null;
        try {
            // The row limit is appended to the sort order, so with number 10 the order becomes
            // "notify_at desc limit 10", newest first.
            cursor = KKMHApp.getInstance().getContentResolver()
                    .query(DBConstants.MessageNoti.messageNotiUri,
                            DBConstants.MessageNoti.messageNotiColumns, null,
                            null, "notify_at desc limit " + number);
            // An empty cursor leaves the list empty; query errors are not caught here and reach
            // the caller after the cursor is closed.
            if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    NotiMessageModel mm = fromCursor(cursor);
                    // Rows whose id is zero or less are skipped, so fewer than number models can
                    // come back.
                    if (mm != null && mm.getNotiId() > 0) {
                        list.add(mm);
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

    public static void save(boolean sync, NotiMessageModel messageModel) {
        // Same id rule as listRecent: nothing is written for a missing model or an id of zero or
        // less.
        if (messageModel == null || messageModel.getNotiId() <= 0) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("noti_id", messageModel.getNotiId());
        cv.put("broadcast", messageModel.getBroadcast());
        // Without an author the send_user_id column is left out of the values rather than set to
        // null.
        if(messageModel.getAuthor() != null) {
            cv.put("send_user_id", messageModel.getAuthor().getAuthorId());
        }
        cv.put("title", messageModel.getTitle());
        cv.put("message_image", messageModel.getMessageImage());
        cv.put("description", messageModel.getDescription());
        cv.put("message_type", messageModel.getMessageType());
        cv.put("action_type", messageModel.getActionType());
        cv.put("target_id", messageModel.getTargetId());
        cv.put("target_app_url", messageModel.getTargetAppUrl());
        cv.put("target_title", messageModel.getTargetTitle());
        cv.put("target_web_url", messageModel.getTargetWebUrl());
        cv.put("target_package_name", messageModel.getTargetPackageName());
        cv.put("target_guide_name", messageModel.getTargetGuideName());
        cv.put("notify_at", messageModel.getNotifyAt());
        cv.put("max_since", messageModel.getMaxSince());
        cv.put("since", messageModel.getSince());

        // The synchronous path checks the provider first and returns without saving the author
        // when it is missing; the update passes no selection, so which rows it touches is left to
        // the provider.
        if(sync) {
            if(!isDatabaseReady()) {
                return;
            }
            KKMHApp.getInstance().getContentResolver().update(DBConstants.MessageNoti.messageNotiUri, cv, null, null);
        } else {
            // The asynchronous path makes no readiness check here and hands the values to
            // DatabaseExecutor.
            DatabaseExecutor.updateAsync(DBConstants.MessageNoti.messageNotiUri, cv);
        }
        // Runs after the message write on either path, with the same sync flag, even when
        // getAuthor returns null.
        AuthorModel.save(sync, messageModel.getAuthor());
    }

    /**
     * Passes only the table URI to DatabaseExecutor.deleteAsync, with no readiness check or
     * selection here.
     */
    public static void clear(){
        DatabaseExecutor.deleteAsync(DBConstants.MessageNoti.messageNotiUri);
    }

    private static boolean isDatabaseReady() {
        return DatabaseExecutor.isProviderAvailable(KKMHApp.getInstance(), DBConstants.MessageNoti.messageNotiUri);
    }
}
