/*
 * Fills KKTrackAgent's event models for feed-page actions and sends them out in one of two ways.
 * The build* and *TrackData methods fill a model and pass it to buildServerTrackData, which
 * serialises it and removes it from the agent; the returned string goes with a REST call. The
 * track* methods fill a model and send it with KKTrackAgent.track, and they do not remove it.
 * trackMoreMenuClick is the one exception, sending a Umeng event through MobclickAgent instead of
 * a model. Each model comes from getModel by EventType and is cast to that type's model class.
 */
package com.cyvetec.comic.business.tracker;

import android.content.Context;
import android.text.TextUtils;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.rest.model.Comment;
import com.cyvetec.comic.rest.model.Feed;
import com.cyvetec.comic.rest.model.User;
import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.entity.AdsOnStartModel;
import com.cyvetec.library.tracker.entity.BaseModel;
import com.cyvetec.library.tracker.entity.CommentFeedModel;
import com.cyvetec.library.tracker.entity.FavAuthorModel;
import com.cyvetec.library.tracker.entity.LikeFeedCommentModel;
import com.cyvetec.library.tracker.entity.LikeFeedModel;
import com.cyvetec.library.tracker.entity.ReadAdsOnStartModel;
import com.cyvetec.library.tracker.entity.ReadAllFeedCommentsModel;
import com.cyvetec.library.tracker.entity.ReadFeedModel;
import com.cyvetec.library.tracker.entity.RemoveCommentModel;
import com.cyvetec.library.tracker.entity.RemoveFavAuthorModel;
import com.cyvetec.library.tracker.entity.RemoveLikeFeedCommentModel;
import com.cyvetec.library.tracker.entity.RemoveLikeFeedModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 帖子详情页统计. The build* and *TrackData methods return server data for a REST call, and the
 * track* methods send their event.
 */
public final class FeedPageTracker {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private FeedPageTracker() {
    }

    /**
     * Serialises the model for the signed-in user, or the device when nobody is signed in, then
     * drops it so that its fields do not carry into the next event.
     */
    private static String buildServerTrackData(Context context, BaseModel model, EventType type) {
        // getSignUserInfo must not return null here. A signed-out user has an empty id, which
        // becomes Client.distinctId, so the user id and the device id sent are then the same.
        String userId = KKAccountManager.getInstance().getSignUserInfo(context).getId();
        userId = TextUtils.isEmpty(userId) ? Client.distinctId : userId;
        String trackData = KKTrackAgent.getInstance().createServerTrackData(model, userId, Client.distinctId);
        // Removed after serialising, so the next getModel for this type does not carry this
        // event's fields.
        KKTrackAgent.getInstance().removeModel(type);
        return trackData;
    }

    //删除帖子评论
    public static String buildDeleteCommentTrack(long feedId, String source) {
        // The cast must match the EventType passed to getModel, since a mismatched pair throws
        // ClassCastException.
        RemoveCommentModel model = (RemoveCommentModel) KKTrackAgent.getInstance().getModel(EventType.RemoveComment);
        // Here the trigger page comes from the caller, while most builders below write "FeedPage".
        model.TriggerPage = source;
        model.FeedID = feedId;
        return buildServerTrackData(KKMHApp.getInstance(), model, EventType.RemoveComment);
    }

    //取消点赞帖子
    public static String buildDislikeFeedTrack(Feed feed, int feedSource) {
        RemoveLikeFeedModel model = (RemoveLikeFeedModel) KKTrackAgent.getInstance().getModel(EventType.RemoveLikeFeed);
        model.FeedID = feed.getId();
        model.AuthorID = feed.getUserId();
        // A feed with no user leaves NickName unset.
        if (feed.getUser() != null) {
            model.NickName = feed.getUser().getNickname();
        }
        // The count is the feed's count as the caller passes it; whether it is before or after
        // this unlike depends on when the call is made.
        model.LikeNumber = feed.getLikeCount();
        model.FeedSource = feedSource;
        return buildServerTrackData(KKMHApp.getInstance(), model, EventType.RemoveLikeFeed);
    }

