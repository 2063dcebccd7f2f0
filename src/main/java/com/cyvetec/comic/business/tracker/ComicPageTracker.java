/*
 * Records analytics events for the comic detail screen by filling per-event models that the
 * KKTrackAgent singleton hands out for each EventType, copying comic, topic, author, price and
 * count fields from a ComicDetailResponse or from plain arguments. Methods follow one of two
 * endings: some call track() on the agent to send the event at once, while others build a
 * server-side JSON string with createServerTrackData, remove the model from the agent and return
 * the string to the caller. Reading time is measured in two steps, trackReadStart then
 * trackReadComicEnd, which share the "ReadComic" timer key. Missing text values are often replaced
 * with a fixed placeholder string.
 */
package com.cyvetec.comic.business.tracker;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.listener.IActionType;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.manager.DataCategoryManager;
import com.cyvetec.comic.rest.model.API.ComicDetailResponse;
import com.cyvetec.comic.rest.model.API.ComicPayResultResponse;
import com.cyvetec.comic.rest.model.ComicOrder;
import com.cyvetec.comic.rest.model.Comment;
import com.cyvetec.comic.rest.model.PayInfo;
import com.cyvetec.comic.ui.ComicDetailActivity;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.entity.ConsumeModel;
import com.cyvetec.library.tracker.entity.FavComicModel;
import com.cyvetec.library.tracker.entity.FavTopicModel;
import com.cyvetec.library.tracker.entity.GiveCoinClickModel;
import com.cyvetec.library.tracker.entity.GiveCoinShowModel;
import com.cyvetec.library.tracker.entity.GiveCoinSuccessModel;
import com.cyvetec.library.tracker.entity.LastComicModel;
import com.cyvetec.library.tracker.entity.LikeComicCommentModel;
import com.cyvetec.library.tracker.entity.LikeComicModel;
import com.cyvetec.library.tracker.entity.NextComicModel;
import com.cyvetec.library.tracker.entity.PayPopupModel;
import com.cyvetec.library.tracker.entity.ReadComicModel;
import com.cyvetec.library.tracker.entity.ReadTopicModel;
import com.cyvetec.library.tracker.entity.RemoveComicCommentLikeModel;
import com.cyvetec.library.tracker.entity.RemoveCommentModel;
import com.cyvetec.library.tracker.entity.RemoveFavComicModel;
import com.cyvetec.library.tracker.entity.RemoveFavTopicModel;
import com.cyvetec.library.tracker.entity.RemoveLikeComicModel;
import com.cyvetec.library.tracker.entity.StableStatusModel;
import com.cyvetec.library.tracker.entity.UserPayModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 漫画详情页统计
 */
public final class ComicPageTracker {
    /**
     * Leaving the page is reported through StartupPageTracker's click handler under the
     * "ComicPage" page name, with all three numeric arguments passed as zero.
     */
    public static void trackPageExit(Context context, IActionType service, final ComicDetailResponse comicDetailResponse) {
        StartupPageTracker.trackClickAds(context, "ComicPage", service, 0, 0, 0, comicDetailResponse);
    }

    /**
     * Entering the page is reported through StartupPageTracker's read handler with the same
     * "ComicPage" name and zeroed numeric arguments as the exit call.
     */
    public static void trackPageEnter(Context context, IActionType service, final ComicDetailResponse response) {
        StartupPageTracker.trackReadAds(context, "ComicPage", service, 0, 0, 0, response);
    }

    /**
     * Only fills the ReadTopic model; this method neither calls track() nor removeModel(), so the
     * filled values are left on whatever instance the agent returned. A null response leaves every
     * comic, topic and author field untouched.
     */
    public static void trackReadTopic(ComicDetailResponse comicDetailResponse, int pos, String tag) {
        ReadTopicModel model = (ReadTopicModel) KKTrackAgent.getInstance().getModel(EventType.ReadTopic);
        model.TriggerPage = "ComicPage";
        if (comicDetailResponse != null) {
            // The comic's serial number, not a list position, is stored as the trigger order
            // number.
            model.TriggerOrderNumber = comicDetailResponse.getSerial_no();
        }
        if (comicDetailResponse != null) {
            model.ComicID = comicDetailResponse.getId();
            model.ComicName = comicDetailResponse.getTitle();
            // Topic and user are checked separately, so a topic without a user still records topic
            // id and name but no author id or nickname.
            if (comicDetailResponse.getTopic() != null) {
                model.TopicID = comicDetailResponse.getTopic().getId();
                model.TopicName = comicDetailResponse.getTopic().getTitle();
                if (comicDetailResponse.getTopic().getUser() != null) {
                    model.AuthorID = comicDetailResponse.getTopic().getUser().getId();
                    model.NickName = comicDetailResponse.getTopic().getUser().getNickname();
                }
            }
        }
        // Only positive positions are written; a position of 0 or below leaves
        // ComicPageTriggerItem at whatever value the model already held.
        if (pos > 0) {
            model.ComicPageTriggerItem = pos;
        }
        // An empty or null tag leaves the item name unchanged instead of writing an empty string.
        if (!TextUtils.isEmpty(tag)) {
            model.ComicPageItemName = tag;
        }
        // The gender type is the current data category name from DataCategoryManager, read at the
        // moment of the call.
        model.GenderType = DataCategoryManager.getInstance().getCategoryName();
    }

