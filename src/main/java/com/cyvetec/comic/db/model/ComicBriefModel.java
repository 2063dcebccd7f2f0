/*
 * Caches brief comic entries in the table behind DBConstants.ComicBrief.comicBriefUri, grouped by
 * a cache index and a data category. listByIndexAndCategory reads one group and builds each entry
 * through fromCursor, which also loads the entry's topic through TopicModel. save writes an entry
 * and then hands its topic to TopicModel.save. removeByIndexAndCategory deletes one group and
 * clearAll deletes everything. The sync flag decides whether writes go directly through the
 * ContentResolver or are passed to DatabaseExecutor.
 */
package com.cyvetec.comic.db.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.db.DBConstants;
import com.cyvetec.comic.db.DatabaseExecutor;

import java.util.ArrayList;
import java.util.List;

public class ComicBriefModel {

    /**
     * -1 marks an entry with no id. save skips any negative id, and listing drops ids of 0 or
     * less.
     */
    private long comicId = -1;
    /**
     * Only the topic's id is stored with the brief; the full topic is saved and read through
     * TopicModel.
     */
    private TopicModel topic;
    private long commentsCount;
    private String coverImageUrl;
    private long createdAt;
    private long likesCount;
    private String title;
    private long updatedAt;
    private String url;
    private boolean liked;
    private long sharedCount;
    private String labelText;
    private String labelTextColor;
    private String labelColor;
    /**
     * Together with dataCategory, this selects the group an entry belongs to when listing and
     * removing.
     */
    private int cacheIndex;
    private long since;
    private int serialNo;
    /**
     * Stays 0 for entries whose category is never set, which is then the category they are saved
     * and listed under.
     */
    private int dataCategory= 0;
    private boolean free;
    private int payment;
    private boolean canView;

    public static int CATEGORY_SIX = 6;
    public static int CATEGORY_SEVEN = 7;
    public static int CATEGORY_EIGHT = 8;

    public ComicBriefModel() {
    }

    public ComicBriefModel(long comicId) {
        this.comicId = comicId;
    }

    public long getComicId() {
        return comicId;
    }

    public void setComicId(long comicId) {
        this.comicId = comicId;
    }

    public TopicModel getTopic() {
        return topic;
    }

    public void setTopic(TopicModel topic) {
        this.topic = topic;
    }

