/*
 * Broadcast receiver for the push library that acts on three intent actions: storing a new
 * register id, handling a passed-through message, and handling a tap on a push notification. It
 * takes a wake lock first, then reads the extras for the action. Messages are parsed by
 * MessageHandler, which restarts polling for a passed-through message and handles a clicked one. A
 * clicked message that parses is also sent as a ClickPushMessage tracking event before it is
 * handled.
 */
package com.cyvetec.comic.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvetec.comic.push.entity.KKPushMessage;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.WakeLock;
import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.entity.ClickPushMessageModel;
import com.cyvetec.library.tracker.entity.ReadMyMessageModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;

public class KKPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The wake lock is taken before any check, including the return for a null intent.
        WakeLock.acquire(context);
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if ("com.cyvetec.push.REGISTER_ID".equals(action)) {
            // 维护 PushReigsterId
            String registerId = intent.getStringExtra("key_register_id");
            // KKPushUtil ignores an empty id, and a non-empty one triggers a sync of the push info
            // to the server.
            KKPushUtil.setRegisterId(registerId);
        } else if ("com.cyvetec.push.PUSH_MESSAGE".equals(action)) {
            // 消息透传
            String msg = intent.getStringExtra("key_kkpush_msg");
            LogUtil.logInfo("KKPUSH arrive msg: " + msg);
            KKPushMessage kkPushMessage = MessageHandler.parseMessage(msg);
            if (kkPushMessage != null) {
                kkPushMessage.log();
                MessageHandler.restartPolling(context, kkPushMessage);
            }
        } else if ("com.cyvetec.push.CLICK_PUSH_NOTIFICATION".equals(action)) {
            // 点击通知栏
            String openType = intent.getStringExtra("key_kkpush_type");
            String msg = intent.getStringExtra("key_kkpush_noti_msg");
            LogUtil.logInfo("KKPUSH From: " + openType + " click msg: " + msg);
            KKPushMessage kkPushMessage = MessageHandler.parseMessage(msg);
            // When the notification text does not parse, only an open type of "1" opens the launch
            // screen; nothing is tracked.
            if (kkPushMessage == null) {
                if ("1".equals(openType)) {
                    CommonUtil.openLaunch(context);
                }
                return;
            }
            // Tracking is sent before the message is handled.
            trackClickPushMessage(context, kkPushMessage);
            kkPushMessage.log();
            MessageHandler.handleMessage(context, kkPushMessage);
        }
    }

    /**
     * Fills the shared ClickPushMessage model from the message type: type 3 sets the comic id and
     * name, type 2 the topic id and name, other types only the target page. Types 7 and 14 also
     * set the ReadMyMessage model's trigger page to "PushMessagePage" and the tab name to "评论" or
     * "通知". The click model is then sent with track.
     */
    private void trackClickPushMessage(Context context, KKPushMessage kkPushMessage) {
        ClickPushMessageModel model = (ClickPushMessageModel) KKTrackAgent.getInstance().getModel(EventType.ClickPushMessage);
        model.TargetPage = ClickPushMessageModel.getTargetPage(kkPushMessage.type);
        if (kkPushMessage.type == 3) {
            model.ComicID = kkPushMessage.target_id;
            model.ComicName = kkPushMessage.target_title;
        } else if (kkPushMessage.type == 2) {
            model.TopicID = kkPushMessage.target_id;
            model.TopicName = kkPushMessage.target_title;
        }
        if (kkPushMessage.type == 7) {
            ReadMyMessageModel readMyMessageModel = (ReadMyMessageModel) KKTrackAgent.getInstance().getModel(EventType.ReadMyMessage);
            readMyMessageModel.TriggerPage = "PushMessagePage";
            model.MyMessagePageTabName = "评论";
        } else if (kkPushMessage.type == 14) {
            ReadMyMessageModel readMyMessageModel = (ReadMyMessageModel) KKTrackAgent.getInstance().getModel(EventType.ReadMyMessage);
            readMyMessageModel.TriggerPage = "PushMessagePage";
            model.MyMessagePageTabName = "通知";
        }
        KKTrackAgent.getInstance().track(context, EventType.ClickPushMessage);
    }
}