    /**
     * Variant of trackReadTopic for callers that have only a topic id and name; it sets no comic
     * or author fields and, like trackReadTopic, does not send or remove the model.
     */
    public static void trackReadTopicById(long topicId, String topicName, int pos, String tag) {
        ReadTopicModel model = (ReadTopicModel) KKTrackAgent.getInstance().getModel(EventType.ReadTopic);
        model.TriggerPage = "ComicPage";
        model.TopicID = topicId;
        model.TopicName = topicName;
        if (pos > 0) {
            model.ComicPageTriggerItem = pos;
        }
        if (!TextUtils.isEmpty(tag)) {
            model.ComicPageItemName = tag;
        }
        model.GenderType = DataCategoryManager.getInstance().getCategoryName();
    }

    /**
     * Requires a non-null response, since its id, title and counts are read without a check.
     * Returns the server track JSON for the favourite action after filling comic, topic, author,
     * like, comment and price fields.
     */
    public static String trackFavComic(ComicDetailResponse response) {
        FavComicModel model = (FavComicModel) KKTrackAgent.getInstance().getModel(EventType.FavComic);
        model.TriggerPage = "ComicPage";
        model.ComicID = response.getId();
        model.ComicName = response.getTitle();
        model.ComicOrderNumber = response.getSerial_no();
        if (response.getTopic() != null) {
            model.TopicID = response.getTopic().getId();
            model.TopicName = response.getTopic().getTitle();
            if (response.getTopic().getUser() != null) {
                model.AuthorID = response.getTopic().getUser().getId();
                model.NickName = response.getTopic().getUser().getNickname();
            }
        }
        model.LikeNumber = response.getLikes_count();
        model.CommentNumber = response.getComments_count();
        // The paid flag is the inverse of isFree, so a free comic records false.
        model.IsPaidComic = !response.isFree();
        model.CurrentPrice = response.getPayment();
        // The signed-in user's id is used as the distinct id when present; an empty or null id
        // falls back to Client.distinctId, which is also passed as the second id argument.
        String id = KKAccountManager.getInstance().getSignUserInfo(KKMHApp.getInstance()).getId();
        String distinctId = TextUtils.isEmpty(id) ? Client.distinctId : id;
        // The JSON is built before the model is removed, because removal happens after the data
        // has been read from it; reversing these two lines would serialise a model the agent no
        // longer holds.
        String json = KKTrackAgent.getInstance().createServerTrackData(model, distinctId, Client.distinctId);
        KKTrackAgent.getInstance().removeModel(EventType.FavComic);
        return json;
    }

    /**
     * Same field set and id rules as trackFavComic but under the RemoveFavComic event; the
     * response must also be non-null here.
     */
    public static String trackRemoveFavComic(ComicDetailResponse response) {
        RemoveFavComicModel model = (RemoveFavComicModel) KKTrackAgent.getInstance().getModel(EventType.RemoveFavComic);
        model.TriggerPage = "ComicPage";
        model.ComicID = response.getId();
        model.ComicName = response.getTitle();
        model.ComicOrderNumber = response.getSerial_no();
        if (response.getTopic() != null) {
            model.TopicID = response.getTopic().getId();
            model.TopicName = response.getTopic().getTitle();
            if (response.getTopic().getUser() != null) {
                model.AuthorID = response.getTopic().getUser().getId();
                model.NickName = response.getTopic().getUser().getNickname();
            }
        }
        model.LikeNumber = response.getLikes_count();
        model.CommentNumber = response.getComments_count();
        model.IsPaidComic = !response.isFree();
        model.CurrentPrice = response.getPayment();
        String id = KKAccountManager.getInstance().getSignUserInfo(KKMHApp.getInstance()).getId();
        String distinctId = TextUtils.isEmpty(id) ? Client.distinctId : id;
        String json = KKTrackAgent.getInstance().createServerTrackData(model, distinctId, Client.distinctId);
        KKTrackAgent.getInstance().removeModel(EventType.RemoveFavComic);
        return json;
    }

