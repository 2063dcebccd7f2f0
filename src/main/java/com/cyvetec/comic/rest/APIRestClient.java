/*
 * Wraps the app's Retrofit API declarations in one shared client whose methods turn plain Java
 * arguments into request parameters and start the call. The constructor picks the API, web and CDN
 * hosts from the staging flag and the HTTPS setting, and passes each through server(). It then
 * builds two Retrofit proxies: one on the CDN host, used only by postCDNData, and one on the API
 * host for every other call. Most methods wrap strings with toRequestBody, choose an interface
 * overload depending on whether track data is present, and enqueue the call so the result reaches
 * the caller's Callback later. A few methods instead execute on the calling thread and return the
 * body, null, or the raw Response, so they block that thread.
 */
package com.cyvetec.comic.rest;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.cyvetec.comic.business.tracker.bean.KKAdvTrack;
import com.cyvetec.comic.db.model.ComicReadModel;
import com.cyvetec.comic.db.model.FeedModel;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.rest.model.API.AddFeedResponse;
import com.cyvetec.comic.rest.model.API.AdvertisementResponse;
import com.cyvetec.comic.rest.model.API.AllRepliesResponse;
import com.cyvetec.comic.rest.model.API.AuthorListResponse;
import com.cyvetec.comic.rest.model.API.AuthorTopicResponse;
import com.cyvetec.comic.rest.model.API.ComicDetailResponse;
import com.cyvetec.comic.rest.model.API.ComicResponse;
import com.cyvetec.comic.rest.model.API.CommentResponse;
import com.cyvetec.comic.rest.model.API.ConfigResponse;
import com.cyvetec.comic.rest.model.API.EditProfileResponse;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
import com.cyvetec.comic.rest.model.API.FavAuthorResponse;
import com.cyvetec.comic.rest.model.API.FavComicResponse;
import com.cyvetec.comic.rest.model.API.FeedCountResponse;
import com.cyvetec.comic.rest.model.API.FeedDetailResponse;
import com.cyvetec.comic.rest.model.API.FeedListResponse;
import com.cyvetec.comic.rest.model.API.FeedbackResponse;
import com.cyvetec.comic.rest.model.API.FollowingAuthorResponse;
import com.cyvetec.comic.rest.model.API.GameCenterConfigResponse;
import com.cyvetec.comic.rest.model.API.GameUpdateNoticeResponse;
import com.cyvetec.comic.rest.model.API.HomeNavigationResponse;
import com.cyvetec.comic.rest.model.API.HotTopicResponse;
import com.cyvetec.comic.rest.model.API.HotWordsResponse;
import com.cyvetec.comic.rest.model.API.HybridResourceResponse;
import com.cyvetec.comic.rest.model.API.KKAdvTrackRequest;
import com.cyvetec.comic.rest.model.API.KKConfigResponse;
import com.cyvetec.comic.rest.model.API.LaunchBGDispatchResponse;
import com.cyvetec.comic.rest.model.API.MessageNotiResponse;
import com.cyvetec.comic.rest.model.API.MixFindInfoResponse;
import com.cyvetec.comic.rest.model.API.PopWindownResponse;
import com.cyvetec.comic.rest.model.API.PostCommentResponse;
import com.cyvetec.comic.rest.model.API.PushInfoResponse;
import com.cyvetec.comic.rest.model.API.QiniuKeyResponse;
import com.cyvetec.comic.rest.model.API.RSAResponse;
import com.cyvetec.comic.rest.model.API.RecommendAppResponse;
import com.cyvetec.comic.rest.model.API.ReviewDetailResponse;
import com.cyvetec.comic.rest.model.API.ReviewListResponse;
import com.cyvetec.comic.rest.model.API.SearchCategoryResponse;
import com.cyvetec.comic.rest.model.API.SearchRecommendTopicsResponse;
import com.cyvetec.comic.rest.model.API.TimelinePollingResponse;
import com.cyvetec.comic.rest.model.API.TopicListResponse;
import com.cyvetec.comic.rest.model.FavTimelineResult;
import com.cyvetec.comic.rest.model.HybridResource;
import com.cyvetec.comic.rest.model.LikeComicResult;
import com.cyvetec.comic.rest.model.ReviewLenLimit;
import com.cyvetec.comic.rest.model.SignUserInfo;
import com.cyvetec.comic.rest.model.TopicComicTitleResult;
import com.cyvetec.comic.rest.model.TopicDetail;
import com.cyvetec.comic.rest.model.TopicListResult;
import com.cyvetec.comic.rest.model.User;
import com.cyvetec.comic.util.GsonUtil;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.NetWorkUtil;
import com.cyvetec.comic.util.Utility;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Has a single shared instance, created lazily through SingletonInstance; the constructor is
 * private, so getInstance is the only way to get it.
 */
