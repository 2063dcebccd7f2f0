/*
 * Gson fills the fields from a chapter reply, using the snake_case field names as JSON keys except
 * for canView. Two other routes build the same state. The ComicModel constructor restores a stored
 * chapter and toComicModel writes one back, field for field. The Parcel constructor and
 * writeToParcel carry it between Android components. The nested topic supplies the topic and
 * author lookups, which fall back to 0 or null when the topic or its user is missing.
 */
package com.cyvetec.comic.rest.model.API;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.cyvetec.comic.db.model.ComicModel;
import com.cyvetec.comic.rest.model.BaseModel;
import com.cyvetec.comic.rest.model.Topic;
import com.cyvetec.comic.util.GsonUtil;

/**
 * One chapter as the reader shows it: its page images, its neighbours and its topic. It converts
 * both ways with the ComicModel database record, which keeps the images as a JSON array.
 */
public class ComicDetailResponse extends BaseModel implements Parcelable {

    private long id;
    private String title;
    private String[] images;
    private Topic topic;
    private long next_comic_id;
    private long previous_comic_id;
    private long comments_count;
    private int likes_count;
    private String cover_image_url;
    private long created_at;
    private long updated_at;
    private String url;
    private boolean is_liked;
    private boolean is_favourite;
    private int serial_no;
    /**
     * Starts true, and Gson goes through the public no-arg constructor, so a reply that omits
     * is_free reads as a free chapter.
     */
    private boolean is_free = true;
    private int payment;
    /**
     * The JSON key is can_view; without this annotation Gson would look for canView.
     */
    @SerializedName("can_view")
    private boolean canView;

    public ComicDetailResponse() {
    }

    public ComicDetailResponse(ComicModel model) {
        id = model.getComicId();
        title = model.getTitle();
        // The record keeps the pages as one JSON array string, such as ["a.jpg","b.jpg"], which
        // becomes a two-element array here.
        images = GsonUtil.fromJson(model.getImages(), String[].class);
        // A record without a topic leaves topic null, so the topic and author getters return 0 or
        // null.
        if (model.getTopic() != null) {
            topic = new Topic(model.getTopic());
        }
        next_comic_id = model.getNextComicId();
        previous_comic_id = model.getPreviousComicId();
        comments_count = model.getCommentsCount();
        // The record's like count is narrowed to int to fit likes_count.
        likes_count = (int) model.getLikesCount();
        cover_image_url = model.getCoverImageUrl();
        created_at = model.getCreatedAt();
        updated_at = model.getUpdatedAt();
        url = model.getUrl();
        is_liked = model.isLiked();
        is_favourite = model.isFavourite();
        serial_no = model.getSerialNo();
        is_free = model.isFree();
        payment = model.getPayment();
        canView = model.isCanView();
    }

