/*
 * Persists full comic records in the table behind DBConstants.Comic.comicUri, keyed by comic_id.
 * findById reads one row and builds the object through fromCursor, which also loads the topic
 * through TopicModel. save writes every field, then saves the topic through TopicModel.save after
 * first marking it as having a special offer. clearAll deletes all rows, and clearNonFree deletes
 * only those stored with is_free = 0. Direct ContentResolver calls are guarded by isTableReady;
 * the others go through DatabaseExecutor.
 */
package com.cyvetec.comic.db.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.db.DBConstants;
import com.cyvetec.comic.db.DatabaseExecutor;

public class ComicModel {
    /**
     * -1 marks a comic with no id, and save ignores any negative id.
     */
    private long comicId = -1;
    private TopicModel topic;

    private boolean favourite;
    /**
     * Both neighbour ids default to 0 and are stored and read back as plain longs.
     */
    private long nextComicId;
    private long previousComicId;

    private long commentsCount;
    private String coverImageUrl;
    private long createdAt;
    private long likesCount;
    private String title;
    private long updatedAt;
    private String url;
    private boolean liked;

    private int serialNo;
    private boolean free;
    private int payment;
    private boolean canView;

    /**
     * Held and stored in the images column as a single string.
     */
    private String images;

    public ComicModel() {

    }


    public ComicModel(long comicId) {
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

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public long getNextComicId() {
        return nextComicId;
    }

    public void setNextComicId(long nextComicId) {
        this.nextComicId = nextComicId;
    }

    public long getPreviousComicId() {
        return previousComicId;
    }

    public void setPreviousComicId(long previousComicId) {
        this.previousComicId = previousComicId;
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

    public int getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(int serialNo) {
        this.serialNo = serialNo;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public int getPayment() {
        return payment;
    }

    public void setPayment(int payment) {
        this.payment = payment;
    }

    public boolean isCanView() {
        return canView;
    }

    public void setCanView(boolean canView) {
        this.canView = canView;
    }

    /**
     * Returns null when the provider is unavailable or no row has this comic_id; with several
     * matches, only the first is used.
     */
    public static ComicModel findById(long id) {
        if (!isTableReady()) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = KKMHApp.getInstance().getContentResolver().query(DBConstants.Comic.comicUri, DBConstants.Comic.comicColumns, "comic_id = ? ", new String[] { String.valueOf(id) }, null);
            if (null != cursor && !cursor.isClosed() && cursor.getCount() > 0) {
                cursor.moveToFirst();
                return fromCursor(cursor);
            }
        } finally {
            // Closed in finally, so the cursor is released even if fromCursor or its topic lookup
            // throws.
            if (null != cursor) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Column indexes follow the order of DBConstants.Comic.comicColumns, which is not the order used
     * in save(). Each call also runs a separate topic lookup.
     */
    public static ComicModel fromCursor(Cursor cursor) {
        ComicModel model = new ComicModel(cursor.getLong(0));
        model.topic = TopicModel.findByTopicId(cursor.getLong(1));
        model.images = cursor.getString(2);
        // Boolean columns count as true only when they hold exactly 1.
        model.favourite = cursor.getInt(3) == 1;
        model.nextComicId = cursor.getLong(4);
        model.previousComicId = cursor.getLong(5);
        model.commentsCount = cursor.getLong(6);
        model.coverImageUrl = cursor.getString(7);
        model.createdAt = cursor.getLong(8);
        model.likesCount = cursor.getLong(9);
        model.title = cursor.getString(10);
        model.updatedAt = cursor.getLong(11);
        model.url = cursor.getString(12);
        model.liked = cursor.getInt(13) == 1;
        model.serialNo = cursor.getInt(14);
        model.free = cursor.getInt(15) == 1;
        model.payment = cursor.getInt(16);
        model.canView = cursor.getInt(17) == 1;
        return model;
    }

    public static void save(boolean sync, ComicModel model) {
        // A null model or the default id of -1 leaves both the comic and its topic unsaved.
        if (model == null || model.getComicId() < 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("comic_id", model.getComicId());
        if (model.getTopic() != null) {
            values.put("topic_id", model.getTopic().getTopicId());
            // This changes the caller's TopicModel, so the flag is set in memory even if the write
            // below is skipped. It is also the object later passed to TopicModel.save.
            model.getTopic().setHasSpecialOffer(true);
        }
        values.put("comments_count", model.getCommentsCount());
        values.put("cover_image_url", model.getCoverImageUrl());
        values.put("created_at", model.getCreatedAt());
        values.put("likes_count", model.getLikesCount());
        values.put("title", model.getTitle());
        values.put("updated_at", model.getUpdatedAt());
        values.put("url", model.getUrl());
        // is_liked and is_favourite are put as Boolean values, while is_free and can_view are
        // converted to 1 or 0. Writing 0 for a comic that is not free is what lets clearNonFree's
        // is_free = 0 selection match it.
        values.put("is_liked", model.isLiked());
        values.put("images", model.getImages());
        values.put("is_favourite", model.isFavourite());
        values.put("next_comic_id", model.getNextComicId());
        values.put("previous_comic_id", model.getPreviousComicId());
        values.put("serial_no", model.getSerialNo());
        values.put("is_free", model.isFree() ? 1 : 0);
        values.put("payment", model.getPayment());
        values.put("can_view", model.isCanView() ? 1 : 0);

        // In sync mode, an unavailable provider returns before the topic is saved. Otherwise, the
        // values go to DatabaseExecutor.updateAsync with no check at this level.
        if (sync) {
            if (!isTableReady()) {
                return;
            }
            KKMHApp.getInstance().getContentResolver().update(DBConstants.Comic.comicUri, values, null, null);
        } else {
            DatabaseExecutor.updateAsync(DBConstants.Comic.comicUri, values);
        }
        // Uses the same sync flag as the comic write and runs even when the topic is null.
        TopicModel.save(sync, model.getTopic());
    }

    public static void clearAll() {
        // Deletes all comic rows, free or not, through DatabaseExecutor.deleteAsync.
        DatabaseExecutor.deleteAsync(DBConstants.Comic.comicUri);
    }

    public static void clearNonFree() {
        // The selection has no placeholders, so the argument array is null, and rows with is_free
        // = 1 are kept.
        DatabaseExecutor.deleteWithSelectionAsync(DBConstants.Comic.comicUri, "is_free = 0 ", null);
    }

    private static boolean isTableReady() {
        return DatabaseExecutor.isProviderAvailable(KKMHApp.getInstance(), DBConstants.Comic.comicUri);
    }
}
