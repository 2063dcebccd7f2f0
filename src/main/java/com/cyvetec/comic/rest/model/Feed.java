/*
 * Holds one feed post as Gson reads it, plus four public fields set locally, and carries all of
 * it, with the nested User and Content, as a Parcelable. Counters and flags have setters, so a
 * caller can update the post in place after an action; setIsLike moves the like count along with
 * the flag. isFollowing reads the follow state from the author when there is one. The parcel
 * writes and reads every field in one fixed order, with the local fields last.
 */
package com.cyvetec.comic.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.cyvetec.comic.account.manager.KKAccountManager;

/**
 * A post of the feed tab. accountId, feedSource, useTarget and rank are set locally: they say
 * where FeedModel stored it.
 */
public class Feed extends BaseModel implements Parcelable {

    private long id;
    private int type;
    private User user;
    private Content content;
    private long created_at;
    private long updated_at;
    private boolean following;
    private boolean is_liked;
    private long likes_count;
    private long comments_count;
    private String share_url;
    private long shared_count;
    private long related_topic_id;
    private String related_topic_title;
    private String link_name;
    private String related_link;

    /**
     * accountId may be null; writeString and readString carry a null through the parcel unchanged.
     */
    public String accountId;
    public int feedSource;
    public int useTarget;
    public int rank;

    public Feed() {
    }

