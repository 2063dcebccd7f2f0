/*
 * Holds one comment as Gson reads it and passes it between Android components as a Parcelable,
 * with its author nested as a parcelable User. The like flag and the like count have setters, so
 * the comment can be updated in place after a like. writeToParcel and the Parcel constructor must
 * keep the same field order.
 */
package com.cyvetec.comic.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A comment on a comic or a feed, or a reply to one. topic_id names what it was written on.
 */
public class Comment extends BaseModel implements Parcelable {

    private long id;
    private String content;
    private long created_at;
    private long likes_count;
    private boolean is_liked;
    /**
     * Maps the JSON key "topic_id"; in the parcel it sits between is_liked and user.
     */
    @SerializedName("topic_id")
    private long topicId;
    private User user;

    public Comment() {
    }

    private Comment(Parcel in) {
        id = in.readLong();
        content = in.readString();
        created_at = in.readLong();
        likes_count = in.readLong();
        is_liked = in.readByte() != 0;
        topicId = in.readLong();
        // readParcelable needs User's class loader to find User's CREATOR; a user written as null
        // reads back as null.
        user = in.readParcelable(User.class.getClassLoader());
    }

    public long getId() {
        return id;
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

    /**
     * setLikes_count and setIs_liked change only their own field and don't adjust each other, so a
     * caller that toggles a like has to set both.
     */
    public void setLikes_count(long likes_count) {
        this.likes_count = likes_count;
    }

    public boolean is_liked() {
        return is_liked;
    }

    public void setIs_liked(boolean is_liked) {
        this.is_liked = is_liked;
    }

    public long getTopicId() {
        return topicId;
    }

    public User getUser() {
        return user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(content);
        dest.writeLong(created_at);
        dest.writeLong(likes_count);
        dest.writeByte((byte) (is_liked ? 1 : 0));
        dest.writeLong(topicId);
        dest.writeParcelable(user, flags);
    }

    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
