package com.cyvetec.comic.business.tracker;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.business.tracker.listener.OnTrackListener;
import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.entity.ReadNoticeModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;

/**
 * 我的消息页统计: the track listener of the notice list, which sends a ReadNotice event for each
 * MessagePageTrack it is handed.
 */
public class MessagePageTracker implements OnTrackListener {

    public static class MessagePageTrack {
        public long messageId;
        public int messageOrder;
        public String messageTime;
        public String noticeName;
        public String noticeSource;
    }

    @Override
    public void onTrack(EventType eventType, Object... params) {
        if (EventType.ReadNotice.equals(eventType) && params != null && params.length > 0
                && params[0] instanceof MessagePageTrack) {
            MessagePageTrack track = (MessagePageTrack) params[0];
            ReadNoticeModel model = (ReadNoticeModel) KKTrackAgent.getInstance().getModel(EventType.ReadNotice);
            model.MessageID = track.messageId;
            model.MessageOrder = track.messageOrder;
            model.MessageTime = track.messageTime;
            model.NoticeName = track.noticeName;
            model.NoticeSource = track.noticeSource;
            KKTrackAgent.getInstance().track(KKMHApp.getInstance(), EventType.ReadNotice);
        }
    }
}
