/*
 * Builds server-side tracking payloads for comment actions on comics: commenting from the comic
 * page or the all-comments page, liking or unliking a comment, and replying to one. Each method
 * takes the model for its event type from KKTrackAgent, fills it and serializes it with
 * createServerTrackData. It then removes the model from the agent and returns the string instead
 * of sending it. Free and price flags arrive as the values built by buildPriceValues, read back
 * through TrackerUtils.getTrackValues. The signed-in user id is used when present, otherwise
 * Client.distinctId.
 */
package com.cyvetec.comic.business.tracker;

import android.content.ContentValues;
import android.text.TextUtils;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.rest.model.API.ComicDetailResponse;
import com.cyvetec.comic.rest.model.Comment;
import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.entity.ComicCommentReplyModel;
import com.cyvetec.library.tracker.entity.CommentComicModel;
import com.cyvetec.library.tracker.entity.LikeComicCommentModel;
import com.cyvetec.library.tracker.entity.RemoveComicCommentLikeModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;

public class CommentTracker {

    /**
     * Packs the free flag and price under the keys the track methods read back;
     * buildPriceValues(false, 99), once returned by getTrackValues, yields IsPaidComic true and
     * CurrentPrice 99.
     */
    public static ContentValues buildPriceValues(boolean isFree, int price) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_extra_is_free", isFree);
        contentValues.put("_extra_current_price", price);