    /**
     * The comic id and name come from the arguments, so they are recorded even when the response
     * is null; everything else is read from the response only when it is present. The homepage tab
     * and update date are copied from the shared StableStatus model.
     */
    public static String trackRemoveLikeComic(long comicId, String comicName, ComicDetailResponse comicDetailResponse) {
        StableStatusModel stats = (StableStatusModel) KKTrackAgent.getInstance().getModel(EventType.StableStatus);

        RemoveLikeComicModel model = (RemoveLikeComicModel) KKTrackAgent.getInstance().getModel(EventType.RemoveLikeComic);
        model.TriggerPage = "ComicPage";
        model.HomepageTabName = stats.tabFirstPage;
        model.HomepageUpdateDate = stats.dayFirstPage;
        // The trigger order number is always fixed at 0 for this event rather than taken from the
        // comic.
        model.TriggerOrderNumber =  0;
        model.ComicID = comicId;
        model.ComicName = comicName;
        if(comicDetailResponse != null) {
            model.ComicOrderNumber = comicDetailResponse.getSerial_no();
            if(comicDetailResponse.getTopic() != null){
                // TopicID comes from getTopicId on the response, but it is only written when the
                // topic object itself is non-null.
                model.TopicID = comicDetailResponse.getTopicId();
                model.TopicName = comicDetailResponse.getTopic().getTitle();
                if(comicDetailResponse.getTopic().getUser() != null){
                    model.AuthorID = comicDetailResponse.getTopic().getUser().getId();
                    model.NickName = comicDetailResponse.getTopic().getUser().getNickname();
                }
            }
            model.LikeNumber = comicDetailResponse.getLikes_count();
            model.CommentNumber = comicDetailResponse.getComments_count();
            model.CurrentPrice = comicDetailResponse.getPayment();
            model.IsPaidComic = !comicDetailResponse.isFree();
        }

        // Builds the distinct id the same way as the other JSON-returning methods, then serialises
        // the model and removes it from the agent.
        KKAccountManager accountManager = KKAccountManager.getInstance();
        String id = accountManager.getSignUserInfo(KKMHApp.getInstance()).getId();
        String distinctId = TextUtils.isEmpty(id) ? Client.distinctId : id;
        String json = KKTrackAgent.getInstance().createServerTrackData(model, distinctId, Client.distinctId);
        KKTrackAgent.getInstance().removeModel(EventType.RemoveLikeComic);
        return json;
    }

    /**
     * Mirror of trackRemoveLikeComic for the LikeComic event, with the same StableStatus copy,
     * fixed zero trigger order number and null-tolerant response handling.
     */
    public static String trackLikeComic(long comicId, String comicName, ComicDetailResponse comicDetailResponse) {
        StableStatusModel stats = (StableStatusModel) KKTrackAgent.getInstance().getModel(EventType.StableStatus);
        LikeComicModel model = (LikeComicModel) KKTrackAgent.getInstance().getModel(EventType.LikeComic);
        model.TriggerPage = "ComicPage";
        model.HomepageTabName = stats.tabFirstPage;
        model.HomepageUpdateDate = stats.dayFirstPage;
        model.TriggerOrderNumber =  0;
        model.ComicID = comicId;
        model.ComicName = comicName;
        if(comicDetailResponse != null) {
            model.ComicOrderNumber = comicDetailResponse.getSerial_no();
            if(comicDetailResponse.getTopic() != null){
                model.TopicID = comicDetailResponse.getTopicId();
                model.TopicName = comicDetailResponse.getTopic().getTitle();
                if(comicDetailResponse.getTopic().getUser() != null){
                    model.AuthorID = comicDetailResponse.getTopic().getUser().getId();
                    model.NickName = comicDetailResponse.getTopic().getUser().getNickname();
                }
            }
            model.LikeNumber = comicDetailResponse.getLikes_count();
            model.CommentNumber = comicDetailResponse.getComments_count();
            model.IsPaidComic = !comicDetailResponse.isFree();
            model.CurrentPrice = comicDetailResponse.getPayment();
        }

        KKAccountManager accountManager = KKAccountManager.getInstance();
        String id = accountManager.getSignUserInfo(KKMHApp.getInstance()).getId();
        String distinctId = TextUtils.isEmpty(id) ? Client.distinctId : id;
        String json = KKTrackAgent.getInstance().createServerTrackData(model, distinctId, Client.distinctId);
        KKTrackAgent.getInstance().removeModel(EventType.LikeComic);
        return json;
    }

