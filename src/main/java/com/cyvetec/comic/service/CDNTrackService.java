package com.cyvetec.comic.service;

import android.app.IntentService;
import android.content.Intent;

import com.cyvetec.comic.manager.CDNTrackManager;

/**
 * Started by AlarmManager every cdnTrackIntervalTime (CDNTrackManager.initTrackService): sends
 * the pending CDN measurement to the CDN monitor endpoint, off the main thread since building the
 * report looks the host up.
 */
public class CDNTrackService extends IntentService {

    public CDNTrackService() {
        super("CDNTrackService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        CDNTrackManager.getInstance().reportCdnTrack();
    }
}
