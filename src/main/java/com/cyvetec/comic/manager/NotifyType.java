package com.cyvetec.comic.manager;

/**
 * Event ids of the feed screens, sent through NotifyManager (see NotifyManager.TYPE_* for the
 * others; the ids don't overlap).
 */
public final class NotifyType {
    /** args: "topicId" the feed id, "obj1" the new Comment */
    public static final int FEED_ADD_COMMENT_CHANGE = 2;
    /** args: "uid" the author's id as text, "follow" Boolean */
    public static final int FEED_SUBSCRIBE_CHANGE = 11;
    /** args: "like" Boolean, "likeCount" Long */
    public static final int FEED_LIKE_CHANGE = 12;
    /** args: "topicId" the feed id, "obj1" the deleted Comment */
    public static final int FEED_DEL_COMMENT_CHANGE = 13;
    /** args: "topicId" the feed id, "obj1" the Comment, "like" Boolean */
    public static final int FEED_LIKE_COMMENT_CHANGE = 14;
    /** args: "obj1" the changed Comment */
    public static final int COMMENT_STATE_CHANGED = 15;
    public static final int FOLLOW_CONFICT = 16;
}
