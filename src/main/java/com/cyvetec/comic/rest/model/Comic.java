/*
 * Represents one comic episode and converts it to and from the database's ComicBriefModel and an
 * Android Parcel. The ComicBriefModel constructor and toComicBriefModel copy the same set of
 * fields in opposite directions. Neither copies info_type or banner_info, so those two are lost on
 * a database round trip. The Parcel constructor and writeToParcel must handle all twenty fields in
 * the same order. The label getters substitute default strings from app resources when the stored
 * label is empty.
 */
package com.cyvetec.comic.rest.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.db.model.ComicBriefModel;
import com.cyvetec.comic.db.model.TopicModel;

public class Comic extends BaseModel implements Parcelable{

    /**
     * Named codes for the two info_type values, 0 and 1.
     */
    public static final int INFO_TYPE_COMIC = 0;
    public static final int INFO_TYPE_BANNER = 1;

    private long comments_count;
    private String cover_image_url;
    private long created_at;
    private long id;
    private int likes_count;
    private String title;
    private Topic topic;
    private long updated_at;
    private String url;
    private boolean is_liked;
    private int shared_count;
    private String label_text;
    private String label_color;
    private int info_type;
    private String label_text_color;
    private Banner banner_info;
    private int serial_no;
    /**
     * Defaults to true. A Comic built from a null ComicBriefModel therefore reads as free, and so
     * does one that Gson creates through the public no-arg constructor from JSON with no is_free
     * key.
     */
    private boolean is_free = true;
    /**
     * These annotations bind the fields to the JSON keys payment and can_view. Renaming the fields
     * is harmless, but the key strings must stay.
     */
    @SerializedName("payment")
    private int payment;
    @SerializedName("can_view")
    private boolean canView;

    /**
     * Mirrors writeToParcel step by step. Booleans travel as single bytes. canView is read with ==
     * 1 while the others use != 0; both agree because the writer only emits 0 or 1.
     */
    private Comic(Parcel in) {
        comments_count = in.readLong();
        cover_image_url = in.readString();
        created_at = in.readLong();
        id = in.readLong();
        likes_count = in.readInt();
        title = in.readString();
        topic = in.readParcelable(Topic.class.getClassLoader());
        updated_at = in.readLong();
        url = in.readString();
        is_liked = in.readByte() != 0;
        shared_count = in.readInt();
        label_text = in.readString();
        label_color = in.readString();
        info_type = in.readInt();
        label_text_color = in.readString();
        banner_info = in.readParcelable(Banner.class.getClassLoader());
        serial_no = in.readInt();
        is_free = in.readByte() != 0;
        payment = in.readInt();
        canView = in.readByte() == 1;
    }

    /**
     * Pre-filling banner_info means getBanner_info is not null for objects made here. Objects from
     * the other two constructors have no such guarantee.
     */
    public Comic() {
        banner_info = new Banner();
    }

    /**
     * A null argument leaves every field at its default, with is_free true and topic null.
     * Otherwise topic is always set: a missing TopicModel is replaced by an empty one before
     * wrapping. info_type and banner_info are not touched, so banner_info stays null.
     */
    public Comic(ComicBriefModel comicBrief) {
        if (comicBrief != null) {
            this.id = comicBrief.getComicId();
            this.topic = new Topic(comicBrief.getTopic() == null ? new TopicModel() : comicBrief.getTopic());
            this.comments_count = (int) comicBrief.getCommentsCount();
            this.cover_image_url = comicBrief.getCoverImageUrl();
            // The likes and shared counts are narrowed to int to fit their int fields.
            this.setLikes_count((int) comicBrief.getLikesCount());
            this.title = comicBrief.getTitle();
            this.updated_at = comicBrief.getUpdatedAt();
            this.created_at = comicBrief.getCreatedAt();
            this.url = comicBrief.getUrl();
            this.setIs_liked(comicBrief.isLiked());
            this.shared_count = (int) comicBrief.getSharedCount();
            this.label_text = comicBrief.getLabelText();
            this.label_text_color = comicBrief.getLabelTextColor();
            this.label_color = comicBrief.getLabelColor();
            this.setSerial_no(comicBrief.getSerialNo());
            this.setIs_free(comicBrief.isFree());
            this.setPayment(comicBrief.getPayment());
            this.setCanView(comicBrief.isCanView());
        }
    }

    public long getComments_count() {
        return comments_count;
    }