    /**
     * Sent immediately with track() rather than returned as JSON, so the caller gets nothing back.
     * The price goes into the model's Price field, not CurrentPrice as in the favourite and like
     * events.
     */
    public static void trackLastComic(ComicDetailResponse comicDetailResponse) {
        LastComicModel lastComicModel = (LastComicModel) KKTrackAgent.getInstance().getModel(EventType.LastComic);
        lastComicModel.TriggerPage = "ComicPage";
        if(comicDetailResponse != null){
            lastComicModel.ComicID = comicDetailResponse.getId();
            lastComicModel.ComicName = comicDetailResponse.getTitle();
            lastComicModel.ComicOrderNumber = comicDetailResponse.getSerial_no();
            if(comicDetailResponse.getTopic() != null){
                lastComicModel.TopicName = comicDetailResponse.getTopic().getTitle();
                lastComicModel.TopicID = comicDetailResponse.getTopicId();
                if(comicDetailResponse.getTopic().getUser() != null) {
                    lastComicModel.AuthorID = comicDetailResponse.getTopic().getUser().getId();
                    lastComicModel.NickName = comicDetailResponse.getTopic().getUser().getNickname();
                }
            }
            lastComicModel.LikeNumber = comicDetailResponse.getLikes_count();
            lastComicModel.CommentNumber = comicDetailResponse.getComments_count();
            lastComicModel.IsPaidComic = !comicDetailResponse.isFree();
            lastComicModel.Price = comicDetailResponse.getPayment();
        }
        KKTrackAgent.getInstance().track(KKMHApp.getInstance(), EventType.LastComic);
    }

    /**
     * Same fields and immediate send as trackLastComic, recorded under the NextComic event.
     */
    public static void trackNextComic(ComicDetailResponse comicDetailResponse) {
        NextComicModel nextComicModel = (NextComicModel)KKTrackAgent.getInstance().getModel(EventType.NextComic);
        nextComicModel.TriggerPage = "ComicPage";
        if(comicDetailResponse != null){
            nextComicModel.ComicID = comicDetailResponse.getId();
            nextComicModel.ComicName = comicDetailResponse.getTitle();
            nextComicModel.ComicOrderNumber = comicDetailResponse.getSerial_no();
            if(comicDetailResponse.getTopic() != null){
                nextComicModel.TopicName = comicDetailResponse.getTopic().getTitle();
                nextComicModel.TopicID = comicDetailResponse.getTopicId();
                if(comicDetailResponse.getTopic().getUser() != null) {
                    nextComicModel.AuthorID = comicDetailResponse.getTopic().getUser().getId();
                    nextComicModel.NickName = comicDetailResponse.getTopic().getUser().getNickname();
                }
            }
            nextComicModel.LikeNumber = comicDetailResponse.getLikes_count();
            nextComicModel.CommentNumber = comicDetailResponse.getComments_count();
            nextComicModel.IsPaidComic = !comicDetailResponse.isFree();
            nextComicModel.Price = comicDetailResponse.getPayment();
        }
        KKTrackAgent.getInstance().track(KKMHApp.getInstance(), EventType.NextComic);
    }

    /**
     * Tolerates a null response and a null comment independently; with a null comment the comment
     * id and comment user fields are left untouched. The comic id always comes from the argument.
     */
    public static String trackLikeComicComment(long comicId, Comment comment,  ComicDetailResponse comicDetailResponse) {
        LikeComicCommentModel model = (LikeComicCommentModel) KKTrackAgent.getInstance().getModel(EventType.LikeComicComment);
        model.TriggerPage = "ComicPage";
        model.ComicID = comicId;

        if(comicDetailResponse != null){
            model.ComicName = comicDetailResponse.getTitle();
            // TopicID is taken from getTopicId even when getTopic() is null, whereas the topic
            // name and author need the topic object.
            model.TopicID = comicDetailResponse.getTopicId();
            if(comicDetailResponse.getTopic() != null){
                model.TopicName = comicDetailResponse.getTopic().getTitle();
                if(comicDetailResponse.getTopic().getUser() != null) {
                    model.AuthorID = comicDetailResponse.getTopic().getUser().getId();
                    model.NickName = comicDetailResponse.getTopic().getUser().getNickname();
                }
            }
            model.LikeNumber = comicDetailResponse.getLikes_count();
            // The comment length is always recorded as 0 for a like, whatever the comment's text.
            model.CommentLength = 0;
            model.IsPaidComic = !comicDetailResponse.isFree();
        }

        if(comment != null) {
            model.CommentID = comment.getId();
            // A comment without a user still records its id but leaves the comment user id and
            // nickname as they were.
            if(comment.getUser() != null){
                model.CommentUserID = comment.getUser().getId();
                model.CommentUserNickName = comment.getUser().getNickname();
            }
        }

        KKAccountManager accountManager = KKAccountManager.getInstance();
        String id = accountManager.getSignUserInfo(KKMHApp.getInstance()).getId();
        String distinctId = TextUtils.isEmpty(id) ? Client.distinctId : id;
        String json = KKTrackAgent.getInstance().createServerTrackData(model, distinctId, Client.distinctId);
        KKTrackAgent.getInstance().removeModel(EventType.LikeComicComment);
        return json;
    }