    public long getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(long commentsCount) {
        this.commentsCount = commentsCount;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(long likesCount) {
        this.likesCount = likesCount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }


    public long getSharedCount() {
        return sharedCount;
    }

    public void setSharedCount(long sharedCount) {
        this.sharedCount = sharedCount;
    }

    public String getLabelText() {
        return labelText;
    }

    public void setLabelText(String labelText) {
        this.labelText = labelText;
    }

    public String getLabelTextColor() {
        return labelTextColor;
    }

    public void setLabelTextColor(String labelTextColor) {
        this.labelTextColor = labelTextColor;
    }

    public String getLabelColor() {
        return labelColor;
    }

    public void setLabelColor(String labelColor) {
        this.labelColor = labelColor;
    }


    public int getCacheIndex() {
        return cacheIndex;
    }

    public void setCacheIndex(int cacheIndex) {
        this.cacheIndex = cacheIndex;
    }

    public long getSince() {
        return since;
    }

    public void setSince(long since) {
        this.since = since;
    }

    public void setSerialNo(int serialNo) {
        this.serialNo = serialNo;
    }

    public int getSerialNo() {
        return serialNo;
    }

    public int getDataCategory() {
        return dataCategory;
    }

    public void setDataCategory(int dataCategory) {
        this.dataCategory = dataCategory;
    }

    public boolean isFree() {
        return this.free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public void setPayment(int payment) {
        this.payment = payment;
    }

    public int getPayment() {
        return this.payment;
    }

    public boolean isCanView() {
        return canView;
    }

    public void setCanView(boolean canView) {
        this.canView = canView;
    }

    @Override
    public boolean equals(Object o) {
        // Two briefs are equal when comic id, cache index and data category all match. Title,
        // counts and every other field are ignored, so the same comic cached in two groups gives
        // two unequal entries.
        if(o instanceof ComicBriefModel){
            ComicBriefModel b = (ComicBriefModel) o;
            return b.getComicId() == this.getComicId()
                    && b.getCacheIndex() == this.getCacheIndex() && b.getDataCategory() == this.getDataCategory();
        }
        return false;
    }

    /**
     * Returns an empty list, never null, when the provider is unavailable or the group has no
     * rows.
     */
    public static List<ComicBriefModel> listByIndexAndCategory(int index, int dataCategory) {
        List<ComicBriefModel> models = new ArrayList<>();
        if (!isTableReady()) {
            return models;
        }
        Cursor cursor = null;
        try {
            // Both values are passed as strings, so index 2 with category 6 selects rows where
            // cache_index = 2 and data_category = 6.
            cursor = KKMHApp.getInstance().getContentResolver().query(DBConstants.ComicBrief.comicBriefUri, DBConstants.ComicBrief.comicBriefColumns, "cache_index = ?  and data_category = ? ", new String[] { String.valueOf(index),String.valueOf(dataCategory) }, null);
            if (null != cursor && !cursor.isClosed() && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    ComicBriefModel model = ComicBriefModel.fromCursor(cursor);
                    // Rows whose comic id is 0 or less are dropped, so the list can be shorter
                    // than the cursor's row count.
                    if (null != model && model.getComicId() > 0) {
                        models.add(model);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            // Closed in finally, so the cursor is released even if fromCursor or a topic lookup
            // throws.
            if (null != cursor) {
                cursor.close();
            }
        }
        return models;
    }

    /**
     * Column indexes follow the order of DBConstants.ComicBrief.comicBriefColumns. Each row also triggers
     * a separate TopicModel.findByTopicId lookup, so listing n rows makes n extra topic queries.
     */
    public static ComicBriefModel fromCursor(Cursor cursor) {
        ComicBriefModel model = new ComicBriefModel(cursor.getLong(0));
        model.topic = TopicModel.findByTopicId(cursor.getLong(1));
        model.commentsCount = cursor.getLong(2);
        model.coverImageUrl = cursor.getString(3);
        model.createdAt = cursor.getLong(4);
        model.likesCount = cursor.getLong(5);
        model.title = cursor.getString(6);
        model.updatedAt = cursor.getLong(7);
        model.url = cursor.getString(8);
        // Boolean columns such as is_liked, is_free and can_view count as true only when they hold
        // exactly 1.
        model.liked = cursor.getInt(9) == 1;
        model.sharedCount = cursor.getLong(10);
        model.labelText = cursor.getString(11);
        model.labelTextColor = cursor.getString(12);
        model.labelColor = cursor.getString(13);
        model.cacheIndex = cursor.getInt(14);
        model.since = cursor.getLong(15);
        model.serialNo = cursor.getInt(16);
        model.dataCategory = cursor.getInt(17);
        model.free = cursor.getInt(18) == 1;
        model.payment = cursor.getInt(19);
        model.canView = cursor.getInt(20) == 1;
        return model;
    }

    public static void save(boolean sync, ComicBriefModel model) {
        // A null model or the default id of -1 makes save a no-op, and its topic is not saved
        // either.
        if (model == null || model.getComicId() < 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("comic_id", model.getComicId());
        // Without a topic, topic_id is simply absent from the values.
        if(model.getTopic() != null)
            values.put("topic_id", model.getTopic().getTopicId());

        values.put("comments_count", model.getCommentsCount());
        values.put("cover_image_url", model.getCoverImageUrl());
        values.put("created_at", model.getCreatedAt());
        values.put("likes_count", model.getLikesCount());
        values.put("title", model.getTitle());
        values.put("updated_at", model.getUpdatedAt());
        values.put("url", model.getUrl());
        // is_liked and is_free are put as Boolean values, while can_view is converted to 1 or 0
        // below.
        values.put("is_liked", model.isLiked());
        values.put("shared_count", model.getSharedCount());
        values.put("label_text", model.getLabelText());
        values.put("label_text_color", model.getLabelTextColor());
        values.put("label_color", model.getLabelColor());
        values.put("cache_index", model.getCacheIndex());
        values.put("since", model.getSince());
        values.put("serial_no", model.getSerialNo());
        values.put("data_category", model.getDataCategory());
        values.put("is_free", model.isFree());
        values.put("payment", model.getPayment());
        values.put("can_view", model.isCanView() ? 1 : 0);

        // In sync mode, an unavailable provider returns before the topic is saved. In async mode,
        // the values go to DatabaseExecutor.updateAsync with no check at this level.
        if (sync) {
            if (!isTableReady()) {
                return;
            }
            KKMHApp.getInstance().getContentResolver().update(DBConstants.ComicBrief.comicBriefUri, values, null, null);
        } else {
            DatabaseExecutor.updateAsync(DBConstants.ComicBrief.comicBriefUri, values);
        }
        // Runs after the brief write, with the same sync flag, and also when getTopic returned
        // null.
        TopicModel.save(sync, model.getTopic());
    }

    public static void clearAll() {
        // Deletes the brief rows of every group through DatabaseExecutor.deleteAsync.
        DatabaseExecutor.deleteAsync(DBConstants.ComicBrief.comicBriefUri);
    }

    public static void removeByIndexAndCategory(boolean sync, int index, int dataCategory) {
        // Negative indexes are ignored, while any dataCategory is accepted.
        if (index < 0) {
            return;
        }
        // The same selection and arguments serve both the direct delete and the queued one, so
        // either path removes exactly one group.
        String[] selectionArgs=new String[]{String.valueOf(index),String.valueOf(dataCategory)};
        if (sync) {
            if (isTableReady()) {
                KKMHApp.getInstance().getContentResolver().delete(DBConstants.ComicBrief.comicBriefUri,"cache_index =?  and data_category =? ", selectionArgs);
            }
        } else {
            DatabaseExecutor.deleteWithSelectionAsync(DBConstants.ComicBrief.comicBriefUri, "cache_index =?  and data_category =? ", selectionArgs);
        }
    }

    private static boolean isTableReady() {
        return DatabaseExecutor.isProviderAvailable(KKMHApp.getInstance(), DBConstants.ComicBrief.comicBriefUri);
    }
}
