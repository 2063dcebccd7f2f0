package com.cyvetec.comic.manager;

import android.content.Context;
import android.text.TextUtils;

import com.cyvetec.comic.storage.PreferencesStorageUtil;
import com.cyvetec.comic.util.NetWorkUtil;

/**
 * Low-traffic mode: with the save mode on and the device on mobile data, images are asked for at
 * the width where they are shown and at a lower quality, and requests tell the server so
 * (Lower-Flow header).
 */
public class ImageQualityManager {

    /**
     * Where an image is shown, with the width it needs there in pixels.
     */
    public enum FROM {
        BANNER(750),
        COMIC_BRIEF_H5(144),
        COMIC_ITEM(750),
        OFFICAL_EVENT(750),
        POPULAR(360),
        PROFILE_AVATAR(144);

        final int width;

        FROM(int width) {
            this.width = width;
        }
    }

    private static final int LOW_QUALITY = 50;
    private static final ImageQualityManager instance = new ImageQualityManager();

    private volatile boolean lowTraffic;

    public static ImageQualityManager getInstance() {
        return instance;
    }

    /**
     * Reads the save-mode setting and the network type; called when a screen of the app starts.
     */
    public void init(Context context) {
        lowTraffic = PreferencesStorageUtil.isSaveModeOpen(context) && NetWorkUtil.isMobileConnected();
    }

    public boolean isLowTraffic() {
        return lowTraffic;
    }

    /**
     * The URL to load: in low-traffic mode the image is scaled to the width of where it is shown
     * and compressed; otherwise the URL is returned as it is.
     */
    public String getImageUrl(FROM from, String url) {
        if (!lowTraffic || TextUtils.isEmpty(url) || from == null) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "imageView2/2/w/" + from.width + "/q/" + LOW_QUALITY;
    }
}
