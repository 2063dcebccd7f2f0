package com.cyvetec.comic.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyvetec.comic.account.manager.KKAccountManager;

/**
 * A reader's review of a topic. liked_count_just_now is 1 while a like given on this screen has
 * not been reloaded from the server.
 */
public class Review extends BaseModel implements Parcelable {

    private long review_id;
    private String content;
    private long created_at;
    private long likes_count;
    private boolean is_liked;
    private User user;
    private int liked_count_just_now;

    public Review() {
    }

    private Review(Parcel in) {
        review_id = in.readLong();
        content = in.readString();
        created_at = in.readLong();
        likes_count = in.readLong();
        is_liked = in.readByte() != 0;
        user = in.readParcelable(User.class.getClassLoader());
        liked_count_just_now = in.readInt();
    }

    public long getReview_id() {
        return review_id;
    }

    public String getContent() {
        return content;
    }

    public long getCreated_at() {
        return created_at;
    }

    public long getLikes_count() {
        return likes_count;
    }

    public void setLikes_count(long likes_count) {
        this.likes_count = likes_count;
    }

    public boolean is_liked() {
        return is_liked;
    }

    public void setIs_liked(boolean is_liked) {
        this.is_liked = is_liked;
    }

    public void set_liked_count_just_now(int count) {
        this.liked_count_just_now = count;
    }

    public User getUser() {
        return user;
    }

    /**
     * Whether the signed-in account wrote this review.
     */
    public boolean isMyself() {
        return user != null && KKAccountManager.isCurrentUser(user.getId());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(review_id);
        dest.writeString(content);
        dest.writeLong(created_at);
        dest.writeLong(likes_count);
        dest.writeByte((byte) (is_liked ? 1 : 0));
        dest.writeParcelable(user, flags);
        dest.writeInt(liked_count_just_now);
    }

    public static final Parcelable.Creator<Review> CREATOR = new Parcelable.Creator<Review>() {
        public Review createFromParcel(Parcel in) {
            return new Review(in);
        }

        public Review[] newArray(int size) {
            return new Review[size];
        }
    };
}
