package com.cyvetec.library.tracker.entity;

import android.content.Context;

import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.manager.KKTrackAgent;

/**
 * 前台停留时长：从 onResume 到 onStop
 */
public class AliveDurationModel extends BaseModel {

    public long Duration = 0; //停留时长(秒)

    private transient long resumeTime = 0;

    public AliveDurationModel(EventType eventType) {
        super(eventType);
    }

    public void onResume(Context context) {
        resumeTime = System.currentTimeMillis();
    }

    /**
     * Sends the time since onResume; a stop without a resume before it sends nothing.
     */
    public void onStop(Context context) {
        if (resumeTime > 0) {
            Duration = (System.currentTimeMillis() - resumeTime) / 1000;
            resumeTime = 0;
            KKTrackAgent.getInstance().track(context, EventType.AliveDuration);
        }
    }
}
