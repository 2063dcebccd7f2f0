package com.cyvetec.comic.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * An author or a reader as the server describes them inside topics, comments, feeds and reviews.
 */
public class User extends BaseModel implements Parcelable {

    private long id;
    private String nickname;
    private String avatar_url;
    private String grade;
    private String uintro;
    private String reg_type;
    @SerializedName("pub_feed")
    private int pubFeed;
    @SerializedName("is_v")
    private boolean v;
    private boolean following;

    public User() {
    }

    private User(Parcel in) {
        id = in.readLong();
        nickname = in.readString();
        avatar_url = in.readString();
        grade = in.readString();
        uintro = in.readString();
        reg_type = in.readString();
        pubFeed = in.readInt();
        v = in.readByte() != 0;
        following = in.readByte() != 0;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getUintro() {
        return uintro;
    }

    public String getReg_type() {
        return reg_type;
    }

    public void setReg_type(String reg_type) {
        this.reg_type = reg_type;
    }

    public int getPubFeed() {
        return pubFeed;
    }

    public void setPubFeed(int pubFeed) {
        this.pubFeed = pubFeed;
    }

    public boolean isV() {
        return v;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public void setFollow(boolean follow) {
        setFollowing(follow);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(nickname);
        dest.writeString(avatar_url);
        dest.writeString(grade);
        dest.writeString(uintro);
        dest.writeString(reg_type);
        dest.writeInt(pubFeed);
        dest.writeByte((byte) (v ? 1 : 0));
        dest.writeByte((byte) (following ? 1 : 0));
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