public class APIRestClient extends BaseRestClient
{
    /**
     * Retrofit proxy bound to baseUrl; every request method except postCDNData goes through it. It
     * is assigned once in the constructor and never reassigned.
     */
    private APIInterface apiInterface;
    /**
     * Proxy bound to the CDN host; postCDNData is its only user.
     */
    private CDNTrackInterface cdnTrackInterface;
    /**
     * Static, but written by the instance constructor, so it stays null until getInstance has been
     * called once. It is public and non-final, so other code can read or overwrite it after that.
     */
    public static String webUrl = null;
    /**
     * Only read in the constructor, to build cdnTrackInterface.
     */
    private static String cdnUrl = null;

    /**
     * The first call loads SingletonInstance, whose static initializer runs the constructor. The
     * JVM's class-initialization rules make that happen exactly once, even with concurrent
     * callers, without explicit locking.
     */
    public static APIRestClient getInstance()
    {
        return SingletonInstance.instance;
    }

    private APIRestClient()
    {
        // Staging overrides all three hosts and ignores the HTTPS setting. Outside staging, only
        // the API host depends on Client.usesHttps(); the web and CDN hosts are fixed.
        if (NetWorkUtil.isStaging)
        {
            this.baseUrl = "http://staging.comicsite.example/";
            webUrl = "http://staging.comicsite.example/";
            cdnUrl = "http://cdngstag.mirrorsite.example/";
        }
        else
        {
            webUrl = "http://www.comicsite.example/";
            cdnUrl = "http://cdng.mirrorsite.example/";
            if (Client.usesHttps())
                this.baseUrl = "https://api.mirrorsite.example/";
            else this.baseUrl = "http://api.comicsite.example/";
        }

        // Each host goes through server() before any Retrofit instance is built, so the proxies
        // below are bound to the returned values rather than the literals above. Moving these
        // lines after createRetrofit would bind the proxies to the unprocessed hosts.
        this.baseUrl = server(this.baseUrl);
        webUrl = server(webUrl);
        cdnUrl = server(cdnUrl);
        // Two separate Retrofit instances are needed because each Retrofit object has exactly one
        // base URL, and the relative paths in each interface resolve against their own host.
        this.apiInterface = createRetrofit(this.baseUrl).create(APIInterface.class);
        this.cdnTrackInterface = createRetrofit(cdnUrl).create(CDNTrackInterface.class);
    }

    public void getRecommendComicsByDay(long day, long since, int gender, String trackData, Callback<ComicResponse> callback)
    {
        // Plain pass-through: the arguments go to the interface in the same order and the call is
        // enqueued. The method returns at once, and the result or failure arrives later through
        // callback.
        this.apiInterface.getRecommendComicsByDay(day, since, gender, trackData).enqueue(callback);
    }

    public void getFavTimeline(long since, String trackData, Callback<FavTimelineResult> callback)
    {
        // TextUtils.isEmpty is true for both null and "". In either case the overload without a
        // track parameter is used, so no track value is sent at all.
        if (TextUtils.isEmpty(trackData))
        {
            this.apiInterface.getFavTimeline(since).enqueue(callback);
            return;
        }
        this.apiInterface.getFavTimeline(since, trackData).enqueue(callback);
    }

    public void getComicDetail(long comicId, String trackData, Callback<ComicDetailResponse> callback)
    {
        // Same empty-track rule as getFavTimeline: null or "" selects the shorter overload.
        if (TextUtils.isEmpty(trackData))
        {
            this.apiInterface.getComicDetail(comicId).enqueue(callback);
            return;
        }
        this.apiInterface.getComicDetail(comicId, trackData).enqueue(callback);
    }

    public void getComicExtraInfo(long comicId, Callback<ComicDetailResponse> callback)
    {
        this.apiInterface.getComicExtraInfo(comicId).enqueue(callback);
    }

    public void getHotTopics(int gender, int since, Callback<HotTopicResponse> callback)
    {
        this.apiInterface.getHotTopics(gender, since).enqueue(callback);
    }

    public void getTagTopics(int tag, int since, String trackData, Callback<TopicListResponse> callback)
    {
        this.apiInterface.getTagTopics(tag, since, trackData).enqueue(callback);
    }

    public void getTopicDetail(long topicId, int page, int sort, String trackData, Callback<TopicDetail> callback)
    {
        // Page and sort are sent in both branches; only the track value is dropped when it is
        // empty.
        if (TextUtils.isEmpty(trackData))
        {
            this.apiInterface.getTopicDetail(topicId, page, sort).enqueue(callback);
            return;
        }
        this.apiInterface.getTopicDetail(topicId, page, sort, trackData).enqueue(callback);
    }

    public void getComicComments(String order, long comicId, long since, String trackData, Callback<CommentResponse> callback)
    {
        // Note the reordering: order is the first parameter here but goes third in the interface
        // call, after comicId and since.
        this.apiInterface.getComicComments(comicId, since, order, trackData).enqueue(callback);
    }

    public void getHotComments(long comicId, Callback<CommentResponse> callback)
    {
        this.apiInterface.getHotComments(comicId).enqueue(callback);
    }

