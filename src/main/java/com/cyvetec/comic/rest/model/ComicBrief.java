/*
 * Holds a comic episode's summary together with its paid-access state: whether it is free, whether
 * it was bought, any special offer, whether it can be viewed, and a preview alert text. The
 * @SerializedName keys map Gson's JSON input onto the camelCase fields. Instances pass between
 * Android components through the Parcel constructor and writeToParcel, which must read and write
 * the fifteen fields in the same order.
 */
package com.cyvetec.comic.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ComicBrief extends BaseModel implements Parcelable {

    private String cover_image_url;
    private long created_at;
    private long id;
    private String title;
    private long topic_id;
    private long updated_at;
    private String url;
    private int likes_count;
    private int comments_count;
    private int serial_no;
    /**
     * Because a public no-arg constructor exists, Gson runs the field initializers, so a response
     * without is_free leaves this true.
     */
    @SerializedName("is_free")
    private boolean isFree = true; //是否免费，默认为免费
    private boolean has_pay;        //是否购买
    private SpecialOffer special_offer;     //特惠信息
    @SerializedName("can_view")
    private boolean canView;    //是否能够查看
    @SerializedName("see_first_alert")
    private String seeFirstAlert;   //试看提示

    /**
     * Lets Gson create instances with the field initializers applied. The constructor sets nothing
     * itself.
     */
    public ComicBrief() {
    }

    /**
     * Mirrors writeToParcel field by field. Booleans are single bytes, and special_offer is a
     * nested Parcelable that can read back as null.
     */
    protected ComicBrief(Parcel in) {
        cover_image_url = in.readString();
        created_at = in.readLong();
        id = in.readLong();
        title = in.readString();
        topic_id = in.readLong();
        updated_at = in.readLong();
        url = in.readString();
        likes_count = in.readInt();
        comments_count = in.readInt();
        serial_no = in.readInt();
        isFree = in.readByte() != 0;
        has_pay = in.readByte() != 0;
        special_offer = in.readParcelable(SpecialOffer.class.getClassLoader());
        canView = in.readByte() == 1;
        seeFirstAlert = in.readString();
    }

    public static final Creator<ComicBrief> CREATOR = new Creator<ComicBrief>() {
        @Override
        public ComicBrief createFromParcel(Parcel in) {
            return new ComicBrief(in);
        }

        @Override
        public ComicBrief[] newArray(int size) {
            return new ComicBrief[size];
        }
    };

    public String getCover_image_url() {
        return cover_image_url;
    }

    public void setCover_image_url(String cover_image_url) {
        this.cover_image_url = cover_image_url;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public long getId() {
        return id;
    }

    /**
     * Takes an int and widens it into the long id field. Ids above Integer.MAX_VALUE can only
     * arrive through JSON or a Parcel.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getTopic_id() {
        return topic_id;
    }

    /**
     * Uses the same int-to-long widening as setId.
     */
    public void setTopic_id(int topic_id) {
        this.topic_id = topic_id;
    }

    public long getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(long updated_at) {
        this.updated_at = updated_at;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getLikes_count() {
        return likes_count;
    }

    public void setLikes_count(int likes_count) {
        this.likes_count = likes_count;
    }

    public int getComments_count() {
        return comments_count;
    }

    public int getSerial_no() {
        return serial_no;
    }

    public void setSerial_no(int serial_no) {
        this.serial_no = serial_no;
    }


    /**
     * isFree, has_pay and canView are separate flags stored exactly as received. This class never
     * derives one from another.
     */
    public boolean isFree() {
        return isFree;
    }

    public void setFree(boolean isFree) {
        this.isFree = isFree;
    }

    public boolean isHas_pay() {
        return has_pay;
    }

    public void setHas_pay(boolean has_pay) {
        this.has_pay = has_pay;
    }

    public SpecialOffer getSpecial_offer() {
        return special_offer;
    }

    public void setSpecial_offer(SpecialOffer special_offer) {
        this.special_offer = special_offer;
    }

    public boolean isCanView() {
        return canView;
    }

    public void setCanView(boolean canView) {
        this.canView = canView;
    }

    public String getSeeFirstAlert() {
        return seeFirstAlert;
    }

    public void setSeeFirstAlert(String seeFirstAlert) {
        this.seeFirstAlert = seeFirstAlert;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cover_image_url);
        dest.writeLong(created_at);
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeLong(topic_id);
        dest.writeLong(updated_at);
        dest.writeString(url);
        dest.writeInt(likes_count);
        dest.writeInt(comments_count);
        dest.writeInt(serial_no);
        dest.writeByte((byte) (isFree ? 1 : 0));
        dest.writeByte((byte) (has_pay ? 1 : 0));
        // Unlike Comic, this passes the caller's flags on to the nested SpecialOffer's own
        // writeToParcel.
        dest.writeParcelable(special_offer, flags);
        // Written as 1 or 0, matching the == 1 check in the reading constructor.
        dest.writeByte((byte) (canView ? 1 : 0));
        dest.writeString(seeFirstAlert);
    }
}