    private Feed(Parcel in) {
        id = in.readLong();
        type = in.readInt();
        // User and Content each need their own class loader so that readParcelable finds their
        // CREATOR; either one comes back null if it was written as null.
        user = in.readParcelable(User.class.getClassLoader());
        content = in.readParcelable(Content.class.getClassLoader());
        created_at = in.readLong();
        updated_at = in.readLong();
        following = in.readByte() != 0;
        is_liked = in.readByte() != 0;
        likes_count = in.readLong();
        comments_count = in.readLong();
        share_url = in.readString();
        shared_count = in.readLong();
        related_topic_id = in.readLong();
        related_topic_title = in.readString();
        link_name = in.readString();
        related_link = in.readString();
        accountId = in.readString();
        feedSource = in.readInt();
        useTarget = in.readInt();
        rank = in.readInt();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Returns 0 instead of failing when the feed has no author.
     */
    public long getUserId() {
        return user == null ? 0 : user.getId();
    }

    /**
     * Whether the signed-in account wrote this feed.
     */
    public boolean isMyself() {
        // A feed without a user never counts as the account's own.
        return user != null && KKAccountManager.isCurrentUser(user.getId());
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public String getContentText() {
        // Null when the feed has no content.
        return content == null ? null : content.getText();
    }

    public boolean hasImage() {
        // Needs content, a non-null images array and at least one entry; an empty array gives
        // false.
        return content != null && content.getImages() != null && content.getImages().length > 0;
    }

    public long getCreatedAt() {
        return created_at;
    }

    public void setCreatedAt(long createdAt) {
        this.created_at = createdAt;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updated_at = updatedAt;
    }

    /** FeedManager.followUser keeps the follow state on the author. */
    public boolean isFollowing() {
        // When the author is present, the author's flag wins and the feed's own following field is
        // ignored; only a feed without a user falls back to that field.
        return user != null ? user.isFollowing() : following;
    }

    /**
     * Unlike isFollowing, this reads the feed's own field, even when the author carries a
     * different flag.
     */
    public int getFollowingIntValue() {
        return following ? 1 : 0;
    }

    public void setFollowingIntValue(int following) {
        // Only 1 counts as true, so 2 or -1 set the flag to false.
        this.following = following == 1;
    }

    public boolean isLiked() {
        return is_liked;
    }

    /**
     * isLike and isLiked return the same flag.
     */
    public boolean isLike() {
        return is_liked;
    }

    /**
     * Changes only the flag and leaves likes_count as it is; setIsLike is the one that moves the
     * count.
     */
    public void setLiked(boolean liked) {
        this.is_liked = liked;
    }

    /** A like or unlike that the server took: FeedManager shows the count after it. */
    public void setIsLike(boolean liked) {
        // The old flag is compared before setLiked runs; setting the flag first would always add
        // 0. With count 10 and not liked, setIsLike(true) gives 11; calling it again keeps 11
        // because the flag already matches; setIsLike(false) then gives 10.
        likes_count += liked == is_liked ? 0 : (liked ? 1 : -1);
        setLiked(liked);
    }

    public int getLikedIntValue() {
        return is_liked ? 1 : 0;
    }

    public void setLikedIntValue(int liked) {
        // As with following, only 1 reads as liked.
        this.is_liked = liked == 1;
    }

    public long getLikeCount() {
        return likes_count;
    }

    public long getLikesCount() {
        return likes_count;
    }

    public void setLikeCount(long likeCount) {
        this.likes_count = likeCount;
    }

    /**
     * setLikesCount and setLikeCount write the same field, which getLikeCount and getLikesCount
     * both read.
     */
    public void setLikesCount(long likesCount) {
        setLikeCount(likesCount);
    }

    public long getCommentsCount() {
        return comments_count;
    }

    public void setCommentsCount(long commentsCount) {
        this.comments_count = commentsCount;
    }

    public String getShareUrl() {
        return share_url;
    }

    public void setShareUrl(String shareUrl) {
        this.share_url = shareUrl;
    }

    public long getSharedCount() {
        return shared_count;
    }

    public void setSharedCount(long sharedCount) {
        this.shared_count = sharedCount;
    }

    public long getRelatedTopicId() {
        return related_topic_id;
    }

    public void setRelatedTopicId(long relatedTopicId) {
        this.related_topic_id = relatedTopicId;
    }

    public String getRelatedTopicTitle() {
        return related_topic_title;
    }

    public void setRelatedTopicTitle(String relatedTopicTitle) {
        this.related_topic_title = relatedTopicTitle;
    }

    /**
     * Exposes link_name under the name RelatedLinkName.
     */
    public String getRelatedLinkName() {
        return link_name;
    }

    public void setRelatedLinkName(String linkName) {
        this.link_name = linkName;
    }

    public String getRelatedLink() {
        return related_link;
    }

    public void setRelatedLink(String relatedLink) {
        this.related_link = relatedLink;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(type);
        dest.writeParcelable(user, flags);
        dest.writeParcelable(content, flags);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
        // The feed's own following field is written, not the author's flag, so after a round trip
        // isFollowing still prefers the author.
        dest.writeByte((byte) (following ? 1 : 0));
        dest.writeByte((byte) (is_liked ? 1 : 0));
        dest.writeLong(likes_count);
        dest.writeLong(comments_count);
        dest.writeString(share_url);
        dest.writeLong(shared_count);
        dest.writeLong(related_topic_id);
        dest.writeString(related_topic_title);
        dest.writeString(link_name);
        dest.writeString(related_link);
        // The local fields are written last and the constructor reads them last; a new field must
        // take the same place in both.
        dest.writeString(accountId);
        dest.writeInt(feedSource);
        dest.writeInt(useTarget);
        dest.writeInt(rank);
    }

    public static final Parcelable.Creator<Feed> CREATOR = new Parcelable.Creator<Feed>() {
        public Feed createFromParcel(Parcel in) {
            return new Feed(in);
        }

        public Feed[] newArray(int size) {
            return new Feed[size];
        }
    };

    /**
     * The text and images of a feed. Images are keys under the image base URL; identity names the
     * image set in the local store.
     */
    public static class Content implements Parcelable {

        private String identity;
        private String text;
        /**
         * A null array stays null through the parcel, since writeStringArray and createStringArray
         * both accept it.
         */
        private String[] images;
        @SerializedName("image_base")
        private String imgBaseUrl;

        public Content() {
        }

        private Content(Parcel in) {
            identity = in.readString();
            text = in.readString();
            images = in.createStringArray();
            imgBaseUrl = in.readString();
        }

        public String getIdentity() {
            return identity;
        }

        public void setIdentity(String identity) {
            this.identity = identity;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String[] getImages() {
            return images;
        }

        public void setImages(String[] images) {
            this.images = images;
        }

        public String getImgBaseUrl() {
            return imgBaseUrl;
        }

        public void setImgBaseUrl(String imgBaseUrl) {
            this.imgBaseUrl = imgBaseUrl;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(identity);
            dest.writeString(text);
            dest.writeStringArray(images);
            dest.writeString(imgBaseUrl);
        }

        public static final Parcelable.Creator<Content> CREATOR = new Parcelable.Creator<Content>() {
            public Content createFromParcel(Parcel in) {
                return new Content(in);
            }

            public Content[] newArray(int size) {
                return new Content[size];
            }
        };
    }
}