    public void likeComic(long id, String trackData, Callback<LikeComicResult> callback)
    {
        // Liking wraps trackData as a RequestBody, while disLikeComic below passes the raw string.
        // The two calls therefore carry the value in different forms, and neither checks it for
        // empty.
        this.apiInterface.likeComic(id, toRequestBody(trackData)).enqueue(callback);
    }

    public void disLikeComic(long id, String trackData, Callback<LikeComicResult> callback)
    {
        this.apiInterface.disLikeComic(id, trackData).enqueue(callback);
    }

    public void getFavComics(int type, int since, String trackData, Callback<FavComicResponse> callback)
    {
        this.apiInterface.getFavComics(type, since, trackData).enqueue(callback);
    }

    public void getFavTopics(int type, int since, String trackData, Callback<TopicListResponse> callback)
    {
        this.apiInterface.getFavTopics(type, since, trackData).enqueue(callback);
    }

    public void addFavComic(long comicId, String trackData, Callback<EmptyDataResponse> callback)
    {
        // As with likeComic, the add path wraps trackData without an empty check, whereas
        // delFavComic drops it when it is empty.
        this.apiInterface.addFavComic(comicId, toRequestBody(trackData)).enqueue(callback);
    }

    public void delFavComic(long comicId, String trackData, Callback<EmptyDataResponse> callback)
    {
        if (TextUtils.isEmpty(trackData))
        {
            // Null or empty track data selects the one-argument overload.
            this.apiInterface.delFavComic(comicId).enqueue(callback);
            return;
        }
        this.apiInterface.delFavComic(comicId, trackData).enqueue(callback);
    }

    public void addFavTopic(long topicId, String trackData, Callback<EmptyDataResponse> callback)
    {
        this.apiInterface.addFavTopic(topicId, toRequestBody(trackData)).enqueue(callback);
    }

    public void delFavTopic(long topicId, String trackData, Callback<EmptyDataResponse> callback)
    {
        this.apiInterface.delFavTopic(topicId, trackData).enqueue(callback);
    }

    public void signup(String openId, String userType, String channelName, String accessToken, String gender, Callback<SignUserInfo> callback)
    {
        // Each credential and profile string becomes its own RequestBody, in the same order as the
        // parameters.
        this.apiInterface.signup(toRequestBody(openId), toRequestBody(userType), toRequestBody(channelName), toRequestBody(accessToken), toRequestBody(gender)).enqueue(callback);
    }

    public void signout(Callback<EmptyDataResponse> callback)
    {
        this.apiInterface.signout().enqueue(callback);
    }

    public void postComment(long comicId, String comment, String trackData, Callback<PostCommentResponse> callback)
    {
        // Both the comment text and the track data are wrapped, so the comment is sent as a body
        // part rather than as a plain string value.
        this.apiInterface.postComment(comicId, toRequestBody(comment), toRequestBody(trackData)).enqueue(callback);
    }

    public void postFeedback(String userId, String powerType, String pixelType, String com, String name, String content, Callback<FeedbackResponse> callback)
    {
        // Six separate parts, one per argument, passed in declared order; the interface's
        // parameter order must match this one.
        this.apiInterface.postFeedback(toRequestBody(userId), toRequestBody(powerType), toRequestBody(pixelType), toRequestBody(com), toRequestBody(name), toRequestBody(content)).enqueue(callback);
    }

    public void getUserDetail(long userId, String trackData, Callback<User> callback)
    {
        this.apiInterface.getUserDetail(userId, trackData).enqueue(callback);
    }

    public void sendCode(String phone, String type, Callback<EmptyDataResponse> callback)
    {
        // The phone flow methods below (sendCode, phoneVerify, bindPhone, phoneSignup, resetPwd)
        // all send their strings as separate RequestBody parts with no validation here.
        this.apiInterface.sendCode(toRequestBody(phone), toRequestBody(type)).enqueue(callback);
    }

    public void phoneVerify(String phone, String code, Callback<EmptyDataResponse> callback)
    {
        this.apiInterface.phoneVerify(toRequestBody(phone), toRequestBody(code)).enqueue(callback);
    }

    public void bindPhone(String phone, String code, Callback<EmptyDataResponse> callback)
    {
        this.apiInterface.bindPhone(toRequestBody(phone), toRequestBody(code)).enqueue(callback);
    }

    public void phoneSignup(String phone, String code, String password, Callback<EmptyDataResponse> callback)
    {
        this.apiInterface.phoneSignup(toRequestBody(phone), toRequestBody(code), toRequestBody(password)).enqueue(callback);
    }

    public void phoneSignin(String userId, String phone, String password, Callback<SignUserInfo> callback)
    {
        // The interface expects phone, then password, then userId. userId comes first in this
        // method's signature but is passed last, so keep this mapping when changing either
        // signature.
        this.apiInterface.phoneSignin(toRequestBody(phone), toRequestBody(password), toRequestBody(userId)).enqueue(callback);
    }

    public void resetPwd(String phone, Callback<EmptyDataResponse> callback)
    {
        this.apiInterface.resetPwd(toRequestBody(phone)).enqueue(callback);
    }