        return contentValues;
    }

    //漫画内评论
    public static String trackCommentComic(long comicId, ComicDetailResponse comicDetailResponse, String rawText) {
        CommentComicModel commentComicModel = (CommentComicModel) (KKTrackAgent.getInstance().getModel(EventType.CommentComic));
        commentComicModel.TriggerPage = "ComicPage";
        commentComicModel.ComicID = comicId;
        // Comic fields are set only when the detail response is present; topic name needs a topic,
        // and author fields also need the topic's user.
        if (comicDetailResponse != null) {
            commentComicModel.ComicOrderNumber = comicDetailResponse.getSerial_no();
            commentComicModel.ComicName = comicDetailResponse.getTitle();
            commentComicModel.TopicID = comicDetailResponse.getTopicId();
            if (comicDetailResponse.getTopic() != null) {
                commentComicModel.TopicName = comicDetailResponse.getTopic().getTitle();
                if (comicDetailResponse.getTopic().getUser() != null) {
                    commentComicModel.AuthorID = comicDetailResponse.getTopic().getUser().getId();
                    commentComicModel.NickName = comicDetailResponse.getTopic().getUser().getNickname();
                }
            }
            commentComicModel.LikeNumber = comicDetailResponse.getLikes_count();
            commentComicModel.CommentNumber = comicDetailResponse.getComments_count();
            commentComicModel.IsPaidComic = !comicDetailResponse.isFree();
            commentComicModel.CurrentPrice = comicDetailResponse.getPayment();
        }

        // rawText must be non-null; only its length is recorded, not the text.
        commentComicModel.CommentLength = rawText.length();

        String userId = KKAccountManager.getInstance().getSignUserInfo(KKMHApp.getInstance()).getId();
        // Anonymous users are reported under the distinct id, so both ids passed below are then
        // the same value.
        userId = TextUtils.isEmpty(userId) ? Client.distinctId : userId;
        String trackData = KKTrackAgent.getInstance().createServerTrackData(commentComicModel, userId, Client.distinctId);
        // Removed once its data is built, so the filled model is not left in the agent after this
        // call.
        KKTrackAgent.getInstance().removeModel(EventType.CommentComic);
        return trackData;
    }

    //所有评论下的评论
    public static String trackCommentOnAllCommentsPage(long comicId, String rawText, Object extra) {
        CommentComicModel commentComicModel = (CommentComicModel) (KKTrackAgent.getInstance().getModel(EventType.CommentComic));
        commentComicModel.TriggerPage = "AllCommentsPage";
        commentComicModel.ComicID = comicId;

        ContentValues contentValues = TrackerUtils.getTrackValues(extra);
        // A non-empty value set must hold both keys, since getAsBoolean and getAsInteger return
        // null for a missing key and unboxing that null throws.
        if (contentValues != null && contentValues.size() > 0) {
            commentComicModel.IsPaidComic = !contentValues.getAsBoolean("_extra_is_free");
            commentComicModel.CurrentPrice = contentValues.getAsInteger("_extra_current_price");
        }

        commentComicModel.CommentLength = rawText.length();
        String userId = KKAccountManager.getInstance().getSignUserInfo(KKMHApp.getInstance()).getId();
        userId = TextUtils.isEmpty(userId) ? Client.distinctId : userId;

        String jsonService = KKTrackAgent.getInstance().createServerTrackData(commentComicModel, userId, Client.distinctId);
        KKTrackAgent.getInstance().removeModel(EventType.CommentComic);
        return jsonService;
    }

    //点赞
    public static String trackLikeComicComment(Comment comment, long topicId, Object extra) {
        // comment must be non-null; its like count and id are read directly.
        LikeComicCommentModel trackModel = ((LikeComicCommentModel) KKTrackAgent.getInstance().getModel(EventType.LikeComicComment));
        trackModel.TriggerPage = "AllCommentsPage";
        trackModel.ComicID = topicId;
        trackModel.LikeNumber = comment.getLikes_count();
        trackModel.CommentID = comment.getId();

        ContentValues contentValues = TrackerUtils.getTrackValues(extra);
        // Only the free flag is read here; no price is set on like or unlike events.
        if (contentValues != null && contentValues.size() > 0) {
            trackModel.IsPaidComic = !contentValues.getAsBoolean("_extra_is_free");
        }
        if (comment.getUser() != null) {
            trackModel.CommentUserID = comment.getUser().getId();
            trackModel.CommentUserNickName = comment.getUser().getNickname();
        }

        String userId = KKAccountManager.getInstance().getSignUserInfo(KKMHApp.getInstance()).getId();
        userId = TextUtils.isEmpty(userId) ? Client.distinctId : userId;
        String jsonService = KKTrackAgent.getInstance().createServerTrackData(trackModel, userId, Client.distinctId);
        KKTrackAgent.getInstance().removeModel(EventType.LikeComicComment);
        return jsonService;
    }

    //取消点赞
    public static String trackRemoveComicCommentLike(Comment comment, long topicId, Object extra) {
        RemoveComicCommentLikeModel trackModel = ((RemoveComicCommentLikeModel) KKTrackAgent.getInstance().getModel(EventType.RemoveComicCommentLike));
        trackModel.TriggerPage = "AllCommentsPage";
        trackModel.ComicID = topicId;
        trackModel.LikeNumber = comment.getLikes_count();
        trackModel.CommentID = comment.getId();

        ContentValues contentValues = TrackerUtils.getTrackValues(extra);
        if (contentValues != null && contentValues.size() > 0) {
            trackModel.IsPaidComic = !contentValues.getAsBoolean("_extra_is_free");
        }
        if (comment.getUser() != null) {
            trackModel.CommentUserID = comment.getUser().getId();
            trackModel.CommentUserNickName = comment.getUser().getNickname();
        }

        String userId = KKAccountManager.getInstance().getSignUserInfo(KKMHApp.getInstance()).getId();
        userId = TextUtils.isEmpty(userId) ? Client.distinctId : userId;
        String jsonService = KKTrackAgent.getInstance().createServerTrackData(trackModel, userId, Client.distinctId);
        KKTrackAgent.getInstance().removeModel(EventType.RemoveComicCommentLike);
        return jsonService;
    }

    public static String trackComicCommentReply(int sourceType, long commentId, String rawText, Object extra) {
        ComicCommentReplyModel trackModel;
        trackModel = (ComicCommentReplyModel) KKTrackAgent.getInstance().getModel(EventType.ComicCommentReply);
        // sourceType 0 means the reply came from the comic page; any other value, such as 1, is
        // reported as the all-comments page.
        switch (sourceType) {
            // 0 表示从漫画页进入
            case 0:
                trackModel.TriggerPage = "ComicPage";
                break;
            default:
                trackModel.TriggerPage = "AllCommentsPage";
        }
        trackModel.CommentID = commentId;
        trackModel.CommentLength = rawText.length();
        String userId = KKAccountManager.getInstance().getSignUserInfo(KKMHApp.getInstance()).getId();
        // A non-empty signed-in id must be numeric or Long.valueOf throws; an empty id records 0
        // as the replying user.
        trackModel.CommentUserID = TextUtils.isEmpty(userId) ? 0 : Long.valueOf(userId);
        trackModel.CommentUserNickName = KKAccountManager.getInstance().getSignUserInfo(KKMHApp.getInstance()).getNickname();

        ContentValues contentValues = TrackerUtils.getTrackValues(extra);
        if (contentValues != null && contentValues.size() > 0) {
            trackModel.IsPaidComic = !contentValues.getAsBoolean("_extra_is_free");
        }
        // Read again for the payload's user id, which falls back to the distinct id, unlike
        // CommentUserID above, which falls back to 0.
        userId = KKAccountManager.getInstance().getSignUserInfo(KKMHApp.getInstance()).getId();
        userId = TextUtils.isEmpty(userId) ? Client.distinctId : userId;

        String trackData = KKTrackAgent.getInstance().createServerTrackData(trackModel, userId, Client.distinctId);
        KKTrackAgent.getInstance().removeModel(EventType.ComicCommentReply);
        return trackData;
    }
}
