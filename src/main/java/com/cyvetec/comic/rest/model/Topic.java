package com.cyvetec.comic.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.cyvetec.comic.db.model.AuthorModel;
import com.cyvetec.comic.db.model.TopicModel;

/**
 * A comic series as lists, comics and pay records carry it. It converts both ways with the
 * TopicModel database record.
 */
public class Topic extends BaseModel implements Parcelable {

    private long id;
    private String title;
    private String description;
    private String cover_image_url;
    @SerializedName("vertical_image_url")
    private String verticalImageUrl;
    private long created_at;
    private long updated_at;
    private int comics_count;
    private long comments_count;
    private long likes_count;
    private long view_count;
    private int order;
    private boolean is_favourite;
    private boolean is_free = true;
    private User user;
    private String[] category;
    @SerializedName("special_offer")
    private SpecialOffer specialOffer;
    @SerializedName("purchased_comic_count")
    private int purchasedComicCount;
    private String latest_comic_title;

    public Topic() {
    }

    /**
     * A stored topic has no counts, order or category; its author becomes the user.
     */
    public Topic(TopicModel model) {
        id = model.getTopicId();
        title = model.getTitle();
        description = model.getDescription();
        cover_image_url = model.getCoverImageUrl();
        created_at = model.getCreatedAt();
        updated_at = model.getUpdatedAt();
        comics_count = model.getComicsCount();
        is_favourite = model.getIsFav() == 1;
        is_free = model.isFree();
        specialOffer = model.getSpecialOffer();
        AuthorModel author = model.getAuthor();
        if (author != null) {
            user = new User();
            user.setId(author.getAuthorId());
            user.setNickname(author.getNickname());
            user.setAvatar_url(author.getAvatarUrl());
            user.setGrade(author.getGrade());
            user.setFollowing(author.getFollowing() == 1);
        }
    }

    public Topic(TopicDetail detail) {
        id = detail.getId();
        title = detail.getTitle();
        description = detail.getDescription();
        cover_image_url = detail.getCover_image_url();
        created_at = detail.getCreated_at();
        updated_at = detail.getUpdated_at();
        comics_count = detail.getComics_count();
        comments_count = detail.getComments_count();
        likes_count = detail.getLikes_count();
        view_count = detail.getViewCount();
        order = detail.getOrder();
        is_favourite = detail.is_favourite();
        is_free = detail.is_free();
        user = detail.getUser();
        category = detail.getCategory();
    }

    private Topic(Parcel in) {
        id = in.readLong();
        title = in.readString();
        description = in.readString();
        cover_image_url = in.readString();
        verticalImageUrl = in.readString();
        created_at = in.readLong();
        updated_at = in.readLong();
        comics_count = in.readInt();
        comments_count = in.readLong();
        likes_count = in.readLong();
        view_count = in.readLong();
        order = in.readInt();
        is_favourite = in.readByte() != 0;
        is_free = in.readByte() != 0;
        user = in.readParcelable(User.class.getClassLoader());
        category = in.createStringArray();
        specialOffer = in.readParcelable(SpecialOffer.class.getClassLoader());
        purchasedComicCount = in.readInt();
        latest_comic_title = in.readString();
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCover_image_url() {
        return cover_image_url;
    }

    public String getVerticalImageUrl() {
        return verticalImageUrl;
    }

    public long getCreated_at() {
        return created_at;
    }

    public long getUpdated_at() {
        return updated_at;
    }

    public int getComics_count() {
        return comics_count;
    }

    public long getComments_count() {
        return comments_count;
    }

    public long getLikes_count() {
        return likes_count;
    }

    public long getView_count() {
        return view_count;
    }

    public int getOrder() {
        return order;
    }

    public boolean is_favourite() {
        return is_favourite;
    }

    public void setIs_favourite(boolean is_favourite) {
        this.is_favourite = is_favourite;
    }

    public boolean isFree() {
        return is_free;
    }

    public User getUser() {
        return user;
    }

    public String[] getCategory() {
        return category;
    }

    public int getCategoryCount() {
        return category == null ? 0 : category.length;
    }

    public SpecialOffer getSpecialOffer() {
        return specialOffer;
    }

    public int getPurchasedComicCount() {
        return purchasedComicCount;
    }

    public String getLatest_comic_title() {
        return latest_comic_title;
    }

    public TopicModel toTopicModel() {
        TopicModel model = new TopicModel(id);
        model.setTitle(title);
        model.setDescription(description);
        model.setCoverImageUrl(cover_image_url);
        model.setCreatedAt(created_at);
        model.setUpdatedAt(updated_at);
        model.setComicsCount(comics_count);
        model.setTopicOrder(String.valueOf(order));
        model.setIsFav(is_favourite ? 1 : 0);
        model.setFree(is_free);
        model.setSpecialOffer(specialOffer);
        model.setHasSpecialOffer(specialOffer != null);
        if (user != null) {
            AuthorModel author = new AuthorModel(user.getId());
            author.setNickname(user.getNickname());
            author.setAvatarUrl(user.getAvatar_url());
            author.setGrade(user.getGrade());
            author.setFollowing(user.isFollowing() ? 1 : 0);
            model.setAuthor(author);
        }
        return model;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(cover_image_url);
        dest.writeString(verticalImageUrl);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
        dest.writeInt(comics_count);
        dest.writeLong(comments_count);
        dest.writeLong(likes_count);
        dest.writeLong(view_count);
        dest.writeInt(order);
        dest.writeByte((byte) (is_favourite ? 1 : 0));
        dest.writeByte((byte) (is_free ? 1 : 0));
        dest.writeParcelable(user, flags);
        dest.writeStringArray(category);
        dest.writeParcelable(specialOffer, flags);
        dest.writeInt(purchasedComicCount);
        dest.writeString(latest_comic_title);
    }

    public static final Parcelable.Creator<Topic> CREATOR = new Parcelable.Creator<Topic>() {
        public Topic createFromParcel(Parcel in) {
            return new Topic(in);
        }

        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };
}
