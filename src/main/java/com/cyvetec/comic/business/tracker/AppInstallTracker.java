/*
 * Records an app install or update event. It fills the AppInstall model with the caller's update
 * flag, a startup flag, the channel and the current time as first use, then sends it through
 * trackInstall.
 */
package com.cyvetec.comic.business.tracker;

import android.content.Context;

import com.cyvetec.comic.manager.Client;
import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.entity.AppInstallModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;

import java.util.Calendar;

public final class AppInstallTracker {
    public static void trackAppInstall(Context context, boolean isUpdate) {
        AppInstallModel model = (AppInstallModel) KKTrackAgent.getInstance().getModel(EventType.AppInstall);
        model.IsUpdate = isUpdate;
        model.Startup = true;
        model.Channel = Client.getChannel(context);
        model.FirstUseTime = Calendar.getInstance().getTime();
        KKTrackAgent.getInstance().trackInstall(context);
    }
}
