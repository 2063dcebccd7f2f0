package com.cyvetec.comic.service;

import android.app.IntentService;
import android.content.Intent;

import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.business.unread.UnReadManager;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.API.FeedCountResponse;
import com.cyvetec.comic.rest.model.API.TimelinePollingResponse;
import com.cyvetec.comic.util.RetrofitErrorUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Started by AlarmManager every polling interval (MainActivity, and MessageHandler when a
 * comment or notice push arrives): asks the server for the signed-in user's unread counts —
 * updates of followed comics, replies, feeds of followed authors — and hands them to
 * UnReadManager, which updates the badges.
 */
public class PollingService extends IntentService {

    public PollingService() {
        super("PollingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final UnReadManager unReadManager = UnReadManager.getInstance();
        long userId = KKAccountManager.getCurrentUserId();
        if (userId <= 0) {
            unReadManager.clearUnRead(UnReadManager.Type.SUBSCRIBE_COMIC);
            unReadManager.clearUnRead(UnReadManager.Type.COMMENT_REPLY);
            unReadManager.clearUnRead(UnReadManager.Type.SUBSCRIBE_FEED);
            unReadManager.notifyAllListeners();
            return;
        }
        final long pollId = unReadManager.getPollId();
        TimelinePollingResponse response = APIRestClient.getInstance().getTimelinePolling(userId, pollId, true, null);
        if (response != null && response.internalCode == RetrofitErrorUtil.IERROR_TYPE.ERROR_NONE.code) {
            unReadManager.setUnRead(UnReadManager.Type.SUBSCRIBE_COMIC, response.favourite_unread);
            unReadManager.setUnRead(UnReadManager.Type.COMMENT_REPLY, response.reply == null ? 0 : response.reply.unread);
            unReadManager.setPollId(System.currentTimeMillis());
            unReadManager.notifyAllListeners();
        }
        APIRestClient.getInstance().getFeedCount(String.valueOf(pollId), new Callback<FeedCountResponse>() {
            @Override
            public void onResponse(Call<FeedCountResponse> call, Response<FeedCountResponse> response) {
                FeedCountResponse body = response == null ? null : response.body();
                if (body != null && body.getInternalCode() == RetrofitErrorUtil.IERROR_TYPE.ERROR_NONE.code) {
                    unReadManager.setUnRead(UnReadManager.Type.SUBSCRIBE_FEED, body.getCount());
                    unReadManager.notifyAllListeners();
                }
            }

            @Override
            public void onFailure(Call<FeedCountResponse> call, Throwable t) {
            }
        });
    }
}