    public void searchTopic(String keyword, int page, int size, Callback<TopicListResponse> callback)
    {
        // Search paging here uses page and size, while searchAuthors below pages by a since value.
        this.apiInterface.searchTopic(keyword, page, size).enqueue(callback);
    }

    public void getHotWords(long since, int size, Callback<HotWordsResponse> callback)
    {
        this.apiInterface.getHotWords(since, size).enqueue(callback);
    }

    public void getSearchRecommendTopics(String keyword, long since, int size, Callback<SearchRecommendTopicsResponse> callback)
    {
        this.apiInterface.getSearchRecommendTopics(keyword, since, size).enqueue(callback);
    }

    public void hintSearchTopicResult(long targetId, Callback<EmptyDataResponse> callback)
    {
        this.apiInterface.hintSearchTopicResult(targetId).enqueue(callback);
    }

    public void searchAuthors(String keyword, int since, int size, Callback<AuthorListResponse> callback)
    {
        this.apiInterface.searchAuthors(keyword, since, size).enqueue(callback);
    }

    public void likeComment(long commentId, String trackData, Callback<EmptyDataResponse> callback)
    {
        if (TextUtils.isEmpty(trackData))
        {
            // Unlike the other empty-track branches, this one keeps the same overload and sends an
            // empty-string body. The track field is still present in the request, just empty.
            this.apiInterface.likeComment(commentId, toRequestBody("")).enqueue(callback);
            return;
        }
        this.apiInterface.likeComment(commentId, toRequestBody(trackData)).enqueue(callback);
    }

    public void disLikeComment(long commentId, String trackData, Callback<EmptyDataResponse> callback)
    {
        if (TextUtils.isEmpty(trackData))
        {
            // Mirrors delFavComic: the shorter overload is used when the track value is null or
            // empty.
            this.apiInterface.disLikeComment(commentId).enqueue(callback);
            return;
        }
        this.apiInterface.disLikeComment(commentId, trackData).enqueue(callback);
    }

    public void getMixTopicsTypeTwo(String since, int page, int gender, String trackData, Callback<TopicListResult> callback)
    {
        // Both mix-topic methods share one endpoint; the trailing constant, 2 here and 1 below, is
        // the only difference between them.
        this.apiInterface.getMixTopics(since, page, gender, trackData, 2).enqueue(callback);
    }

    public void getMixTopicsTypeOne(String since, int page, int gender, String trackData, Callback<TopicListResult> callback)
    {
        this.apiInterface.getMixTopics(since, page, gender, trackData, 1).enqueue(callback);
    }

    public void getMixComics(String since, int page, Callback<ComicResponse> callback)
    {
        this.apiInterface.getMixComics(since, page).enqueue(callback);
    }

    public void getConfig(Callback<ConfigResponse> callback)
    {
        this.apiInterface.getConfig().enqueue(callback);
    }

    public void getRepliesTimeline(long since, String trackData, Callback<AllRepliesResponse> callback)
    {
        this.apiInterface.getRepliesTimeline(since, trackData).enqueue(callback);
    }

    public void replyComment(long commentId, String comment, String trackData, Callback<PostCommentResponse> callback)
    {
        this.apiInterface.replyComment(commentId, toRequestBody(comment), toRequestBody(trackData)).enqueue(callback);
    }

    public void statisticForward(long comicId, int step, String trackData, Callback<EmptyDataResponse> callback)
    {
        // step is converted with String.valueOf because every value here is sent as a RequestBody;
        // for example, 3 becomes "3".
        this.apiInterface.statisticForward(comicId, toRequestBody(String.valueOf(step)), toRequestBody(trackData)).enqueue(callback);
    }

    public void getRecommendAppList(Callback<RecommendAppResponse> callback)
    {
        this.apiInterface.getRecommendAppList().enqueue(callback);
    }

    public void updateAccount(String userId, String userType, String channel, File icon, String productId, String versionCode, String sign, String com, Callback<EditProfileResponse> callback)
    {
        // Two checks give four cases. A null or empty com selects the seven-part overload with no
        // com part, and a non-empty com selects the eight-part one; in each, a null icon sends
        // null in place of the image part. By Java's nearest-if rule, the first else binds to the
        // inner icon check and the second to the outer com check, so any added braces must keep
        // that pairing.
        if (TextUtils.isEmpty(com))
            if (icon != null)
            {
                // The icon file is wrapped with an image/jpeg media type. RequestBody.create with
                // a File reads the file's bytes when the request is written, not at this point.
                this.apiInterface.updateAccount(toRequestBody(userId), toRequestBody(userType), toRequestBody(channel), RequestBody.create(MediaType.parse("image/jpeg"), icon), toRequestBody(productId), toRequestBody(versionCode), toRequestBody(sign)).enqueue(callback);
            }
            else this.apiInterface.updateAccount(toRequestBody(userId), toRequestBody(userType), toRequestBody(channel), null, toRequestBody(productId), toRequestBody(versionCode), toRequestBody(sign)).enqueue(callback);
        else if (icon != null)
        {
            this.apiInterface.updateAccount(toRequestBody(userId), toRequestBody(userType), toRequestBody(channel), RequestBody.create(MediaType.parse("image/jpeg"), icon), toRequestBody(productId), toRequestBody(versionCode), toRequestBody(sign), toRequestBody(com)).enqueue(callback);
        }
        else this.apiInterface.updateAccount(toRequestBody(userId), toRequestBody(userType), toRequestBody(channel), null, toRequestBody(productId), toRequestBody(versionCode), toRequestBody(sign), toRequestBody(com)).enqueue(callback);
    }