    /**
     * Must read in exactly the order writeToParcel writes, because a Parcel has no field names and
     * one step out of place shifts every later value.
     */
    private ComicDetailResponse(Parcel in) {
        id = in.readLong();
        title = in.readString();
        images = in.createStringArray();
        topic = in.readParcelable(Topic.class.getClassLoader());
        next_comic_id = in.readLong();
        previous_comic_id = in.readLong();
        comments_count = in.readLong();
        likes_count = in.readInt();
        cover_image_url = in.readString();
        created_at = in.readLong();
        updated_at = in.readLong();
        url = in.readString();
        // Booleans travel as one byte each, and any non-zero byte reads as true.
        is_liked = in.readByte() != 0;
        is_favourite = in.readByte() != 0;
        serial_no = in.readInt();
        is_free = in.readByte() != 0;
        payment = in.readInt();
        canView = in.readByte() != 0;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String[] getImages() {
        return images;
    }

    /**
     * Counts 0 when images is null, so callers can bound their loops with it before calling
     * getImage.
     */
    public int getImageSize() {
        return images == null ? 0 : images.length;
    }

    /**
     * index must lie in 0 to getImageSize()-1; a null images array or an index out of range
     * throws.
     */
    public String getImage(int index) {
        return images[index];
    }

    public Topic getTopic() {
        return topic;
    }

    public long getTopicId() {
        return topic == null ? 0 : topic.getId();
    }

    public String getTopicName() {
        return topic == null ? null : topic.getTitle();
    }

    public long getAuthorId() {
        return topic == null || topic.getUser() == null ? 0 : topic.getUser().getId();
    }

    public String getNickname() {
        return topic == null || topic.getUser() == null ? null : topic.getUser().getNickname();
    }

    public long getNext_comic_id() {
        return next_comic_id;
    }

    public long getPrevious_comic_id() {
        return previous_comic_id;
    }

    public long getComments_count() {
        return comments_count;
    }

    public void setComments_count(long comments_count) {
        this.comments_count = comments_count;
    }

    public int getLikes_count() {
        return likes_count;
    }

    public void setLikes_count(int likes_count) {
        this.likes_count = likes_count;
    }

    public boolean is_liked() {
        return is_liked;
    }

    public void setIs_liked(boolean is_liked) {
        this.is_liked = is_liked;
    }

    /**
     * Same as setIs_liked, under a second name.
     */
    public void set_liked(boolean liked) {
        setIs_liked(liked);
    }

    public boolean is_favourite() {
        return is_favourite;
    }

    public void setIs_favourite(boolean is_favourite) {
        this.is_favourite = is_favourite;
    }

    public void set_favourite(boolean favourite) {
        setIs_favourite(favourite);
    }

    public int getSerial_no() {
        return serial_no;
    }

    public boolean isFree() {
        return is_free;
    }

    public void setFree(boolean free) {
        this.is_free = free;
    }

    public int getPayment() {
        return payment;
    }

    public boolean isCanView() {
        return canView;
    }

    /**
     * Reverses the ComicModel constructor: each field goes back through its setter, and images is
     * written as a JSON array string. The topic is set only when present.
     */
    public ComicModel toComicModel() {
        ComicModel model = new ComicModel(id);
        model.setTitle(title);
        model.setImages(GsonUtil.toJson(images));
        if (topic != null) {
            model.setTopic(topic.toTopicModel());
        }
        model.setNextComicId(next_comic_id);
        model.setPreviousComicId(previous_comic_id);
        model.setCommentsCount(comments_count);
        model.setLikesCount(likes_count);
        model.setCoverImageUrl(cover_image_url);
        model.setCreatedAt(created_at);
        model.setUpdatedAt(updated_at);
        model.setUrl(url);
        model.setLiked(is_liked);
        model.setFavourite(is_favourite);
        model.setSerialNo(serial_no);
        model.setFree(is_free);
        model.setPayment(payment);
        model.setCanView(canView);
        return model;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the read order of the Parcel constructor, so any field added or
        // moved must change in both places together.
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeStringArray(images);
        // writeParcelable stores Topic's class name with it, which is why the reader passes
        // Topic's class loader.
        dest.writeParcelable(topic, flags);
        dest.writeLong(next_comic_id);
        dest.writeLong(previous_comic_id);
        dest.writeLong(comments_count);
        dest.writeInt(likes_count);
        dest.writeString(cover_image_url);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
        dest.writeString(url);
        dest.writeByte((byte) (is_liked ? 1 : 0));
        dest.writeByte((byte) (is_favourite ? 1 : 0));
        dest.writeInt(serial_no);
        dest.writeByte((byte) (is_free ? 1 : 0));
        dest.writeInt(payment);
        dest.writeByte((byte) (canView ? 1 : 0));
    }

    /**
     * Android uses this to rebuild instances from a Parcel, for example from an Intent extra;
     * newArray only allocates the array.
     */
    public static final Parcelable.Creator<ComicDetailResponse> CREATOR = new Parcelable.Creator<ComicDetailResponse>() {
        public ComicDetailResponse createFromParcel(Parcel in) {
            return new ComicDetailResponse(in);
        }

        public ComicDetailResponse[] newArray(int size) {
            return new ComicDetailResponse[size];
        }
    };
}
