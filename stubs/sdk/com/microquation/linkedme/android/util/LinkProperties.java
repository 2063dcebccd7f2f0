// Stand-in for the LinkedME deep-link SDK (com.microquation.linkedme.android.util.LinkProperties): what a link
// carries to the screen that opens it (intent extra "lmLinkProperties"). Members keep the names the app calls them by.
package com.microquation.linkedme.android.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class LinkProperties implements Parcelable {

    public static final Creator<LinkProperties> CREATOR = new Creator<LinkProperties>() {
        @Override
        public LinkProperties createFromParcel(Parcel source) {
            String channel = source.readString();
            @SuppressWarnings("unchecked")
            HashMap<String, String> params = (HashMap<String, String>) source.readSerializable();
            return new LinkProperties(channel, params, source.readString(), source.readByte() != 0);
        }

        @Override
        public LinkProperties[] newArray(int size) {
            return new LinkProperties[size];
        }
    };

    private final String channel;
    private final HashMap<String, String> controlParams;
    private final String link;
    private final boolean newInstall;

    public LinkProperties(String channel, HashMap<String, String> controlParams, String link, boolean newInstall) {
        this.channel = channel;
        this.controlParams = controlParams != null ? controlParams : new HashMap<String, String>();
        this.link = link;
        this.newInstall = newInstall;
    }

    /** The link's control parameters. */
    public HashMap<String, String> a() {
        return controlParams;
    }

    /** The channel the link was made for. */
    public String b() {
        return channel;
    }

    /** The link itself. */
    public String c() {
        return link;
    }

    /** Whether the app was installed through the link. */
    public boolean d() {
        return newInstall;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channel);
        dest.writeSerializable(controlParams);
        dest.writeString(link);
        dest.writeByte((byte) (newInstall ? 1 : 0));
    }
}