    // Runs synchronously and returns the body when sync is true; otherwise enqueues and returns null.
    public TimelinePollingResponse getTimelinePolling(long userId, long since, boolean sync, Callback<TimelinePollingResponse> callback)
    {
        // In sync mode the callback is never used. In async mode the method always returns null,
        // and the body reaches only the callback.
        if (sync)
        {
            try
            {
                // execute blocks the calling thread. body() is null when the response is not
                // successful, so null comes back both for HTTP errors and for the IOException
                // below.
                return this.apiInterface.getTimelinePolling(userId, since).execute().body();
            }
            catch (IOException e)
            {
                // The IOException is only printed, so the caller cannot tell it apart from an
                // unsuccessful response.
                e.printStackTrace();
            }
        }
        else
        {
            this.apiInterface.getTimelinePolling(userId, since).enqueue(callback);
        }
        return null;
    }

    public void pollMessages(long version, long since, boolean sync, JsonCallback callback)
    {
        // One Call object serves both modes. A Retrofit Call can be executed or enqueued only
        // once, which is why each branch uses it exactly once.
        Call<JsonObject> call = this.apiInterface.pollMessages(version, since);
        if (sync)
        {
            try
            {
                // The sync branch drives the same JsonCallback by hand, so onResponse runs on the
                // calling thread before this method returns.
                callback.onResponse(call, call.execute());
            }
            catch (IOException e)
            {
                // Only IOException is routed to onFailure; a runtime exception thrown by execute
                // or by onResponse itself propagates to the caller.
                callback.onFailure(call, e);
            }
            // Returning here keeps the call, already executed, from also being enqueued.
            return;
        }
        call.enqueue(callback);
    }

    public void postActivate(String deviceId, String os, int state, String platform, String osVersion, String model, String appVersion, Callback<EmptyDataResponse> callback)
    {
        // state is turned into text with String.valueOf to fit the all-RequestBody parameter list;
        // for example, 1 becomes "1".
        this.apiInterface.postActivate(toRequestBody(deviceId), toRequestBody(os), toRequestBody(String.valueOf(state)), toRequestBody(platform), toRequestBody(osVersion), toRequestBody(model), toRequestBody(appVersion)).enqueue(callback);
    }

    public void getPopWindow(Callback<PopWindownResponse> callback)
    {
        this.apiInterface.getPopWindow().enqueue(callback);
    }

    public void postPushInfo(String types, String limit, String token, String expireTime, String isAppInForeground, String isAutoReceiveEnable, Callback<PushInfoResponse> callback)
    {
        this.apiInterface.postPushInfo(toRequestBody(types), toRequestBody(limit), toRequestBody(token), toRequestBody(expireTime), toRequestBody(isAppInForeground), toRequestBody(isAutoReceiveEnable)).enqueue(callback);
    }

    public void uploadPushInfo(String userId, String pushAccountId, String pushType, String registerId, String loginType, String deviceId, JsonCallback callback)
    {
        this.apiInterface.uploadPushInfo(toRequestBody(userId), toRequestBody(pushAccountId), toRequestBody(pushType), toRequestBody(registerId), toRequestBody(loginType), toRequestBody(deviceId)).enqueue(callback);
    }

    public void updatePushSetting(String comment, String like, String follow, String update, String push, String feed, String notify, String track, JsonCallback callback)
    {
        // Eight settings, each sent as a separate string part in parameter order; the interface
        // must list them in exactly this order.
        this.apiInterface.updatePushSetting(toRequestBody(comment), toRequestBody(like), toRequestBody(follow), toRequestBody(update), toRequestBody(push), toRequestBody(feed), toRequestBody(notify), toRequestBody(track)).enqueue(callback);
    }

    public void trackADExposureOrVisit(int type, String platform, String deviceId, String url, String event, Callback<EmptyDataResponse> callback)
    {
        // Values go through unconverted, unlike the RequestBody-style methods above.
        this.apiInterface.trackADExposureOrVisit(type, platform, deviceId, url, event).enqueue(callback);
    }

    public void trackDistributionEvent(int type, String platform, String deviceId, int appId, String packageName, Callback<EmptyDataResponse> callback)
    {
        this.apiInterface.trackDistributionEvent(type, platform, deviceId, appId, packageName).enqueue(callback);
    }

