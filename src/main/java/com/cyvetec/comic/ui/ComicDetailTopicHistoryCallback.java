/*
 * Receives the saved reading history for a topic and stores it on the activity as topicHistory,
 * creating an empty one when none exists. It clears topicHistoryRequested, then overwrites the
 * topic, cover, comic and user fields. These come from the given topic, the activity's comic
 * detail and the current account, so the record describes what is now open. The saved read
 * position is kept only when the history belongs to this same comic.
 */
package com.cyvetec.comic.ui;

import android.util.Log;

import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.data.OnResultCallback;
import com.cyvetec.comic.db.model.TopicHistoryModel;
import com.cyvetec.comic.rest.model.Topic;
import com.cyvetec.comic.util.LogUtil;

class ComicDetailTopicHistoryCallback implements OnResultCallback<TopicHistoryModel> {
    final ComicDetailActivity activity;
    final Topic topic;

    ComicDetailTopicHistoryCallback(ComicDetailActivity comicDetailActivity, Topic topic) {
        this.activity = comicDetailActivity;
        this.topic = topic;
    }

    @Override
    public void onResult(TopicHistoryModel topicHistoryModel) {
        // Reset whatever the result is, a null one included.
        this.activity.topicHistoryRequested = false;
        this.activity.topicHistory = topicHistoryModel;
        // A null result means no history was saved, so a new model with its default read position
        // is used.
        if (this.activity.topicHistory == null) {
            this.activity.topicHistory = new TopicHistoryModel();
        } else if (this.activity.topicHistory.comicId != this.activity.comicDetail.getId()) {
            // a different comic of the topic: reset the saved read position
            this.activity.topicHistory.readPosition = 0;
            this.activity.topicHistory.readAtY = 0;
        }
        this.activity.topicHistory.topicId = this.topic.getId();
        this.activity.topicHistory.topicTitle = this.topic.getTitle();
        this.activity.topicHistory.coverImageUrl = this.topic.getCover_image_url();
        this.activity.topicHistory.comicId = this.activity.comicDetail.getId();
        this.activity.topicHistory.comicTitle = this.activity.comicDetail.getTitle();
        // The user ID comes from the current account at the time the result arrives.
        this.activity.topicHistory.userId = KKAccountManager.getCurrentUserId();
        if (LogUtil.DEBUG) {
            Log.d(ComicDetailActivity.logTag, "readAtY: " + this.activity.topicHistory.readAtY);
            Log.d(ComicDetailActivity.logTag, "readPosition1: " + this.activity.topicHistory.readPosition);
        }
    }
}