    //点赞帖子
    public static String buildLikeFeedTrack(Feed feed, int feedSource) {
        LikeFeedModel model = (LikeFeedModel) KKTrackAgent.getInstance().getModel(EventType.LikeFeed);
        model.FeedID = feed.getId();
        model.AuthorID = feed.getUserId();
        if (feed.getUser() != null) {
            model.NickName = feed.getUser().getNickname();
        }
        model.LikeNumber = feed.getLikeCount();
        model.FeedSource = feedSource;
        return buildServerTrackData(KKMHApp.getInstance(), model, EventType.LikeFeed);
    }

    /**
     * Operation 1 follows the author (FavAuthor) and 0 unfollows (RemoveFavAuthor).
     */
    public static String buildFollowTrack(int operation, int position, User user, Feed feed) {
        // A null feed records FeedID 0; user must not be null in either branch.
        long feedId = feed == null ? 0 : feed.getId();
        // Any operation other than 1 is taken as an unfollow, so both 0 and 2 build
        // RemoveFavAuthor.
        if (operation == 1) {
            FavAuthorModel model = (FavAuthorModel) KKTrackAgent.getInstance().getModel(EventType.FavAuthor);
            model.TriggerPage = "FeedPage";
            // The position the caller passes is recorded unchanged.
            model.TriggerOrderNumber = position;
            model.FeedID = feedId;
            model.AuthorID = user.getId();
            model.NickName = user.getNickname();
            return buildServerTrackData(KKMHApp.getInstance(), model, EventType.FavAuthor);
        }
        RemoveFavAuthorModel model = (RemoveFavAuthorModel) KKTrackAgent.getInstance().getModel(EventType.RemoveFavAuthor);
        model.TriggerPage = "FeedPage";
        model.TriggerOrderNumber = position;
        model.FeedID = feedId;
        model.AuthorID = user.getId();
        model.NickName = user.getNickname();
        return buildServerTrackData(KKMHApp.getInstance(), model, EventType.RemoveFavAuthor);
    }

    //帖子详情页加载评论
    public static String commentListTrackData(Context context, long feedId) {
        // Same event as trackCommentListEntry, but this one returns server data and sets no
        // CommentNumber.
        ReadAllFeedCommentsModel model = (ReadAllFeedCommentsModel) KKTrackAgent.getInstance().getModel(EventType.ReadAllFeedComments);
        model.TriggerPage = "FeedPage";
        model.FeedID = feedId;
        return buildServerTrackData(context, model, EventType.ReadAllFeedComments);
    }

    //取消点赞帖子评论
    public static String dislikeCommentTrackData(Context context, long feedId, Feed feed, Comment comment) {
        RemoveLikeFeedCommentModel model = (RemoveLikeFeedCommentModel) KKTrackAgent.getInstance().getModel(EventType.RemoveLikeFeedComment);
        model.TriggerPage = "FeedPage";
        model.FeedID = feedId;
        // comment must not be null; a comment with no user leaves CommentUserID and
        // CommentUserNickName unset.
        model.CommentID = comment.getId();
        model.LikeNumber = comment.getLikes_count();
        if (comment.getUser() != null) {
            model.CommentUserID = comment.getUser().getId();
            model.CommentUserNickName = comment.getUser().getNickname();
        }
        return buildServerTrackData(context, model, EventType.RemoveLikeFeedComment);
    }

    //点赞帖子评论
    public static String likeCommentTrackData(Context context, long feedId, Feed feed, Comment comment) {
        LikeFeedCommentModel model = (LikeFeedCommentModel) KKTrackAgent.getInstance().getModel(EventType.LikeFeedComment);
        model.TriggerPage = "FeedPage";
        model.FeedID = feedId;
        model.CommentID = comment.getId();
        // The like count as the comment holds it when this is called.
        model.LikeNumber = comment.getLikes_count();
        if (comment.getUser() != null) {
            model.CommentUserID = comment.getUser().getId();
            model.CommentUserNickName = comment.getUser().getNickname();
        }
        return buildServerTrackData(context, model, EventType.LikeFeedComment);
    }