    public void getFeeds(String since, long groupId, int gender, int limit, String trackData, Callback<FeedListResponse> callback)
    {
        if (TextUtils.isEmpty(trackData))
        {
            // Empty track data selects the four-argument overload; otherwise trackData is added as
            // a fifth argument.
            this.apiInterface.getFeeds(since, groupId, gender, limit).enqueue(callback);
            return;
        }
        this.apiInterface.getFeeds(since, groupId, gender, limit, trackData).enqueue(callback);
    }

    public void getQiniuKey(String userId, Callback<QiniuKeyResponse> callback)
    {
        // The second argument is always an empty string; only userId varies.
        this.apiInterface.getQiniuKey(userId, "").enqueue(callback);
    }

    public void addFeed(FeedModel feed, Callback<AddFeedResponse> callback)
    {
        // Each optional field starts as an empty string, so a missing topic or link is still sent,
        // as an empty part, rather than left out.
        String topicIdStr = "";
        String topTitle = "";
        String topURL = "";
        String topType = "";
        boolean preTopic;
        // A relatedTopicId of 0 or less counts as no topic. For example, 0 leaves topicIdStr as
        // "", while 42 becomes "42".
        preTopic = feed.relatedTopicId > 0L ? true : false;
        if (preTopic)
        {
            topicIdStr = String.valueOf(feed.relatedTopicId);
        }

        // Link title and type are only sent along with a link URL; the type defaults to "1".
        preTopic = TextUtils.isEmpty(feed.relatedLink);
        // preTopic is reused here with a different meaning. It is now true when relatedLink is
        // null or empty, so the three blocks below run only when a link is present.
        if (!preTopic)
        {
            topURL = feed.relatedLink;
        }

        if (!preTopic)
        {
            topTitle = feed.linkName;
        }

        if (!preTopic)
        {
            topType = feed.linkPlatform;

            // For example, a link whose linkPlatform is null or "" is sent with type "1", while a
            // feed with no link keeps topType as "" whatever linkPlatform holds.
            if (TextUtils.isEmpty(topType))
            {
                topType = "1";
            }
        }

        // The image and extra values come from FeedModel helpers; feedType is sent as its decimal
        // text.
        this.apiInterface.addFeed(toRequestBody(feed.content),
                toRequestBody(String.valueOf(feed.feedType)),
                toRequestBody(feed.getImagesParam()),
                toRequestBody(topicIdStr),
                toRequestBody(topTitle),
                toRequestBody(topURL),
                toRequestBody(topType),
                toRequestBody(feed.getExtraParam()))
                .enqueue(callback);
    }

    public void getFeedDetail(long feedId, Callback<FeedDetailResponse> callback)
    {
        this.apiInterface.getFeedDetail(feedId).enqueue(callback);
    }

    public void deleteFeed(String trackData, long feedId, Callback<EmptyDataResponse> callback)
    {
        // The track value comes first in the interface call, and the id is converted to text; for
        // example, 7 becomes "7".
        this.apiInterface.deleteFeed(toRequestBody(trackData), toRequestBody(String.valueOf(feedId))).enqueue(callback);
    }

    public void getFeedCount(String since, Callback<FeedCountResponse> callback)
    {
        // since is wrapped as a RequestBody here, while the list calls above pass their since
        // values unconverted.
        this.apiInterface.getFeedCount(toRequestBody(since)).enqueue(callback);
    }

    public void likeFeed(long feedId, String trackData, Callback<EmptyDataResponse> callback)
    {
        // Feed likes and comment likes share doLike and disLike. The first argument, "feed" or
        // "comment", picks the target kind, and only the like side wraps trackData as a
        // RequestBody.
        this.apiInterface.doLike("feed", feedId, toRequestBody(trackData)).enqueue(callback);
    }

    public void cancelFeedLike(long feedId, String trackData, Callback<EmptyDataResponse> callback)
    {
        this.apiInterface.disLike("feed", feedId, trackData).enqueue(callback);
    }

    public void addFeedComment(long feedId, String content, String trackData, Callback<PostCommentResponse> callback)
    {
        this.apiInterface.addComment("feed", feedId, toRequestBody(content), toRequestBody(trackData)).enqueue(callback);
    }

    public void likeFeedComment(long commentId, String trackData, Callback<EmptyDataResponse> callback)
    {
        this.apiInterface.doLike("comment", commentId, toRequestBody(trackData)).enqueue(callback);
    }

    public void cancelFeedCommentLike(long commentId, String trackData, Callback<EmptyDataResponse> callback)
    {
        this.apiInterface.disLike("comment", commentId, trackData).enqueue(callback);
    }

    public void getFeedComments(long feedId, String order, long since, int pageSize, String trackData, Callback<CommentResponse> callback)
    {
        // Shares the generic comments call with the "feed" target; order is passed through as
        // given.
        this.apiInterface.getComments("feed", feedId, order, since, pageSize, trackData).enqueue(callback);
    }

