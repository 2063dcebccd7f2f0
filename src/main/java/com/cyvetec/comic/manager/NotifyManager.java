package com.cyvetec.comic.manager;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells every open screen about a change made on another one (a like, a new or deleted comment, a
 * followed topic, a deleted review, sign-in and sign-out). Listeners are called on the main
 * thread, in the order they registered.
 */
public class NotifyManager {
    /** args: "obj1" the Comment, "like" Boolean */
    public static final int TYPE_COMMENT_LIKE_CHANGE = 1;
    /** a comment was added to a comic. args: "topicId" the comic id, "obj1" the new Comment */
    public static final int TYPE_COMMENT_COUNT_CHANGE = 3;
    /** args: "topicId" the comic id, "like" Boolean */
    public static final int TYPE_COMIC_LIKE_CHANGE = 4;
    /** args: "topicId" the topic id, "fav" Boolean */
    public static final int TYPE_FAV_TOPIC_CHANGE = 5;
    /** args: "obj1" the deleted Review */
    public static final int TYPE_REVIEW_DELETED = 6;
    /** a comment of a comic was deleted. args: "topicId" the comic id, "obj1" the comment id */
    public static final int TYPE_COMMENT_DELETED = 7;
    public static final int TYPE_LOGIN = 8;
    public static final int TYPE_LOGOUT = 9;

    public interface NotifyListener {
        void onNotify(int eventId, NotifyObject notifyObject);
    }

    private static final NotifyManager instance = new NotifyManager();

    private final CopyOnWriteArrayList<NotifyListener> listeners = new CopyOnWriteArrayList<NotifyListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static NotifyManager getInstance() {
        return instance;
    }

    public void register(NotifyListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void unregister(NotifyListener listener) {
        listeners.remove(listener);
    }

    public void sendNotify(final int eventId, final NotifyObject notifyObject) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            for (NotifyListener listener : listeners) {
                listener.onNotify(eventId, notifyObject);
            }
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    sendNotify(eventId, notifyObject);
                }
            });
        }
    }
}
