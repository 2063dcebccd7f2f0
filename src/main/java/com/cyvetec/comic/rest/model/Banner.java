/*
 * Holds one banner as Gson reads it and carries it between Android components as a Parcelable. A
 * Parcel has no field names, so writeToParcel and the private Parcel constructor must write and
 * read the same fields in the same order with the same types; the two booleans travel as single
 * bytes. isInnerWeb tells whether the action type is ACTION_TYPE_INNER_WEB.
 */
package com.cyvetec.comic.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyvetec.comic.listener.IActionType;

/**
 * A banner of the discover page or of a comic list. Action type 1 opens target_web_url in the
 * app's own web page.
 */
public class Banner extends BaseModel implements IActionType, Parcelable {

    public static final int ACTION_TYPE_INNER_WEB = 1;

    private long id;
    private int action_type;
    private String pic;
    private String target_title;
    private long target_id;
    private String target_web_url;
    private String target_package_name;
    private String target_app_url;
    private String hybrid_url;
    private boolean need_share;
    private boolean show_title;
    private String request_id;

    /**
     * Gives Gson and other code a way to build a banner, while the Parcel constructor stays
     * private behind CREATOR.
     */
    public Banner() {
    }

    private Banner(Parcel in) {
        id = in.readLong();
        action_type = in.readInt();
        pic = in.readString();
        target_title = in.readString();
        target_id = in.readLong();
        target_web_url = in.readString();
        target_package_name = in.readString();
        target_app_url = in.readString();
        hybrid_url = in.readString();
        // Any nonzero byte reads as true, which matches the 1 or 0 that writeToParcel writes.
        need_share = in.readByte() != 0;
        show_title = in.readByte() != 0;
        request_id = in.readString();
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public int getActionType() {
        return action_type;
    }

    @Override
    public String getPic() {
        return pic;
    }

    @Override
    public String getTargetTitle() {
        return target_title;
    }

    @Override
    public long getTargetId() {
        return target_id;
    }

    @Override
    public String getTargetWebUrl() {
        return target_web_url;
    }

    /**
     * Returns the same field as getTargetWebUrl, under the field's own name.
     */
    public String getTarget_web_url() {
        return target_web_url;
    }

    @Override
    public String getTargetPackageName() {
        return target_package_name;
    }

    @Override
    public String getTargetAppUrl() {
        return target_app_url;
    }

    @Override
    public String getHybridUrl() {
        return hybrid_url;
    }

    @Override
    public boolean isNeedShare() {
        return need_share;
    }

    @Override
    public boolean isShowTitle() {
        return show_title;
    }

    @Override
    public String getRequestId() {
        return request_id;
    }

    /**
     * True only for action type 1; a banner with action_type 2 gives false even when
     * target_web_url is set.
     */
    public boolean isInnerWeb() {
        return action_type == ACTION_TYPE_INNER_WEB;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(action_type);
        dest.writeString(pic);
        dest.writeString(target_title);
        dest.writeLong(target_id);
        dest.writeString(target_web_url);
        dest.writeString(target_package_name);
        dest.writeString(target_app_url);
        dest.writeString(hybrid_url);
        dest.writeByte((byte) (need_share ? 1 : 0));
        dest.writeByte((byte) (show_title ? 1 : 0));
        // request_id is written last and read last; a new field has to go at the same place in
        // both methods.
        dest.writeString(request_id);
    }

    /**
     * Android looks up this static CREATOR to rebuild banners from a parcel, and uses newArray for
     * arrays of them.
     */
    public static final Parcelable.Creator<Banner> CREATOR = new Parcelable.Creator<Banner>() {
        public Banner createFromParcel(Parcel in) {
            return new Banner(in);
        }

        public Banner[] newArray(int size) {
            return new Banner[size];
        }
    };
}