    public void getAccountInfo(long userId, Callback<SignUserInfo> callback)
    {
        this.apiInterface.getAccountInfo(userId).enqueue(callback);
    }

    public void updateFollowingAuthor(int operation, String triggerPage, String authorId, String trackData, Callback<FollowingAuthorResponse> callback)
    {
        // operation is sent as text, so 1 becomes "1"; authorId is already a string.
        this.apiInterface.updateFollowingAuthor(toRequestBody(String.valueOf(operation)), toRequestBody(triggerPage), toRequestBody(authorId), toRequestBody(trackData)).enqueue(callback);
    }

    public void getFollowingFeeds(long since, String trackData, Callback<FeedListResponse> callback)
    {
        this.apiInterface.getFollowingFeeds(since, trackData).enqueue(callback);
    }

    public void getFollowedAuthors(long userId, long since, String trackData, Callback<FavAuthorResponse> callback)
    {
        this.apiInterface.getFollowedAuthors(userId, since, trackData).enqueue(callback);
    }

    public void getMixFindInfo(int gender, String trackData, Callback<MixFindInfoResponse> callback)
    {
        this.apiInterface.getMixFindInfo(gender, trackData).enqueue(callback);
    }

    public void getCategoryTagTopics(int tagId, long since, int limit, int action, int page, String trackData, Callback<SearchCategoryResponse> callback)
    {
        this.apiInterface.getCategoryTagTopics(tagId, since, limit, action, page, trackData).enqueue(callback);
    }

    public void delComment(long id, int type, String trackData, Callback<EmptyDataResponse> callback)
    {
        // type is sent as text along with the track value, while id is passed unconverted.
        this.apiInterface.delComment(id, toRequestBody(String.valueOf(type)), toRequestBody(trackData)).enqueue(callback);
    }

    public void getTopicComicTitleUpdateInfo(long[] topicIds, Callback<TopicComicTitleResult> callback)
    {
        // The id array is flattened into a single string by Utility.join before sending; its exact
        // format depends on that helper.
        this.apiInterface.getTopicComicTitleUpdateInfo(Utility.join(topicIds)).enqueue(callback);
    }

    public void openingShow(int launchCount, String advParams, Callback<AdvertisementResponse> callback)
    {
        // launchCount is converted with String.valueOf and advParams is sent as given; wakeShow
        // below sends the same two parts to a different endpoint.
        this.apiInterface.openingShow(toRequestBody(String.valueOf(launchCount)), toRequestBody(advParams)).enqueue(callback);
    }

    public void wakeShow(int launchCount, String advParams, Callback<AdvertisementResponse> callback)
    {
        this.apiInterface.wakeShow(toRequestBody(String.valueOf(launchCount)), toRequestBody(advParams)).enqueue(callback);
    }

    public void trackOpeningAdv(String clickAdvs, String showAdvs, Callback<EmptyDataResponse> callback)
    {
        this.apiInterface.trackOpeningAdv(toRequestBody(clickAdvs), toRequestBody(showAdvs)).enqueue(callback);
    }

    public EmptyDataResponse uploadComicRead(List<ComicReadModel> reads)
    {
        // Starts as null, so any failure below leaves null as the result.
        EmptyDataResponse body = null;
        try
        {
            // The whole list is serialized into one JSON string and sent as a single body part.
            String listReads = GsonUtil.toJson(reads);
            RequestBody requestBody = toRequestBody(listReads);
            // Blocking call on the current thread; the body is null for an unsuccessful response.
            body = apiInterface.uploadComicRead(requestBody).execute().body();
        }
        catch (Throwable throwable)
        {
        }
        // Every Throwable is swallowed, including runtime errors from serialization. A null result
        // can mean failure or an unsuccessful response, and the cause is lost.
        return body;
    }

    public EmptyDataResponse trackBannerAdv(List<KKAdvTrack> clicks, List<KKAdvTrack> shows, List<KKAdvTrack> lands)
    {
        EmptyDataResponse body = null;
        try
        {
            // The three lists are wrapped in one request object, so shows, clicks and landings
            // travel in a single JSON body. This method checks none of them.
            KKAdvTrackRequest trackRequest = new KKAdvTrackRequest();
            trackRequest.setShowAdvs(shows);
            trackRequest.setClickAdvs(clicks);
            trackRequest.setLandingAdvs(lands);
            String listReads = GsonUtil.toJson(trackRequest);
            body = apiInterface.trackBannerAdv(toRequestBody(listReads)).execute().body();
        }
        catch (Throwable throwable)
        {
        }
        // Same failure contract as uploadComicRead: null on any Throwable or unsuccessful
        // response.
        return body;
    }

    public void getMessageNoti(long userId, long since, int pageSize, String trackData, Callback<MessageNotiResponse> callback)
    {
        this.apiInterface.getMessageNoti(userId, since, pageSize, trackData).enqueue(callback);
    }

