/*
 * Maps author profile data between AuthorModel objects and the table behind
 * DBConstants.Author.authorUri. Static methods do the persistence. findById queries by author_id
 * and builds the object through fromCursor. save writes every field as ContentValues, either
 * directly or through DatabaseExecutor, and clearAll removes all rows. Each direct provider call
 * is guarded by isTableReady, which asks DatabaseExecutor whether the provider can be reached.
 */
package com.cyvetec.comic.db.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.db.DBConstants;
import com.cyvetec.comic.db.DatabaseExecutor;

public class AuthorModel {
    /**
     * -1 marks an author with no id, and save ignores any model whose id is negative.
     */
    private long authorId = -1;
    private String avatarUrl;
    private String nickname;
    private String intro;
    private String weibo;
    private String works;
    private String grade;
    private String uIntro;

    /**
     * Kept as an int and written to the following column as is.
     */
    private int following;
    private int followerCount;


    public AuthorModel() {
    }

    public AuthorModel(long authorId) {
        this.authorId = authorId;
    }

    public long getAuthorId() {
        return authorId;
    }

    public void setAuthorId(long authorId) {
        this.authorId = authorId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getWeibo() {
        return weibo;
    }

    public void setWeibo(String weibo) {
        this.weibo = weibo;
    }

    public String getWorks() {
        return works;
    }

    public void setWorks(String works) {
        this.works = works;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getUIntro() {
        return uIntro;
    }

    public void setUIntro(String uIntro) {
        this.uIntro = uIntro;
    }

    public int getFollowing() {
        return following;
    }

    public void setFollowing(int following) {
        this.following = following;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public void setFollowerCount(int followerCount) {
        this.followerCount = followerCount;
    }


    /**
     * Column indexes follow the order of DBConstants.Author.authorColumns, which findById passes.
     * Reordering either side breaks this mapping.
     */
    public static AuthorModel fromCursor(Cursor cursor) {
        AuthorModel model = new AuthorModel(cursor.getInt(0));
        model.avatarUrl = cursor.getString(1);
        model.nickname = cursor.getString(2);
        model.intro = cursor.getString(3);
        model.weibo = cursor.getString(4);
        model.works = cursor.getString(5);
        model.grade = cursor.getString(6);
        model.uIntro = cursor.getString(7);

        model.following = cursor.getInt(8);
        model.followerCount = cursor.getInt(9);

        return model;
    }

    /**
     * Returns null when the provider is unavailable or no row matches; if several rows match, only
     * the first is used.
     */
    public static AuthorModel findById(long authorId) {
        Cursor cursor = null;
        try {
            if (!isTableReady()) {
                return null;
            }
            cursor = KKMHApp.getInstance().getContentResolver().query(DBConstants.Author.authorUri, DBConstants.Author.authorColumns, "author_id = ? ", new String[]{String.valueOf(authorId)}, null);
            if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                cursor.moveToFirst();
                return fromCursor(cursor);
            }
        } finally {
            // The cursor is closed on every path, including the returns inside the try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static void save(boolean sync, AuthorModel model) {
        // A null model or the default id of -1 makes save a no-op.
        if (model == null || model.getAuthorId() < 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("author_id", model.getAuthorId());
        values.put("avatar_url", model.getAvatarUrl());
        values.put("nickname", model.getNickname());
        values.put("intro", model.getIntro());
        values.put("weibo", model.getWeibo());
        values.put("works", model.getWorks());
        values.put("grade", model.getGrade());
        values.put("u_intro", model.getUIntro());
        values.put("following", model.getFollowing());
        values.put("follower_count", model.getFollowerCount());

        // The sync path calls the ContentResolver on the calling thread and returns silently if
        // the provider is unavailable. The other path passes the values to
        // DatabaseExecutor.updateAsync with no check at this level.
        if (sync) {
            if (!isTableReady()) {
                return;
            }
            // Selection and selection arguments are null, so author_id is present only inside the
            // values.
            KKMHApp.getInstance().getContentResolver().update(DBConstants.Author.authorUri, values, null, null);
        } else {
            DatabaseExecutor.updateAsync(DBConstants.Author.authorUri, values);
        }

    }

    public static void clearAll() {
        // Deletes every author row, with no selection, through DatabaseExecutor.deleteAsync.
        DatabaseExecutor.deleteAsync(DBConstants.Author.authorUri);
    }

    private static boolean isTableReady() {
        return DatabaseExecutor.isProviderAvailable(KKMHApp.getInstance(), DBConstants.Author.authorUri);
    }
}