    public String getCover_image_url() {
        return cover_image_url;
    }

    public long getCreated_at() {
        return created_at;
    }

    public long getId() {
        return id;
    }

    public int getLikes_count() {
        return likes_count;
    }

    public String getTitle() {
        return title;
    }

    public Topic getTopic() {
        return topic;
    }

    public long getUpdated_at() {
        return updated_at;
    }

    public String getUrl() {
        return url;
    }

    public boolean is_liked() {
        return is_liked;
    }

    public void setIs_liked(boolean isLiked) {
        this.is_liked = isLiked;
    }

    public void setLikes_count(int likesCount) {
        this.likes_count = likesCount;
    }

    public int getShare_count() {
        return shared_count;
    }

    public String getLabel_text() {
        // TextUtils.isEmpty is true for both null and "", so either one falls back to the default
        // label resource. The two color getters follow the same rule. All three read resources
        // through KKMHApp.getInstance(), so that instance must exist.
        return TextUtils.isEmpty(label_text) ? KKMHApp.getInstance().getResources().getString(R.string.default_comic_label_name) : label_text;
    }

    public String getLabel_color() {
        return TextUtils.isEmpty(label_color) ? KKMHApp.getInstance().getResources().getString(R.string.default_comic_label_color) : label_color;
    }

    public int getInfo_type() {
        return info_type;
    }

    public String getLabel_text_color() {
        return TextUtils.isEmpty(label_text_color) ? KKMHApp.getInstance().getResources().getString(R.string.default_comic_label_text_color) : label_text_color;
    }

    public Banner getBanner_info() {
        return banner_info;
    }

    public void setBanner_info(Banner mBanner) {
        this.banner_info = mBanner;
    }

    public void setSerial_no(int serial_no) {
        this.serial_no = serial_no;
    }

    public int getSerial_no() {
        return serial_no;
    }


    public boolean is_free() {
        return is_free;
    }

    public void setIs_free(boolean isFree) {
        this.is_free = isFree;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(comments_count);
        dest.writeString(cover_image_url);
        dest.writeLong(created_at);
        dest.writeLong(id);
        dest.writeInt(likes_count);
        dest.writeString(title);
        // A null topic, and likewise a null banner_info below, is written as a null marker and
        // read back as null by the Parcel constructor.
        dest.writeParcelable(topic, 0);
        dest.writeLong(updated_at);
        dest.writeString(url);
        dest.writeByte((byte) (is_liked ? 1 : 0));
        dest.writeInt(shared_count);
        dest.writeString(label_text);
        dest.writeString(label_color);
        dest.writeInt(info_type);
        dest.writeString(label_text_color);
        dest.writeParcelable(banner_info, 0);
        dest.writeInt(serial_no);
        dest.writeByte((byte) (is_free ? 1 : 0));
        dest.writeInt(payment);
        dest.writeByte((byte) (canView ? 1 : 0));
    }

    public static final Parcelable.Creator<Comic> CREATOR = new Parcelable.Creator<Comic>() {
        public Comic createFromParcel(Parcel in) {
            return new Comic(in);
        }

        public Comic[] newArray(int size) {
            return new Comic[size];
        }
    };

    /**
     * Copies the raw label fields, not the getter results. An empty label therefore stays empty in
     * the database model, and the defaults only reappear when the label is read back through this
     * class. A null topic leaves the model's topic unset.
     */
    public ComicBriefModel toComicBriefModel() {
        ComicBriefModel comicBrief = new ComicBriefModel();
        comicBrief.setComicId(id);
        if (topic != null) {
            comicBrief.setTopic(topic.toTopicModel());
        }
        comicBrief.setCommentsCount(comments_count);
        comicBrief.setCoverImageUrl(cover_image_url);
        comicBrief.setLikesCount(likes_count);
        comicBrief.setTitle(title);
        comicBrief.setUpdatedAt(updated_at);
        comicBrief.setCreatedAt(created_at);
        comicBrief.setUrl(url);
        comicBrief.setLiked(is_liked);
        comicBrief.setSharedCount(shared_count);
        comicBrief.setLabelText(label_text);
        comicBrief.setLabelTextColor(label_text_color);
        comicBrief.setLabelColor(label_color);
        comicBrief.setSerialNo(serial_no);
        comicBrief.setFree(is_free);
        comicBrief.setPayment(payment);
        comicBrief.setCanView(canView);
        return comicBrief;
    }
}