    public void uploadAppinfo(String apps, String androidId, String imei, String systemInfo, String appVersion, Callback<EmptyDataResponse> callback)
    {
        // Each of the five strings becomes its own part, in parameter order.
        this.apiInterface.uploadAppinfo(toRequestBody(apps), toRequestBody(androidId), toRequestBody(imei), toRequestBody(systemInfo), toRequestBody(appVersion)).enqueue(callback);
    }

    public void checkUpdate(int versionCode, String channel, Callback<RSAResponse> callback)
    {
        this.apiInterface.checkUpdate(versionCode, channel).enqueue(callback);
    }

    public void getTopicReviews(long topicId, long timeline, int pageSize, Callback<ReviewListResponse> callback)
    {
        // Paging uses the timeline value together with pageSize.
        this.apiInterface.getTopicReviews(topicId, timeline, pageSize).enqueue(callback);
    }

    public void likeReview(long reviewId, String trackData, Callback<EmptyDataResponse> callback)
    {
        // Both like and unlike pass trackData as a plain string, with no empty check.
        this.apiInterface.likeReview(reviewId, trackData).enqueue(callback);
    }

    public void unLikeReview(long reviewId, String trackData, Callback<EmptyDataResponse> callback)
    {
        this.apiInterface.unLikeReview(reviewId, trackData).enqueue(callback);
    }

    public void contributeReview(long reviewId, String content, Callback<ReviewDetailResponse> callback)
    {
        // content is wrapped as a RequestBody. Contributing and updating share this shape and both
        // deliver the review detail model.
        this.apiInterface.contributeReview(reviewId, toRequestBody(content)).enqueue(callback);
    }

    public void updateReview(long reviewId, String content, Callback<ReviewDetailResponse> callback)
    {
        this.apiInterface.updateReview(reviewId, toRequestBody(content)).enqueue(callback);
    }

    public void deleteReview(long reviewId, Callback<EmptyDataResponse> callback)
    {
        this.apiInterface.deleteReview(reviewId).enqueue(callback);
    }

    public void getReviewLenLimit(Callback<ReviewLenLimit> callback)
    {
        this.apiInterface.getReviewLenLimit().enqueue(callback);
    }

    public HybridResource getHybridResource()
    {
        // Stays null when the request fails, the body is null, or the response holds no resource.
        HybridResource result = null;
        try
        {
            HybridResourceResponse response = this.apiInterface.getHybridResourceResponse().execute().body();
            if (response != null)
                result = response.getHybridResource();
        }
        catch (IOException e)
        {
            // IOExceptions are printed only in debug builds; the next handler drops every other
            // Throwable silently.
            if (LogUtil.isDebug)
                e.printStackTrace();
        }
        catch (Throwable throwable)
        {
        }
        return result;
    }

    /**
     * Returns the full Response instead of just the body, so the caller can check the HTTP status.
     * The call blocks, and an IOException is left for the caller to handle.
     */
    public Response<HomeNavigationResponse> getHomeNavigationResource() throws IOException
    {
        return (this.apiInterface.getHomeNavigationResource().execute());
    }

    public Response<LaunchBGDispatchResponse> getLaunchBGResource() throws IOException
    {
        // Same contract as getHomeNavigationResource: blocking, full Response returned,
        // IOException propagated.
        return (this.apiInterface.getLaunchBGResource().execute());
    }

    public void getKKConfig(Callback<KKConfigResponse> callback)
    {
        this.apiInterface.getKKConfig().enqueue(callback);
    }

    public void postCDNData(String body, Callback<EmptyDataResponse> callback)
    {
        // The only call made through the CDN proxy; body is passed on as a string.
        this.cdnTrackInterface.postCDNData(body).enqueue(callback);
    }

    public GameUpdateNoticeResponse getGameUpdateNotice()
    {
        GameUpdateNoticeResponse gameUpdateNoticeResponse = null;
        try
        {
            // Same pattern as getHybridResource, but returns the response model itself rather than
            // a field taken from it.
            gameUpdateNoticeResponse = this.apiInterface.getGameUpdateNoticeResponse().execute().body();
        }
        catch (IOException e)
        {
            if (LogUtil.isDebug)
                e.printStackTrace();
        }
        catch (Throwable throwable)
        {
        }
        return gameUpdateNoticeResponse;
    }

    public void getAuthorTopics(long userId, long createTime, int limit, Callback<AuthorTopicResponse> callback)
    {
        // Forwards to getAuthorTopicResponse, with the arguments in the same order.
        this.apiInterface.getAuthorTopicResponse(userId, createTime, limit).enqueue(callback);
    }

    public void getGameSwitchConfig(Callback<GameCenterConfigResponse> callback)
    {
        this.apiInterface.getGameSwitchConfig().enqueue(callback);
    }

    /**
     * Holder class: it is not loaded until getInstance first refers to it, which delays host
     * selection and Retrofit setup until then.
     */
    private static class SingletonInstance
    {
        private static final APIRestClient instance;

        static
        {
            // An exception thrown by the constructor here surfaces as a class-initialization
            // error, and later getInstance calls then fail too, rather than retrying.
            instance = new APIRestClient();
        }
    }

}
