/*
 * Persists feeds and their images in a feed table and a feed_image table, which are linked by the
 * identity column. Reads go through the content resolver, while writes take the writable database
 * from KKMHDatabaseHelper and run inside transactions, so that a feed and its images change
 * together. The code handles two kinds of data. FeedModel rows are upserted by identity, and their
 * images are upserted by identity and path. Lists of REST Feed objects are written with account,
 * source, target and list position, then read back in that order and removed as a group. On a
 * FeedModel, the setters keep the images list and the imagePaths array in step.
 */
package com.cyvetec.comic.db.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.db.DBConstants;
import com.cyvetec.comic.db.DatabaseExecutor;
import com.cyvetec.comic.db.KKMHDatabaseHelper;
import com.cyvetec.comic.rest.model.Feed;
import com.cyvetec.comic.rest.model.User;
import com.cyvetec.comic.util.FileUtil;
import com.cyvetec.comic.util.GsonUtil;
import com.cyvetec.comic.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FeedModel {

    private final static String TAG = FeedModel.class.getSimpleName();

    public int rowId;

    public String userId;

    public int feedType;

    public long createAt;

    public String identity;

    public String imageBase;

    public String content;

    /******************Feed 话题链接字段*******************/
    public long relatedTopicId;
    public String relatedTopicName;
    public String linkName;
    public String relatedLink;
    public String linkPlatform;
    /******************Feed 话题链接字段*******************/

    // 图片列表
    private List<FeedImageModel> images;

    // 图片路径列表
    private String[] imagePaths;

    private String sourceTag;

    /**
     * Replaces images with fresh entries built from the paths, each with status 0 and rank equal
     * to its index. Any upload keys or statuses from the previous list are lost.
     */
    public void setImagePaths(String[] paths){
        this.imagePaths = paths;
        syncImagesFromPaths();
    }

    public String[] getImagePaths(){
        return this.imagePaths;
    }

    public List<FeedImageModel> getImages() {
        return images;
    }

    /**
     * The given list is sorted by rank in place, and imagePaths is then rebuilt from it.
     */
    public void setImages(List<FeedImageModel> images) {
        this.images = images;
        syncPathsFromImages();
    }

    public void setSourceTag(String sourceTag){
        this.sourceTag = sourceTag;
    }

    public String getSourceTag(){
        return this.sourceTag;
    }

    /**
     * A null array clears images. An empty array leaves images as it was, because the list is
     * rebuilt only when there is at least one path.
     */
    private void syncImagesFromPaths(){
        if(this.imagePaths == null) {
            this.images = null;
        }else{
            int length;
            if((length = imagePaths.length) > 0){
                images = new ArrayList<FeedModel.FeedImageModel>(length);
                FeedImageModel imageModel;
                for(int index = 0; index < length; ++index){
                    imageModel = new FeedImageModel();
                    imageModel.status = 0;
                    imageModel.imagePath = imagePaths[index];
                    imageModel.rank = index;
                    images.add(imageModel);
                }
                // Ranks were just assigned in ascending index order, so this sort keeps the
                // array's order.
                sortImages();
            }
        }
    }

    /**
     * Sorting first makes imagePaths[i] the path of the i-th image by rank. A null entry in the
     * list leaves a null slot, and an empty list leaves imagePaths unchanged.
     */
    private void syncPathsFromImages(){
        if(images == null){
            imagePaths = null;
        }else{
            int length;
            if((length = images.size()) > 0){
                sortImages();
                imagePaths = new String[length];
                FeedImageModel imageModel;
                for(int index = 0; index < length; ++index){
                    imageModel = images.get(index);
                    if(imageModel != null) {
                        imagePaths[index] = imageModel.imagePath;
                    }
                }
            }
        }
    }

    /**
     * The image entries in the JSON are the upload keys (qiniuKey), not local paths, in rank
     * order. When there are no images the images field is never set.
     */
    public String toContentJson(){
        Feed.Content content = new Feed.Content();
        content.setIdentity(this.identity);
        content.setImgBaseUrl(this.imageBase);
        content.setText(this.content);
        if(!Utility.isEmpty(images)) {
            sortImages();
            int size = images.size();
            String[] contentImagePaths = new String[size];
            for(int i = 0; i < size; ++i){
                contentImagePaths[i] = images.get(i).qiniuKey;
            }
            content.setImages(contentImagePaths);
        }
        return GsonUtil.toJson(content);
    }

    /**
     * The add-feed request's images: the upload keys in rank order, as a JSON array.
     */
    public String getImagesParam(){
        // Yields "[]" when there are no images.
        List<String> keys = new ArrayList<String>();
        if(!Utility.isEmpty(images)) {
            sortImages();
            for (FeedImageModel image : images) {
                keys.add(image.qiniuKey);
            }
        }
        return GsonUtil.toJson(keys);
    }

    /**
     * The add-feed request's extra: the content JSON, which carries identity and image base.
     */
    public String getExtraParam(){
        return toContentJson();
    }

    /**
     * Requires images to be non-null, because Collections.sort on null throws. The caller's list
     * is reordered in place. Ranks come from list indexes, so the subtraction compares small
     * non-negative numbers.
     */
    public void sortImages(){
        Collections.sort(images, new Comparator<FeedModel.FeedImageModel>() {
            @Override
            public int compare(FeedModel.FeedImageModel first, FeedModel.FeedImageModel second) {
                return first.rank - second.rank;
            }
        });
    }

    /**
     * Two feeds are equal when they share the same non-null identity. A feed with a null identity
     * is never equal to anything, itself included.
     */
    @Override
    public boolean equals(Object o) {
        FeedModel other = null;
        return (o instanceof FeedModel) && (other = (FeedModel) o)!=null
                && other.identity != null
                && other.identity.equals(this.identity);
    }

    /**
     * One image of a feed, matching a feed_image row. In this file, status 0 or NULL marks an
     * image that queryFirstPending will pick, and insertFeed stores 2.
     */
    public static class FeedImageModel{
        public int rowId;
        public int rank;
        public String imagePath;
        public int status;
        public String qiniuKey;
        public String identity;
        public String accountId;
        public int useTarget;
        public int feedSource;

        /**
         * True only when the model is present and its local file exists.
         */
        private static boolean hasLocalFile(FeedImageModel model){
            return model == null? false : FileUtil.fileExists(model.imagePath);
        }

        /**
         * Reads by position, so it relies on DBConstants.FeedImage.feedImageColumns being ordered
         * as _id, identity, image_path, qiniu_key, status, rank.
         */
        private static FeedImageModel fromCursor(Cursor cursor){
            FeedImageModel image = new FeedImageModel();
            image.rowId = cursor.getInt(0);
            image.imagePath = cursor.getString(2);
            image.identity = cursor.getString(1);
            image.qiniuKey = cursor.getString(3);
            image.status = cursor.getInt(4);
            image.rank = cursor.getInt(5);
            return image;
        }

        /**
         * Writes the account, source and target columns as well, which queryImagePaths and
         * deleteBySource filter on. The row id is omitted so the database assigns _id.
         */
        private static ContentValues toContentValues(FeedImageModel image){
            ContentValues values = new ContentValues();
            values.put("qiniu_key", image.qiniuKey);
            values.put("image_path", image.imagePath);
            values.put("rank", image.rank);
            values.put("status", image.status);
            values.put("identity", image.identity);
            values.put("account_id", image.accountId);
            values.put("feed_source", image.feedSource);
            values.put("use_target", image.useTarget);
            return values;
        }

        /**
         * With identity "x", source 1 and target 2, the filter is "identity='x' AND
         * feed_source='1' AND use_target='2'", plus an account_id test unless allUserId is set.
         * Paths come back in rank order, and the method returns null when the provider is down or
         * nothing matches.
         */
        public static String[] queryImagePaths(String identity, String userId, int source, int useTarget, boolean allUserId){
            if(!isFeedImageDbReady()){
                return null;
            }
            Cursor cursor = null;
            try {
                String whereClause = FeedModel.whereEquals("identity", identity)
                        + " AND " + FeedModel.whereEquals("feed_source", "" + source)
                        + " AND " + FeedModel.whereEquals("use_target", "" + useTarget);
                if(!allUserId) whereClause += " AND " + FeedModel.whereEquals("account_id", userId);
                cursor = KKMHApp.getInstance().getContentResolver().query(
                        DBConstants.FeedImage.feedImageUri,
                        new String[]{"image_path"},
                        whereClause,
                        null,
                        "rank ASC "
                );
                if(cursor != null && !cursor.isClosed()) {
                    int cnt = cursor.getCount();
                    if (cnt > 0) {
                        String[] result = new String[cnt];
                        int index = 0;
                        while(cursor.moveToNext()){
                            // The array is sized from the cursor's row count, so each row fills
                            // exactly one slot.
                            result[index++] = cursor.getString(0);
                        }
                        return result;
                    }
                }
            }finally {
                if(cursor != null){
                    cursor.close();
                }
            }
            return null;
        }

        /**
         * Returns null when there are no rows. It can also return an empty list, when rows exist
         * but none of their local files are still on disk, because those images are dropped.
         */
        public static List<FeedImageModel> queryByIdentity(String identity){
            if(!isFeedImageDbReady()){
                return null;
            }
            Cursor cursor = null;
            try {
                cursor = KKMHApp.getInstance().getContentResolver().query(
                        DBConstants.FeedImage.feedImageUri,
                        DBConstants.FeedImage.feedImageColumns,
                        "identity = ? ",
                        new String[]{identity},
                        "rank ASC "
                );
                if(cursor != null && !cursor.isClosed()){
                    int cnt = cursor.getCount();
                    if(cnt > 0){
                        List<FeedImageModel> result = new ArrayList<FeedModel.FeedImageModel>(cnt);
                        FeedImageModel image;
                        while(cursor.moveToNext()){
                           image = fromCursor(cursor);
                            if(hasLocalFile(image)) result.add(image);
                        }
                        return result;
                    }
                }
            }finally {
                if(cursor != null) cursor.close();
            }
            return null;
        }

        /**
         * Rows are matched by rowId, so the model must come from a query. The upload key is
         * written only when non-empty, so a blank key never clears a stored one.
         */
        public static void updateStatus(FeedImageModel model){
            if(isFeedImageDbReady()){
                ContentValues values = new ContentValues();
                values.put("status", model.status);
                if(!TextUtils.isEmpty(model.qiniuKey)){
                    values.put("qiniu_key", model.qiniuKey);
                }
                KKMHApp.getInstance().getContentResolver().update(
                        DBConstants.FeedImage.feedImageUri,
                        values, "_id = ?", new String[]{"" + model.rowId}
                );
            }
        }

        /**
         * Runs on the handle of the caller's open transaction, so the image insert commits or
         * rolls back together with its feed.
         */
        private static void insertImage(SQLiteDatabase database, FeedImageModel model){
            database.insert("feed_image", null, toContentValues(model));
        }

        /**
         * Returns the lowest-ranked image of the feed whose status is 0 or NULL, or null if there
         * is none. The LIMIT is added through the sort-order string.
         */
        public static FeedImageModel queryFirstPending(String identity){
            if(!isFeedImageDbReady()){
                return null;
            }
            Cursor cursor = null;
            try {
                cursor = KKMHApp.getInstance().getContentResolver().query(
                        DBConstants.FeedImage.feedImageUri,
                        DBConstants.FeedImage.feedImageColumns,
                        FeedModel.whereEquals("identity", identity)
                        + " AND (status=0 OR status IS NULL) ",
                        null,
                        "rank ASC LIMIT 1 "
                );
                if(cursor != null && !cursor.isClosed()){
                    if(cursor.moveToFirst()){
                        return FeedImageModel.fromCursor(cursor);
                    }
                }
            }finally {
                if(cursor != null) cursor.close();
            }
            return null;
        }

    }

    /**
     * Returns feeds with feed_source '0' for the user, newest first. Each row runs one more query
     * to load its images, and the method returns null when none match.
     */
    public static List<FeedModel> queryByUserId(String userId){
        if(!isFeedDbReady())return null;
        Cursor cursor = null;
        try {
            cursor = KKMHApp.getInstance().getContentResolver().query(
                    DBConstants.Feed.feedUri, DBConstants.Feed.feedColumns,
                    whereEquals("user_id", userId) + " AND " +
                            whereEquals("feed_source", "0"),
                    null, "create_at DESC "
            );
            if(cursor != null && !cursor.isClosed()){
                int cnt = cursor.getCount();
                if(cnt > 0){
                    List<FeedModel> results = new ArrayList<FeedModel>(cnt);
                    while(cursor.moveToNext()){
                       results.add(fromCursor(cursor));
                    }
                    return results;
                }
            }
        }finally {
            if(cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * Uses fixed positions from DBConstants.Feed.feedColumns. Positions 7 to 22 hold the cached
     * REST fields that feedFromCursor reads, and they are not read here. Loading the images
     * through setImages fills imagePaths as well.
     */
    private static FeedModel fromCursor(Cursor cursor){
        FeedModel model = new FeedModel();
        model.rowId = cursor.getInt(0);
        model.userId = cursor.getString(1);
        model.feedType = cursor.getInt(2);
        model.createAt = cursor.getLong(6);
        model.identity = cursor.getString(3);
        model.imageBase = cursor.getString(4);
        model.content = cursor.getString(5);
        model.relatedTopicId = cursor.getLong(23);
        model.relatedTopicName = cursor.getString(24);
        model.linkName = cursor.getString(25);
        model.relatedLink = cursor.getString(26);
        model.linkPlatform = cursor.getString(27);
        model.setImages(FeedImageModel.queryByIdentity(model.identity));
        return model;
    }

    /**
     * An exception is logged and swallowed. endTransaction then runs without the success mark, so
     * neither delete is kept.
     */
    public static void deleteByIdentity(String identity){
        if(!isFeedDbReady())return;

        SQLiteDatabase db = KKMHDatabaseHelper.getInstance(KKMHApp.getInstance())
                .getWritableDatabase();
        db.beginTransaction();
        try {
            //delete feed images from feed_image table
            db.delete("feed_image", whereEquals("identity", identity), null);
            //delete feed from feed table
            db.delete("feed", whereEquals("identity", identity), null);
            db.setTransactionSuccessful();
        }catch (Exception e){
            Log.e(TAG, "FeedModel.delete failed - " + e.toString());
        }finally {
            db.endTransaction();
        }
    }

    /**
     * Upserts the feed row by identity. If the row already existed, image rows whose path is no
     * longer in the model are pruned. Each remaining image is then upserted by identity and path.
     * The method returns true only when the transaction was marked successful, and false on any
     * exception or when the provider is unavailable.
     */
    public static boolean saveFeedModel(FeedModel model){
        if(!isFeedDbReady())return false;

        SQLiteDatabase db = KKMHDatabaseHelper.getInstance(KKMHApp.getInstance())
                .getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("user_id", model.userId);
            values.put("feed_type", model.feedType);
            values.put("identity", model.identity);
            values.put("image_base", model.imageBase);
            values.put("content", model.content);
            values.put("create_at", model.createAt);
            values.put("related_topic_id", model.relatedTopicId);
            values.put("related_topic_name", model.relatedTopicName);
            values.put("related_link", model.relatedLink);
            values.put("link_name", model.linkName);
            values.put("link_platform", model.linkPlatform);

            boolean existed = upsertRow(db, "feed", values);

            if(existed){
                String[] imagePaths = model.getImagePaths();
                // When the model has no paths, every image row of this identity is removed.
                if(Utility.isEmpty(imagePaths)) {
                    db.delete("feed_image",
                            whereEquals("identity",
                                    values.getAsString("identity")),
                            null);
                }else{
                    // With paths a.jpg and b'c.jpg this builds "identity='x' AND image_path NOT
                    // IN('a.jpg', 'b''c.jpg')".
                    StringBuilder whereClause = new StringBuilder();
                    whereClause.append(whereEquals("identity", values.getAsString("identity")));
                    whereClause.append(" AND ");
                    whereClause.append("image_path").append(" NOT IN(");

                    for (int i = 0; i < imagePaths.length; i++){
                        if(i > 0) whereClause.append(", ");
                        // quotes are doubled so the path stays a literal
                        whereClause.append("'").append(imagePaths[i] == null ? null : imagePaths[i].replace("'", "''")).append("'");
                    }
                    whereClause.append(")");
                    db.delete("feed_image", whereClause.toString(), null);
                }
            }

            // The values object is reused, so it is cleared first to keep feed columns out of
            // image rows. Status is written only when above 0 and the upload key only when
            // non-empty, so an update never resets a stored status or key.
            if(model.images != null){
                for(FeedImageModel imageModel : model.images){
                    values.clear();
                    values.put("identity", model.identity);
                    values.put("image_path", imageModel.imagePath);
                    if(!TextUtils.isEmpty(imageModel.qiniuKey)) {
                        values.put("qiniu_key", imageModel.qiniuKey);
                    }
                    if(imageModel.status > 0){
                        values.put("status", imageModel.status);
                    }
                    values.put("rank", imageModel.rank);
                    upsertImageRow(db, "feed_image", values);
                }
            }
            db.setTransactionSuccessful();
            return true;
        }catch (Exception e){
            Log.e(TAG, "FeedModel.delete failed - " + e.toString());
        }finally {
            db.endTransaction();
        }
        return false;
    }

    /**
     * Returns whether a feed row with this identity already existed; the caller uses that to
     * decide whether to prune images.
     */
    private static boolean upsertRow(SQLiteDatabase db, String tableName, ContentValues values){
        return upsertWhere(
                db, tableName,
                whereEquals("identity",
                        values.getAsString("identity")),
                null, values
        );
    }

    /**
     * concatenateWhere joins both equality tests with AND, so a row is matched by both identity
     * and path.
     */
    private static void upsertImageRow(SQLiteDatabase db, String tableName, ContentValues values){
        upsertWhere(db, tableName,
                DatabaseUtils.concatenateWhere(
                        whereEquals("identity",
                                values.getAsString("identity")),
                        whereEquals("image_path",
                                values.getAsString("image_path"))
                ),
                null, values);
    }

    // Updates the matching rows or inserts a new one; returns true if a row already existed
    private static boolean upsertWhere(SQLiteDatabase db, String tableName, String where, String[] whereArgs, ContentValues values){
        if(!isFeedDbReady())return false;

        boolean existed = false;
        Cursor cursor = db.query(tableName, new String[]{"_id"},
                where, whereArgs, null, null, null);
        if(cursor == null) return false;
        try {
            if(cursor.getCount() == 0){
                db.insert(tableName, null, values);
            }else{
                db.update(tableName, values, where, whereArgs);
                existed = true;
            }
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return existed;
    }

    public static void deleteBySource(String accountId, int feedSource, int useTarget, boolean allAccounts){

        if(!isFeedDbReady())return;

        // An empty account id becomes "0", the same value that saveFeeds stores, so the two
        // methods match the same rows.
        if(TextUtils.isEmpty(accountId)) accountId = "0";
        SQLiteDatabase db = KKMHDatabaseHelper.getInstance(KKMHApp.getInstance()).getWritableDatabase();
        db.beginTransaction();
        try {
            String whereClause = FeedModel.whereEquals("feed_source", "" + feedSource)
                + " AND " + FeedModel.whereEquals("use_target", "" + useTarget);
            // When allAccounts is set the account test is dropped, and every account's rows for
            // this source and target are removed.
            if(!allAccounts) whereClause += " AND " + FeedModel.whereEquals("account_id", accountId);
            db.delete("feed", whereClause, null);

            whereClause = FeedModel.whereEquals("feed_source", "" + feedSource)
                    + " AND " + FeedModel.whereEquals("use_target", "" + useTarget);
            if(!allAccounts) whereClause += " AND " + FeedModel.whereEquals("account_id", accountId);
            db.delete("feed_image",whereClause, null);

            db.setTransactionSuccessful();
        }catch (Exception e){
            Log.e(TAG, "Feed delete failed - " + e.toString());
        }finally {
            db.endTransaction();
        }

    }

    /**
     * Inserts the feed without checking for an existing row. Its images are stored with status 2,
     * an empty upload key and rank equal to their index, tagged with the feed's account, source
     * and target. Each call uses its own transaction, and any exception is logged and swallowed.
     */
    public static void insertFeed(Feed feed){
        if(!isFeedDbReady())return;
        SQLiteDatabase db = KKMHDatabaseHelper.getInstance(KKMHApp.getInstance()).getWritableDatabase();
        db.beginTransaction();
        try {
            db.insert("feed", null, feedToContentValues(feed));
            Feed.Content content = feed.getContent();
            if(content != null) {
                String[] imagePaths = content.getImages();
                if(imagePaths != null) {
                    for(int i = 0; i < imagePaths.length; ++i){
                        FeedImageModel imageModel = new FeedImageModel();
                        imageModel.status = 2;
                        imageModel.qiniuKey = "";
                        imageModel.imagePath = imagePaths[i];
                        imageModel.rank = i;
                        imageModel.identity = content.getIdentity();
                        imageModel.accountId = feed.accountId;
                        imageModel.feedSource = feed.feedSource;
                        imageModel.useTarget = feed.useTarget;
                        FeedImageModel.insertImage(db, imageModel);
                    }
                }
            }
            db.setTransactionSuccessful();
        }catch (Exception e){
            Log.e(TAG, "Feed insert failed - " + e.toString());
        }finally {
            db.endTransaction();
        }
    }

    /**
     * Requires a non-null list. Each stored feed gets its list index as rank, so queryFeeds
     * returns them in this order, and a skipped null entry still uses up its index. The Feed
     * objects passed in are modified.
     */
    public static void saveFeeds(List<Feed> feeds,
                                 String accountId, int feedSource, int useTarget){
        if(!isFeedDbReady())return;
        if(TextUtils.isEmpty(accountId)) accountId = "0";
        for(int i = 0; i < feeds.size(); ++i){
            Feed feed = feeds.get(i);
            if(feed == null) continue;
            feed.accountId = accountId;
            feed.feedSource = feedSource;
            feed.useTarget = useTarget;
            feed.rank = i;
            insertFeed(feed);
        }

    }

    /**
     * Returns the matching feeds in ascending rank, each with image paths loaded under the same
     * account, source and target filter. It returns null when nothing matches.
     */
    public static List<Feed> queryFeeds(String accountId, int feedSource, int useTarget, boolean allAccounts){
        if(!isFeedDbReady())return null;

        if(TextUtils.isEmpty(accountId)) accountId = "0";
        Cursor cursor = null;
        try {
            String whereClause = FeedModel.whereEquals("feed_source", "" + feedSource)
                    + " AND " + FeedModel.whereEquals("use_target", "" + useTarget);
            if(!allAccounts) whereClause += " AND " + FeedModel.whereEquals("account_id", accountId);
            cursor = KKMHApp.getInstance().getContentResolver().query(
                    DBConstants.Feed.feedUri, DBConstants.Feed.feedColumns,
                    whereClause, null,
                    "rank ASC "
            );
            if(cursor != null && !cursor.isClosed()){
                int cnt = cursor.getCount();
                if(cnt > 0){
                    Feed feed;
                    List<Feed> feeds = new ArrayList<Feed>(cnt);
                    while (cursor.moveToNext()){
                        feed = feedFromCursor(cursor);
                        // feedFromCursor always sets a content object, so this is never null here.
                        Feed.Content content = feed.getContent();
                        content.setImages(FeedImageModel.queryImagePaths(content.getIdentity(),
                                accountId, feedSource, useTarget, allAccounts));
                        feeds.add(feed);
                    }
                    return feeds;
                }
            }
        }finally {
            if(cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * User columns are written only when the feed has a user. An absent content leaves identity,
     * image base and text unset.
     */
    private static ContentValues feedToContentValues(Feed feed){
        ContentValues values = new ContentValues();
        User user = feed.getUser();
        if(user != null){
            values.put("user_id", user.getId());
            values.put("user_grade", user.getGrade());
            values.put("user_nickname", user.getNickname());
            values.put("user_avatar_url", user.getAvatar_url());
            values.put("user_pub_feed", user.getPubFeed());
            values.put("user_reg_type", user.getReg_type());
        }

        Feed.Content content = feed.getContent();
        if(content != null){
            values.put("identity", content.getIdentity());
            values.put("image_base", content.getImgBaseUrl());
            values.put("content", content.getText());
        }
        values.put("feed_id", feed.getId());
        values.put("feed_type", feed.getType());
        values.put("create_at", feed.getCreatedAt());
        values.put("following", feed.getFollowingIntValue());
        values.put("account_id", feed.accountId);
        values.put("is_liked", feed.getLikedIntValue());
        values.put("likes_count", feed.getLikesCount());
        values.put("comments_count", feed.getCommentsCount());
        values.put("updated_at", feed.getUpdatedAt());
        values.put("share_url", feed.getShareUrl());
        values.put("shared_count", feed.getSharedCount());
        values.put("feed_source", feed.feedSource);
        values.put("use_target", feed.useTarget);
        values.put("rank", feed.rank);
        values.put("related_topic_id", feed.getRelatedTopicId());
        values.put("related_topic_name", feed.getRelatedTopicTitle());
        values.put("link_name", feed.getRelatedLinkName());
        values.put("related_link", feed.getRelatedLink());
        return values;
    }

    /**
     * Reads fixed positions of DBConstants.Feed.feedColumns, sharing positions 1 to 6 and 23 to 26
     * with fromCursor. The user id comes from position 1 as an int.
     */
    private static Feed feedFromCursor(Cursor cursor){
        Feed feed = new Feed();
        feed.setId(cursor.getLong(7));
        feed.setType(cursor.getInt(2));
        feed.setCreatedAt(cursor.getLong(6));
        feed.setFollowingIntValue(cursor.getInt(8));
        feed.accountId = cursor.getString(9);
        feed.setLikedIntValue(cursor.getInt(10));
        feed.setLikesCount(cursor.getLong(11));
        feed.setCommentsCount(cursor.getLong(12));
        feed.setUpdatedAt(cursor.getLong(13));
        feed.setShareUrl(cursor.getString(14));
        feed.setSharedCount(cursor.getLong(15));
        feed.feedSource = cursor.getInt(21);
        feed.useTarget = cursor.getInt(22);
        feed.setRelatedTopicId(cursor.getLong(23));
        feed.setRelatedTopicTitle(cursor.getString(24));
        feed.setRelatedLinkName(cursor.getString(25));
        feed.setRelatedLink(cursor.getString(26));
        /**************************USER****************************/
        User user = new User();
        user.setId(cursor.getInt(1));
        user.setGrade(cursor.getString(16));
        user.setNickname(cursor.getString(17));
        user.setAvatar_url(cursor.getString(18));
        user.setReg_type(cursor.getString(20));
        user.setPubFeed(cursor.getInt(19));
        feed.setUser(user);

        /*************************CONTENT**************************/
        Feed.Content content = new Feed.Content();
        content.setIdentity(cursor.getString(3));
        content.setImgBaseUrl(cursor.getString(4));
        content.setText(cursor.getString(5));
        feed.setContent(content);
        return feed;
    }

    /**
     * Produces a quoted text comparison. For example, key "identity" with value "a'b" gives
     * "identity='a''b'".
     */
    private static String whereEquals(String key, String value){
        // quotes are doubled so the value stays a literal
        String escaped = value == null ? null : value.replace("'", "''");
        return key + "='" + escaped + "'";
    }

    private static boolean isFeedDbReady(){
        return DatabaseExecutor.isProviderAvailable(KKMHApp.getInstance(), DBConstants.Feed.feedUri);
    }

    private static boolean isFeedImageDbReady(){
        return DatabaseExecutor.isProviderAvailable(KKMHApp.getInstance(), DBConstants.FeedImage.feedImageUri);
    }
}
