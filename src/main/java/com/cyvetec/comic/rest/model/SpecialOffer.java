/*
 * Holds an offer's id, text and image URL, read from JSON through @SerializedName and passable
 * between components as a Parcelable. toString prints all three fields for logging.
 */
package com.cyvetec.comic.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SpecialOffer extends BaseModel implements Parcelable {

    @Override public int describeContents() {
        return 0;
    }

    /**
     * The order written here must match the Parcel constructor: int id, then text, then imageUrl.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.text);
        dest.writeString(this.imageUrl);
    }

    @SerializedName("id") public int id;

    @SerializedName("text") public String text;

    @SerializedName("image_url") public String imageUrl;

    public SpecialOffer() {
    }

    /**
     * Reads back in the same order writeToParcel wrote. Swapping text and imageUrl in only one of
     * the two would exchange their values.
     */
    protected SpecialOffer(Parcel in) {
        this.id = in.readInt();
        this.text = in.readString();
        this.imageUrl = in.readString();
    }

    public static final Creator<SpecialOffer> CREATOR = new Creator<SpecialOffer>() {
        @Override public SpecialOffer createFromParcel(Parcel source) {
            return new SpecialOffer(source);
        }

        @Override public SpecialOffer[] newArray(int size) {
            return new SpecialOffer[size];
        }
    };

    @Override public String toString() {
        return "SpecialOffer{" +
                "id=" + id +
                ", text='" + text + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                '}';
    }
}
