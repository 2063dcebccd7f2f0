package com.cyvetec.comic.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.cyvetec.comic.R;
import com.cyvetec.comic.business.unread.UnReadManager;
import com.cyvetec.comic.storage.PreferencesStorageUtil;
import com.cyvetec.comic.ui.LaunchActivity;

/**
 * Started by AlarmManager every hour (MainActivity): when the last poll found updates of followed
 * comics or replies that the user has not been told of yet, and notifications are on, it posts a
 * notification that opens the app.
 */
public class LocalPushService extends IntentService {
    private static final String CHANNEL_ID = "local_push";
    private static final int NOTIFICATION_ID = 1001;

    /** the poll the last notification was built from */
    private static long notifiedPollId;

    public LocalPushService() {
        super("LocalPushService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        UnReadManager unReadManager = UnReadManager.getInstance();
        int comicCount = unReadManager.getSubscribeComicCount();
        int replyCount = unReadManager.getCommentReplyCount();
        long pollId = unReadManager.getPollId();
        if (comicCount + replyCount <= 0 || pollId == notifiedPollId
                || !PreferencesStorageUtil.isPushNotifyEnabled(this)) {
            return;
        }
        notifiedPollId = pollId;

        String text = comicCount > 0 ? getString(R.string.local_push_comic_update, comicCount)
                : getString(R.string.local_push_reply, replyCount);
        Intent open = new Intent(this, LaunchActivity.class);
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        nm.notify(NOTIFICATION_ID, builder.build());
    }
}