    /**
     * content must be non-null; CommentLength counts its UTF-16 chars.
     */
    public static String postCommentTrackData(Context context, long feedId, String content, Feed feed) {
        CommentFeedModel model = (CommentFeedModel) KKTrackAgent.getInstance().getModel(EventType.CommentFeed);
        model.TriggerPage = "FeedPage";
        model.FeedID = feedId;
        // For example, "好看" counts 2, and a single emoji outside the Basic Multilingual Plane also
        // counts 2.
        model.CommentLength = content.length();
        // FeedID still comes from feedId when feed is null; only the author fields need the feed.
        if (feed != null) {
            model.AuthorID = feed.getUserId();
            if (feed.getUser() != null) {
                model.NickName = feed.getUser().getNickname();
            }
        }
        return buildServerTrackData(context, model, EventType.CommentFeed);
    }

    //帖子详情页进入全部评论
    public static void trackCommentListEntry(long feedId, Feed feed) {
        ReadAllFeedCommentsModel model = (ReadAllFeedCommentsModel) KKTrackAgent.getInstance().getModel(EventType.ReadAllFeedComments);
        model.TriggerPage = "FeedPage";
        model.FeedID = feedId;
        if (feed != null) {
            // Adds CommentNumber when the feed is known, which the server-data variant never sets.
            model.CommentNumber = feed.getCommentsCount();
        }
        // track sends the agent's model for this type, which is the instance filled above.
        KKTrackAgent.getInstance().track(KKMHApp.getInstance(), EventType.ReadAllFeedComments);
    }

    //阅读帖子
    public static void trackFeedDetailVisit(Context context, String fromPage, Feed feed, int position) {
        ReadFeedModel model = (ReadFeedModel) KKTrackAgent.getInstance().getModel(EventType.ReadFeed);
        // feed must not be null; an empty fromPage leaves TriggerPage as the model already holds
        // it.
        if (!TextUtils.isEmpty(fromPage)) {
            model.TriggerPage = fromPage;
        }
        model.TriggerOrderNumber = position;
        model.FeedID = feed.getId();
        model.AuthorID = feed.getUserId();
        if (feed.getUser() != null) {
            model.NickName = feed.getUser().getNickname();
        }
        model.LikeNumber = feed.getLikeCount();
        model.CommentNumber = feed.getCommentsCount();
        KKTrackAgent.getInstance().track(context, EventType.ReadFeed);
    }

    //帖子详情页更多菜单
    public static void trackMoreMenuClick(Context context, long feedId, Feed feed) {
        // Only feed_id is sent to Umeng, and the feed argument is not read.
        Map<String, String> map = new HashMap<>();
        map.put("feed_id", String.valueOf(feedId));
        MobclickAgent.onEvent(context, "feed_detail_more_menu", map);
    }

    /**
     * The read of a feed's related link, sent as a ReadAdsOnStart event.
     */
    public static void trackRelatedLinkRead(String triggerPage, Integer useTarget, String linkName) {
        // Null or empty arguments leave their fields as the model holds them; useTarget is boxed
        // so that null can mean unset, and it is unboxed only when present.
        ReadAdsOnStartModel model = (ReadAdsOnStartModel) KKTrackAgent.getInstance().getModel(EventType.ReadAdsOnStart);
        if (!TextUtils.isEmpty(triggerPage)) {
            model.TriggerPage = triggerPage;
        }
        if (!TextUtils.isEmpty(linkName)) {
            model.AdsName = linkName;
        }
        if (useTarget != null) {
            model.TriggerItemType = useTarget;
        }
        // AdsSource is set on every call, whatever the other arguments are.
        model.AdsSource = AdsOnStartModel.ADS_SOURCE_CYVETEC;
        KKTrackAgent.getInstance().track(KKMHApp.getInstance(), EventType.ReadAdsOnStart);
    }
}