    /**
     * Same structure as trackLikeComicComment under the RemoveComicCommentLike event; unlike the
     * like variant it also records the comic's serial number as the order number.
     */
    public static String trackRemoveComicCommentLike(long comicId, Comment comment,  ComicDetailResponse comicDetailResponse) {
        RemoveComicCommentLikeModel model = (RemoveComicCommentLikeModel) KKTrackAgent.getInstance().getModel(EventType.RemoveComicCommentLike);
        model.TriggerPage = "ComicPage";
        model.ComicID = comicId;

        if(comicDetailResponse != null){
            model.ComicName = comicDetailResponse.getTitle();
            model.TopicID = comicDetailResponse.getTopicId();
            model.ComicOrderNumber = comicDetailResponse.getSerial_no();
            if(comicDetailResponse.getTopic() != null){
                model.TopicName = comicDetailResponse.getTopic().getTitle();
                if(comicDetailResponse.getTopic().getUser() != null) {
                    model.AuthorID = comicDetailResponse.getTopic().getUser().getId();
                    model.NickName = comicDetailResponse.getTopic().getUser().getNickname();
                }
            }
            model.LikeNumber = comicDetailResponse.getLikes_count();
            model.CommentLength = 0;
            model.IsPaidComic = !comicDetailResponse.isFree();
        }

        if(comment != null) {
            model.CommentID = comment.getId();
            if(comment.getUser() != null){
                model.CommentUserID = comment.getUser().getId();
                model.CommentUserNickName = comment.getUser().getNickname();
            }
        }

        KKAccountManager accountManager = KKAccountManager.getInstance();
        String id = accountManager.getSignUserInfo(KKMHApp.getInstance()).getId();
        String distinctId = TextUtils.isEmpty(id) ? Client.distinctId : id;
        String json = KKTrackAgent.getInstance().createServerTrackData(model, distinctId, Client.distinctId);
        KKTrackAgent.getInstance().removeModel(EventType.RemoveComicCommentLike);
        return json;
    }

    /**
     * Starts the "ReadComic" timer on the agent; trackReadComicEnd stops the timer under the same
     * key, so the two names must stay identical for the duration to be paired.
     */
    public static void trackReadStart() {
        KKTrackAgent.getInstance().begainTrackTime(KKMHApp.getInstance(), "ReadComic");
    }

