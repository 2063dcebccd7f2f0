// Stand-in for the com.q.Qt analytics SDK, which no registry serves. The analytics service is not rebuilt: this keeps
// the device id and channel that the app starts it with.
package com.q;

import android.content.Context;

public class Qt {

    private static String deviceUniqId;
    private static String channel;

    public static void setDeviceUniqID(String id) {
        deviceUniqId = id;
    }

    public static void start(Context context, String channel) {
        Qt.channel = channel;
    }
}
