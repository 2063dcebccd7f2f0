/*
 * Holds one topic's details and moves them to and from the topic table of the content provider.
 * fromCursor builds a model from a row and looks up the author with a second query through
 * AuthorModel. save writes a model back and then saves its author on the same sync or async path.
 * findByTopicId and findFavorites read rows, and deleteAll hands removal of the table to
 * DatabaseExecutor. Sentinel values (topicId -1, isFav -1, and free stored as 1 or 0) decide which
 * rows are kept and which columns save writes.
 */
package com.cyvetec.comic.db.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.db.DBConstants;
import com.cyvetec.comic.db.DatabaseExecutor;
import com.cyvetec.comic.rest.model.SpecialOffer;
import com.cyvetec.comic.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class TopicModel {

    /**
     * -1 marks a model with no id yet. save ignores any negative id, and findFavorites drops ids
     * of 0 or less.
     */
    private long topicId = -1;
    /** 漫画人 */
    private AuthorModel author;
    /** 漫画数量 */
    private int comicsCount;
    private String coverImageUrl;
    private long createdAt;
    private String description;
    private String topicOrder;
    private String title;
    private long updatedAt;
    /**
     * -1 means the favourite state is unknown; save then leaves is_fav out of the written values.
     */
    private int isFav = -1;
    private SpecialOffer specialOffer;
    /**
     * save writes special_offer only when this is true. Neither setSpecialOffer nor fromCursor
     * sets it, so a model read from the table and saved again leaves that column out.
     */
    private boolean hasSpecialOffer;
    /**
     * Stored as 1 or 0 behind the boolean accessors. The default of 1 makes a new model free until
     * setFree(false) is called.
     */
    private int free = 1;

    public TopicModel() {
    }

    public TopicModel(long topicId) {
        this.topicId = topicId;
    }


    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public AuthorModel getAuthor() {
        return author;
    }

    public void setAuthor(AuthorModel author) {
        this.author = author;
    }

    public int getComicsCount() {
        return comicsCount;
    }

    public void setComicsCount(int comicsCount) {
        this.comicsCount = comicsCount;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTopicOrder() {
        return topicOrder;
    }

    public void setTopicOrder(String topicOrder) {
        this.topicOrder = topicOrder;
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

    public int getIsFav() {
        return isFav;
    }

    public void setIsFav(int isFav) {
        this.isFav = isFav;
    }

    public SpecialOffer getSpecialOffer() {
        return specialOffer;
    }

    public String getSpecialOfferJson() {
        return GsonUtil.toJson(specialOffer);
    }

    public void setHasSpecialOffer(boolean hasSpecialOffer) {
        this.hasSpecialOffer = hasSpecialOffer;
    }

    public void setSpecialOffer(SpecialOffer specialOffer) {
        this.specialOffer = specialOffer;
    }

    public void setFree(boolean free) {
        this.free = free ? 1 : 0;
    }

    public boolean isFree() {
        return free == 1;
    }

    public static TopicModel findByTopicId(long id){
        TopicModel topic = null;
        if (!isDatabaseReady()) {
            return topic;
        }

        Cursor cursor = null;
        try {
            cursor = KKMHApp
                    .getInstance()
                    .getContentResolver()
                    .query(DBConstants.Topic.topicUri,
                            DBConstants.Topic.topicColumns, "topic_id = ? ",
                            new String[] { String.valueOf(id) }, null);

            // Only the first matching row is used. The result is null when the provider is
            // unavailable or no row matches.
            if(cursor != null && !cursor.isClosed() && cursor.getCount() > 0){
                cursor.moveToFirst();
                topic = TopicModel.fromCursor(cursor);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return topic;
    }

    public static List<TopicModel> findFavorites(){
        // Unlike findByTopicId, this returns an empty list rather than null.
        List<TopicModel> topicModels = new ArrayList<>();
        if (!isDatabaseReady()) {
            return topicModels;
        }
        Cursor cursor = null;
        try {
            cursor = KKMHApp
                    .getInstance()
                    .getContentResolver()
                    .query(DBConstants.Topic.topicUri,
                            DBConstants.Topic.topicColumns, "is_fav = ? ",
                            new String[] { String.valueOf("1") }, null);

            if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Inside the do-while, continue jumps to the moveToNext condition, so a skipped
                // row still advances the cursor.
                do {
                    TopicModel topic = TopicModel.fromCursor(cursor);
                    if(topic == null || topic.getTopicId() <= 0){
                        continue;
                    }
                    topicModels.add(topic);
                }while (cursor.moveToNext());
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return topicModels;
    }

    public static TopicModel fromCursor(Cursor cursor) {
        // Positions follow DBConstants.Topic.topicColumns. Column 1 holds the author id, which
        // costs one extra AuthorModel query per row, and column 10 holds the special offer as
        // JSON.
        TopicModel topic = new TopicModel(cursor.getLong(0));
        topic.setAuthor(AuthorModel.findById(cursor.getLong(1)));
        topic.setComicsCount(cursor.getInt(2));
        topic.setCoverImageUrl(cursor.getString(3));
        topic.setCreatedAt(cursor.getLong(4));
        topic.setDescription(cursor.getString(5));
        topic.setTopicOrder(cursor.getString(6));
        topic.setTitle(cursor.getString(7));
        topic.setUpdatedAt(cursor.getLong(8));
        topic.setIsFav(cursor.getInt(9));
        topic.setSpecialOffer(GsonUtil.fromJson(cursor.getString(10), SpecialOffer.class));
        topic.setFree(cursor.getInt(11) == 1);
        return topic;
    }

    public static void save(boolean sync, TopicModel topic) {
        // Null topics and negative ids are dropped before anything is written, the author
        // included.
        if(topic == null || topic.getTopicId() < 0){
            return;
        }

        ContentValues values = new ContentValues();

        values.put("topic_id", topic.getTopicId());
        // author_id is written only when an author is attached.
        if(topic.getAuthor() != null) values.put("author_id", topic.getAuthor().getAuthorId());
        values.put("comics_count", topic.getComicsCount());
        values.put("cover_image_url", topic.getCoverImageUrl());
        values.put("created_at", topic.getCreatedAt());
        values.put("description", topic.getDescription());
        values.put("topic_order", topic.getTopicOrder());
        values.put("title", topic.getTitle());
        values.put("updated_at", topic.getUpdatedAt());
        if (topic.getIsFav() != -1) {
            values.put("is_fav", topic.getIsFav());
        }
        if (topic.hasSpecialOffer) {
            values.put("special_offer", topic.getSpecialOfferJson());
        }
        values.put("is_free", topic.isFree() ? 1 : 0);

        // The sync path checks the provider and returns before the author save when it is
        // unavailable. The async path passes the values to DatabaseExecutor.updateAsync without a
        // check here.
        if(sync){
            if(!isDatabaseReady()){return;}
            KKMHApp.getInstance()
                    .getContentResolver().update(DBConstants.Topic.topicUri,values,null,null);
        }else{
            DatabaseExecutor.updateAsync(
                    DBConstants.Topic.topicUri,
                    values);
        }

        // The author is saved after the topic, on the same sync or async path.
        AuthorModel.save(sync, topic.getAuthor());
    }

    public static void deleteAll(){
        // Only the topic URI is passed, with no selection.
        DatabaseExecutor.deleteAsync(DBConstants.Topic.topicUri);
    }

    /**
     * Same check as in TopicHistoryModel, but keyed on the topic URI.
     */
    private static boolean isDatabaseReady(){
        return DatabaseExecutor.isProviderAvailable(KKMHApp.getInstance(), DBConstants.Topic.topicUri);
    }

}