    /**
     * Ends the reading timer and attaches the activity's ReadComicModel as the event payload. The
     * model is not fetched from the agent but from the activity, so the activity must already hold
     * one.
     */
    public static void trackReadComicEnd(ComicDetailActivity comicDetailActivity, long comicId, boolean toBottom, ComicDetailResponse response) {
        // Ids of 0 or below end the method before any model is touched, so the timer started by
        // trackReadStart is not ended for such ids.
        if (comicId <= 0) {
            return;
        }

        StableStatusModel stats = (StableStatusModel) KKTrackAgent.getInstance().getModel(EventType.StableStatus);

        ReadComicModel readComicModel =  comicDetailActivity.getReadComicModel();
        // A trigger page still holding the placeholder text is replaced with "ComicPage"; any
        // other trigger page set earlier on the model is kept.
        if("无法获取".equals(readComicModel.TriggerPage)) {
            readComicModel.TriggerPage = "ComicPage";
        }
        // Homepage and discover tab names come from the shared StableStatus model at the time
        // reading ends.
        readComicModel.HomepageTabName = stats.tabFirstPage;
        readComicModel.FindTabName = stats.tabFind;
        readComicModel.ComicID = comicId;
        if(response != null){
            readComicModel.ComicName= response.getTitle();
            readComicModel.ComicOrderNumber = response.getSerial_no();
            readComicModel.TopicID=response.getTopicId();
            if(response.getTopic() != null){
                readComicModel.TopicName = response.getTopic().getTitle();
                if(response.getTopic().getUser() != null){
                    readComicModel.AuthorID = response.getTopic().getUser().getId();
                    readComicModel.NickName = response.getTopic().getUser().getNickname();
                }
            }
            readComicModel.LikeNumber = response.getLikes_count();
            readComicModel.CommentNumber = response.getComments_count();
        }

        // ToBottom records whether the reader reached the end of the comic, as passed by the
        // caller.
        readComicModel.ToBottom = toBottom;
        readComicModel.GenderType = DataCategoryManager.getInstance().getCategoryName();
        if(response != null){
            readComicModel.CurrentPrice = response.getPayment();
            readComicModel.IsPaidComic = !response.isFree();
        }

        // The model is turned into a JSON string and parsed back into a JSONObject because
        // endTrackTime takes a JSONObject. If either step throws JSONException, the catch skips
        // both endTrackTime and removeModel, so the timer is not ended and the model stays with
        // the agent.
        try {
            String eventString = readComicModel.toJSON();
            KKTrackAgent.getInstance().endTrackTime(comicDetailActivity, "ReadComic", new JSONObject(eventString));
            KKTrackAgent.getInstance().removeModel(EventType.ReadComic);
            // The full event string is logged only when LogUtil.DEBUG is on.
            if (LogUtil.DEBUG) {
                Log.d(ComicDetailActivity.class.getSimpleName(), "ReadComic track: " + eventString);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other methods here, the trigger page is taken from the caller, so the same event
     * can be recorded for screens other than the comic page. Only the comic id is filled in.
     */
    public static String trackRemoveComment(long comicId, String pageName) {
        RemoveCommentModel removeCommentModel = (RemoveCommentModel) KKTrackAgent.getInstance().getModel(EventType.RemoveComment);
        removeCommentModel.TriggerPage = pageName;
        removeCommentModel.ComicID = comicId;
        KKAccountManager accountManager = KKAccountManager.getInstance();
        String id = accountManager.getSignUserInfo(KKMHApp.getInstance()).getId();
        String distinctId = TextUtils.isEmpty(id) ? Client.distinctId : id;
        String json = KKTrackAgent.getInstance().createServerTrackData(removeCommentModel, distinctId, Client.distinctId);
        KKTrackAgent.getInstance().removeModel(EventType.RemoveComment);
        return json;
    }

    /**
     * The discover tab and discover category tab names come from the StableStatus model; the comic
     * and topic fields are written only when both the response and its topic are non-null.
     */
    public static String trackFavTopic(ComicDetailResponse comicDetailResponse) {
        StableStatusModel stableStatusModel = (StableStatusModel) KKTrackAgent.getInstance().getModel(EventType.StableStatus);
        FavTopicModel favTopicModel = (FavTopicModel) KKTrackAgent.getInstance().getModel(EventType.FavTopic);
        favTopicModel.TriggerPage = "ComicPage";
        favTopicModel.FindTabName = stableStatusModel.tabFind;
        favTopicModel.FindCategoryTabName = stableStatusModel.tabFindCategoryName;

        // The paid flag needs only a non-null response, so it is still written when the topic is
        // missing.
        if(comicDetailResponse != null){
            favTopicModel.IsPaidComic = !comicDetailResponse.isFree();
        }
        if(comicDetailResponse != null && comicDetailResponse.getTopic() != null) {
            favTopicModel.TopicID = comicDetailResponse.getTopicId();
            favTopicModel.TopicName = comicDetailResponse.getTopic().getTitle();
            favTopicModel.ComicID = comicDetailResponse.getId();
            favTopicModel.ComicName = comicDetailResponse.getTitle();
            favTopicModel.ComicOrderNumber = comicDetailResponse.getSerial_no();
            // The like count here is the topic's like count, not the comic's, unlike the comic
            // favourite events.
            favTopicModel.LikeNumber = comicDetailResponse.getTopic().getLikes_count();
        }

        KKAccountManager accountManager = KKAccountManager.getInstance();
        String id = accountManager.getSignUserInfo(KKMHApp.getInstance()).getId();
        String distinctId = TextUtils.isEmpty(id) ? Client.distinctId : id;
        String json = KKTrackAgent.getInstance().createServerTrackData(favTopicModel, distinctId, Client.distinctId);
        KKTrackAgent.getInstance().removeModel(EventType.FavTopic);
        return json;
    }

    /**
     * The account lookup uses the passed context instead of the application instance, so the
     * caller must supply a usable context.
     */
    public static String trackRemoveFavTopic(Context context, ComicDetailResponse comicDetailResponse) {
        RemoveFavTopicModel removeFavTopicModel = (RemoveFavTopicModel) KKTrackAgent.getInstance().getModel(EventType.RemoveFavTopic);
        removeFavTopicModel.TriggerPage = "ComicPage";
        if(comicDetailResponse != null) {
            removeFavTopicModel.IsPaidComic = !comicDetailResponse.isFree();
        }

        if(comicDetailResponse != null && comicDetailResponse.getTopic() != null) {
            removeFavTopicModel.TopicID = comicDetailResponse.getTopicId();
            removeFavTopicModel.TopicName = comicDetailResponse.getTopic().getTitle();
            if(comicDetailResponse.getTopic().getUser() != null) {
                removeFavTopicModel.AuthorID = comicDetailResponse.getTopic().getUser().getId();
                removeFavTopicModel.NickName = comicDetailResponse.getTopic().getUser().getNickname();
            }
            // Like and comment counts are read from the topic, not from the comic.
            removeFavTopicModel.LikeNumber = comicDetailResponse.getTopic().getLikes_count();
            removeFavTopicModel.CommentNumber = comicDetailResponse.getTopic().getComments_count();
        }
        // The favourite count is always written as 0 for this event.
        removeFavTopicModel.FavNumber = 0;

        KKAccountManager accountManager = KKAccountManager.getInstance();
        String id = accountManager.getSignUserInfo(context).getId();
        String distinctId = TextUtils.isEmpty(id) ? Client.distinctId : id;
        String json = KKTrackAgent.getInstance().createServerTrackData(removeFavTopicModel, distinctId, Client.distinctId);
        KKTrackAgent.getInstance().removeModel(EventType.RemoveFavTopic);
        return json;
    }

    /**
     * Requires a non-null response. The pay account type number is stored as given, and empty or
     * null title, topic name and nickname are each replaced by the placeholder string so the event
     * never carries an empty value for them.
     */
    public static String trackUserPay(ComicDetailResponse comicDetailResponse, int payAccountTypeNO) {
        UserPayModel userPayModel = (UserPayModel) KKTrackAgent.getInstance().getModel(EventType.UserPay);
        userPayModel.PayAccount = payAccountTypeNO;
        String title = comicDetailResponse.getTitle();
        if(TextUtils.isEmpty(title)){
            userPayModel.ComicName = "无法获取";
        }else{
            userPayModel.ComicName = title;
        }
        String topicName = comicDetailResponse.getTopicName();
        if(TextUtils.isEmpty(topicName)){
            userPayModel.TopicName = "无法获取";
        }else{
            userPayModel.TopicName = topicName;
        }
        String nickname = comicDetailResponse.getNickname();
        if(TextUtils.isEmpty(nickname)){
            userPayModel.AuthorName = "无法获取";
        }else{
            userPayModel.AuthorName = nickname;
        }

        KKAccountManager accountManager = KKAccountManager.getInstance();
        String id = accountManager.getSignUserInfo(KKMHApp.getInstance()).getId();
        String distinctId = TextUtils.isEmpty(id) ? Client.distinctId : id;
        String json = KKTrackAgent.getInstance().createServerTrackData(userPayModel, distinctId, Client.distinctId);
        KKTrackAgent.getInstance().removeModel(EventType.UserPay);
        return json;
    }

    /**
     * Sends a Consume event at once. The detail response may be null, but the pay result response
     * is dereferenced without a check and must be non-null.
     */
    public static void trackConsume(ComicDetailResponse comicDetailResponse, ComicPayResultResponse comicPayResultResponse, boolean autoPaid) {
        ConsumeModel consumeModel = (ConsumeModel)KKTrackAgent.getInstance().getModel(EventType.Consume);
        consumeModel.TriggerPage = "ComicPage";
        if(comicDetailResponse != null){
            // Each text field is written only when non-null; unlike trackUserPay, an empty string
            // is copied as it is rather than replaced by the placeholder.
            if(comicDetailResponse.getNickname() != null){
                consumeModel.NickName = comicDetailResponse.getNickname();
            }
            if(comicDetailResponse.getTitle() != null){
                consumeModel.ComicName = comicDetailResponse.getTitle();
            }
            if(comicDetailResponse.getTopicName() != null){
                consumeModel.TopicName = comicDetailResponse.getTopicName();
            }
            // The auto-pay flag is written only when the detail response is present, so a null
            // response leaves AutoPaid unchanged.
            consumeModel.AutoPaid = autoPaid;
        }

        ComicOrder comicOrder = comicPayResultResponse.getComicOrder();
        if(comicOrder != null) {
            consumeModel.OriginalPrice = comicOrder.getOrderPrice();
            consumeModel.CurrentPrice = comicOrder.getPayPrice();
            // Discount ratio is the paid price as a percentage of the order price: an order price
            // of 50 with a pay price of 40 gives 40 * 100 / 50 = 80.
            consumeModel.DiscountRatio = (comicOrder.getPayPrice() * 100) / (comicOrder.getOrderPrice());
            // The sale flag is true only for a discount above zero; zero or a negative discount
            // records false.
            consumeModel.IsOnSale = comicOrder.getDiscount() > 0 ? true : false;
        }

        PayInfo payInfo = comicPayResultResponse.getPayInfo();
        if (payInfo != null) {
            // The balance recorded is the account balance after payment, taken from the pay info
            // when it is present.
            consumeModel.AccountBalances = payInfo.getBalanceAfter();
        }
        KKTrackAgent.getInstance().track(KKMHApp.getInstance(), EventType.Consume);
    }

    /**
     * Requires a non-null response. The notice type, topic name, comic title and nickname each
     * fall back to the placeholder string when empty or null, and the event is sent immediately.
     */
    public static void trackPayPopup(ComicDetailResponse comicDetailResponse, String noticeType) {
        PayPopupModel payPopupModel = (PayPopupModel) KKTrackAgent.getInstance().getModel(EventType.PayPopup);
        payPopupModel.TriggerPage = "ComicPage";
        if(TextUtils.isEmpty(noticeType)){
            payPopupModel.NoticeType = "无法获取";
        }else{
            payPopupModel.NoticeType = noticeType ;
        }
        String topicName = comicDetailResponse.getTopicName();
        if(TextUtils.isEmpty(topicName)){
            payPopupModel.TopicName = "无法获取";
        }else{
            payPopupModel.TopicName = topicName;
        }
        String title = comicDetailResponse.getTitle();
        if(TextUtils.isEmpty(title)){
            payPopupModel.ComicName = "无法获取";
        }else{
            payPopupModel.ComicName = title;
        }
        String nickname = comicDetailResponse.getNickname();
        if(TextUtils.isEmpty(nickname)){
            payPopupModel.AuthorName = "无法获取";
        }else{
            payPopupModel.AuthorName = nickname;
        }
        KKTrackAgent.getInstance().track(KKMHApp.getInstance(), EventType.PayPopup);
    }

    /**
     * Records that the give-coin entry was shown; an empty or null topic name or comic title is
     * replaced by the placeholder string before the event is sent.
     */
    public static void trackGiveCoinShow(String topicName, String comicTitle){
        GiveCoinShowModel giveCoinShowModel = (GiveCoinShowModel) KKTrackAgent.getInstance().getModel(EventType.GiveCoinShow);
        if(TextUtils.isEmpty(topicName)){
            giveCoinShowModel.TopicName = "无法获取";
        }else{
            giveCoinShowModel.TopicName = topicName ;
        }
        if(TextUtils.isEmpty(comicTitle)){
            giveCoinShowModel.ComicName = "无法获取";
        }else{
            giveCoinShowModel.ComicName = comicTitle ;
        }
        KKTrackAgent.getInstance().track(KKMHApp.getInstance(), EventType.GiveCoinShow);
    }

    /**
     * Records a click on the give-coin entry with the same placeholder rule for empty names as
     * trackGiveCoinShow.
     */
    public static void trackGiveCoinClick(String topicName, String comicTitle) {
        GiveCoinClickModel giveCoinClickModel = (GiveCoinClickModel)KKTrackAgent.getInstance().getModel(EventType.GiveCoinClick);
        if(TextUtils.isEmpty(topicName)){
            giveCoinClickModel.TopicName = "无法获取";
        }else{
            giveCoinClickModel.TopicName = topicName ;
        }
        if(TextUtils.isEmpty(comicTitle)){
            giveCoinClickModel.ComicName = "无法获取";
        }else{
            giveCoinClickModel.ComicName = comicTitle ;
        }
        KKTrackAgent.getInstance().track(KKMHApp.getInstance(), EventType.GiveCoinClick);
    }

    /**
     * Records a completed coin gift with the same name placeholders as the show and click events,
     * plus the number of coins given.
     */
    public static void trackGiveCoinSuccess(String topicName, String comicTitle, int coinCount) {
        GiveCoinSuccessModel giveCoinSuccessModel = (GiveCoinSuccessModel)KKTrackAgent.getInstance().getModel(EventType.GiveCoinSuccess);
        if(TextUtils.isEmpty(topicName)){
            giveCoinSuccessModel.TopicName = "无法获取";
        }else{
            giveCoinSuccessModel.TopicName = topicName ;
        }
        if(TextUtils.isEmpty(comicTitle)){
            giveCoinSuccessModel.ComicName = "无法获取";
        }else{
            giveCoinSuccessModel.ComicName = comicTitle ;
        }
        // Negative coin counts are clamped to zero, so -3 records 0 while 5 records 5.
        giveCoinSuccessModel.CoinAmount = coinCount < 0 ? 0 : coinCount;
        KKTrackAgent.getInstance().track(KKMHApp.getInstance(), EventType.GiveCoinSuccess);
    }
}
