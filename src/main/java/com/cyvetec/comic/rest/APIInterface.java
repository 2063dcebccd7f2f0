/*
 * Declares the app's REST endpoints for Retrofit: each method maps one HTTP verb and path to a
 * Call whose reply is read into the named response type. Arguments are bound by annotation: @Path
 * fills a {name} segment, @Query adds to the URL, @Part adds a named field to a
 * multipart/form-data body, and @Body sends a prebuilt body as it is. Many endpoints come in pairs
 * that differ only by a trailing track argument. A Call sends nothing until it is executed or
 * enqueued, and each Call instance runs once, so a retry needs clone().
 */
package com.cyvetec.comic.rest;

import com.google.gson.JsonObject;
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
import com.cyvetec.comic.rest.model.LikeComicResult;
import com.cyvetec.comic.rest.model.ReviewLenLimit;
import com.cyvetec.comic.rest.model.SignUserInfo;
import com.cyvetec.comic.rest.model.TopicComicTitleResult;
import com.cyvetec.comic.rest.model.TopicDetail;
import com.cyvetec.comic.rest.model.TopicListResult;
import com.cyvetec.comic.rest.model.User;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Every path starts with '/', so Retrofit resolves it against the host of the base URL and drops
 * any path the base URL carries; a base URL whose path is /api/ still sends getConfig to
 * /v1/config on that host.
 */
public interface APIInterface {

    /**
     * Primitive query values are always sent, so since=0 or gender=0 reaches the server; the
     * String track is left out of the URL when it is null.
     */
    @GET("/v1/comics/recommend_by_day")
    Call<ComicResponse> getRecommendComicsByDay(@Query("day") long day, @Query("since") long since,
                                                @Query("gender") int gender, @Query("track") String track);

    /**
     * The two getFavTimeline overloads build the same GET; this one never sends track, and the
     * next sends it unless it is null.
     */
    @GET("/v1/fav/timeline")
    Call<FavTimelineResult> getFavTimeline(@Query("since") long since);

    @GET("/v1/fav/timeline")
    Call<FavTimelineResult> getFavTimeline(@Query("since") long since, @Query("track") String track);

    /**
     * The long id is written into the path, so getComicDetail(42) requests /v1/comics/42.
     */
    @GET("/v1/comics/{id}")
    Call<ComicDetailResponse> getComicDetail(@Path("id") long id);

    @GET("/v1/comics/{id}")
    Call<ComicDetailResponse> getComicDetail(@Path("id") long id, @Query("track") String track);

    /**
     * Reads into ComicDetailResponse like getComicDetail, but from the /extra sub-path of the same
     * comic.
     */
    @GET("/v1/comics/{id}/extra")
    Call<ComicDetailResponse> getComicExtraInfo(@Path("id") long id);

    /**
     * since is an int here, so a cursor above Integer.MAX_VALUE cannot be passed; other endpoints
     * take it as a long or a String.
     */
    @GET("/v1/topics/hot")
    Call<HotTopicResponse> getHotTopics(@Query("gender") int gender, @Query("since") int since);

    @GET("/v1/topics/tag")
    Call<TopicListResponse> getTagTopics(@Query("tag") int tag, @Query("since") int since, @Query("track") String track);

    /**
     * page and sort are always sent; the second overload adds track only when it is non-null.
     */
    @GET("/v1/topics/{id}")
    Call<TopicDetail> getTopicDetail(@Path("id") long id, @Query("page") int page, @Query("sort") int sort);

    @GET("/v1/topics/{id}")
    Call<TopicDetail> getTopicDetail(@Path("id") long id, @Query("page") int page, @Query("sort") int sort,
                                     @Query("track") String track);

    /**
     * order is a String passed as given; a null order or a null track is left out of the query.
     */
    @GET("/v1/comics/{id}/comments")
    Call<CommentResponse> getComicComments(@Path("id") long id, @Query("since") long since,
                                           @Query("order") String order, @Query("track") String track);

    @GET("/v1/comics/{id}/comments/hot")
    Call<CommentResponse> getHotComments(@Path("id") long id);

    /**
     * track travels as a multipart field named track; Retrofit skips null parts and a multipart
     * body needs at least one part, so a null track here makes building the request throw.
     */
    @Multipart
    @POST("/v1/comics/{id}/like")
    Call<LikeComicResult> likeComic(@Path("id") long id, @Part("track") RequestBody track);

    /**
     * The unlike counterpart is a DELETE, which carries no body, so track moves into the query
     * string.
     */
    @DELETE("/v1/comics/{id}/like")
    Call<LikeComicResult> disLikeComic(@Path("id") long id, @Query("track") String track);

    /**
     * type, since and track all go in the query; getFavTopics below takes the same three.
     */
    @GET("/v1/fav/comics")
    Call<FavComicResponse> getFavComics(@Query("type") int type, @Query("since") int since, @Query("track") String track);

    @GET("/v1/fav/topics")
    Call<TopicListResponse> getFavTopics(@Query("type") int type, @Query("since") int since, @Query("track") String track);

    /**
     * addFavComic and delFavComic act on the same /v1/fav/comics/{id} path and are told apart only
     * by POST versus DELETE.
     */
    @Multipart
    @POST("/v1/fav/comics/{id}")
    Call<EmptyDataResponse> addFavComic(@Path("id") long id, @Part("track") RequestBody track);

    @DELETE("/v1/fav/comics/{id}")
    Call<EmptyDataResponse> delFavComic(@Path("id") long id);

    @DELETE("/v1/fav/comics/{id}")
    Call<EmptyDataResponse> delFavComic(@Path("id") long id, @Query("track") String track);

    @Multipart
    @POST("/v1/fav/topics/{id}")
    Call<EmptyDataResponse> addFavTopic(@Path("id") long id, @Part("track") RequestBody track);

    @DELETE("/v1/fav/topics/{id}")
    Call<EmptyDataResponse> delFavTopic(@Path("id") long id, @Query("track") String track);

    /**
     * Each field is a RequestBody, so the caller chooses its content type; a null one is dropped
     * from the form rather than sent empty.
     */
    @Multipart
    @POST("/v1/oauth/signup")
    Call<SignUserInfo> signup(@Part("open_id") RequestBody openId, @Part("user_type") RequestBody userType,
                              @Part("channel") RequestBody channel, @Part("access_token") RequestBody accessToken,
                              @Part("gender") RequestBody gender);

    @POST("/v1/signout")
    Call<EmptyDataResponse> signout();

    @Multipart
    @POST("/v1/comics/{id}/comments")
    Call<PostCommentResponse> postComment(@Path("id") long id, @Part("content") RequestBody content,
                                          @Part("track") RequestBody track);

    /**
     * Six form fields, each skipped when null; the request still needs at least one non-null part
     * to build.
     */
    @Multipart
    @POST("/v1/feedback")
    Call<FeedbackResponse> postFeedback(@Part("user_id") RequestBody userId, @Part("power_type") RequestBody powerType,
                                        @Part("pixel_type") RequestBody pixelType, @Part("com") RequestBody com,
                                        @Part("name") RequestBody name, @Part("content") RequestBody content);

    @GET("/v1/users/{id}")
    Call<User> getUserDetail(@Path("id") long id, @Query("track") String track);

    /**
     * send_code, verify, bind and signup each post phone plus one or two more fields and reply
     * with EmptyDataResponse.
     */
    @Multipart
    @POST("/v1/phone/send_code")
    Call<EmptyDataResponse> sendCode(@Part("phone") RequestBody phone, @Part("reason") RequestBody reason);

    @Multipart
    @POST("/v1/phone/verify")
    Call<EmptyDataResponse> phoneVerify(@Part("phone") RequestBody phone, @Part("code") RequestBody code);

    @Multipart
    @POST("/v1/phone/bind")
    Call<EmptyDataResponse> bindPhone(@Part("phone") RequestBody phone, @Part("code") RequestBody code);

    @Multipart
    @POST("/v1/phone/signup")
    Call<EmptyDataResponse> phoneSignup(@Part("phone") RequestBody phone, @Part("code") RequestBody code,
                                        @Part("password") RequestBody password);

    @Multipart
    @POST("/v1/phone/signin")
    Call<SignUserInfo> phoneSignin(@Part("phone") RequestBody phone, @Part("password") RequestBody password,
                                   @Part("user_id") RequestBody userId);

    @Multipart
    @POST("/v1/phone/reset_password")
    Call<EmptyDataResponse> resetPwd(@Part("phone") RequestBody phone);

    /**
     * keyword is percent-encoded by Retrofit, so spaces and non-ASCII text can be passed as typed.
     */
    @GET("/v1/search/topics")
    Call<TopicListResponse> searchTopic(@Query("keyword") String keyword, @Query("page") int page, @Query("size") int size);

    @GET("/v1/search/hot_words")
    Call<HotWordsResponse> getHotWords(@Query("since") long since, @Query("size") int size);

    @GET("/v1/search/recommend_topics")
    Call<SearchRecommendTopicsResponse> getSearchRecommendTopics(@Query("keyword") String keyword, @Query("since") long since,
                                                                 @Query("size") int size);

    @POST("/v1/search/hot_words/{id}/hit")
    Call<EmptyDataResponse> hintSearchTopicResult(@Path("id") long id);

    @GET("/v1/search/authors")
    Call<AuthorListResponse> searchAuthors(@Query("keyword") String keyword, @Query("since") int since, @Query("size") int size);

    @Multipart
    @POST("/v1/comments/{id}/like")
    Call<EmptyDataResponse> likeComment(@Path("id") long id, @Part("track") RequestBody track);

    /**
     * Two disLikeComment overloads: this one sends no track, and the next sends it in the query.
     */
    @DELETE("/v1/comments/{id}/like")
    Call<EmptyDataResponse> disLikeComment(@Path("id") long id);

    @DELETE("/v1/comments/{id}/like")
    Call<EmptyDataResponse> disLikeComment(@Path("id") long id, @Query("track") String track);

    /**
     * since is a String here and in getMixComics and getFeeds, unlike the numeric since of most
     * endpoints, so the caller passes the server's cursor text unchanged.
     */
    @GET("/v1/topics/mix")
    Call<TopicListResult> getMixTopics(@Query("since") String since, @Query("page") int page, @Query("gender") int gender,
                                       @Query("track") String track, @Query("type") int type);

    @GET("/v1/comics/mix")
    Call<ComicResponse> getMixComics(@Query("since") String since, @Query("page") int page);

    @GET("/v1/config")
    Call<ConfigResponse> getConfig();

    @GET("/v1/replies/timeline")
    Call<AllRepliesResponse> getRepliesTimeline(@Query("since") long since, @Query("track") String track);

    @Multipart
    @POST("/v1/comments/{id}/replies")
    Call<PostCommentResponse> replyComment(@Path("id") long id, @Part("content") RequestBody content,
                                           @Part("track") RequestBody track);

    @Multipart
    @POST("/v1/comics/{id}/forward")
    Call<EmptyDataResponse> statisticForward(@Path("id") long id, @Part("step") RequestBody step, @Part("track") RequestBody track);

    @GET("/v1/apps/recommend")
    Call<RecommendAppResponse> getRecommendAppList();

    /**
     * The avatar part name embeds a closing quote and a filename, so the part header comes out as
     * name="avatar"; filename="avatar.jpg" and the body is sent as an uploaded file.
     */
    @Multipart
    @POST("/v1/account/update")
    Call<EditProfileResponse> updateAccount(@Part("nickname") RequestBody nickname, @Part("gender") RequestBody gender,
                                            @Part("birthday") RequestBody birthday,
                                            @Part("avatar\"; filename=\"avatar.jpg") RequestBody avatar,
                                            @Part("product_id") RequestBody productId, @Part("version_code") RequestBody versionCode,
                                            @Part("sign") RequestBody sign);

    /**
     * Same request as the overload above plus a trailing com field; a null com is left out, so
     * calling this one with null sends the same form as the other.
     */
    @Multipart
    @POST("/v1/account/update")
    Call<EditProfileResponse> updateAccount(@Part("nickname") RequestBody nickname, @Part("gender") RequestBody gender,
                                            @Part("birthday") RequestBody birthday,
                                            @Part("avatar\"; filename=\"avatar.jpg") RequestBody avatar,
                                            @Part("product_id") RequestBody productId, @Part("version_code") RequestBody versionCode,
                                            @Part("sign") RequestBody sign, @Part("com") RequestBody com);

    /**
     * user_id is a long in the query here, while the push and feedback endpoints send user ids as
     * form fields.
     */
    @GET("/v1/feeds/timeline/status")
    Call<TimelinePollingResponse> getTimelinePolling(@Query("user_id") long userId, @Query("since") long since);

    /**
     * Returns the reply as a raw JsonObject, not a model class, so the caller picks fields out
     * itself; uploadPushInfo and updatePushSetting do the same.
     */
    @GET("/v1/messages/poll")
    Call<JsonObject> pollMessages(@Query("version") long version, @Query("since") long since);

    /**
     * Seven form fields describing the device; a null field is dropped rather than sent empty.
     */
    @Multipart
    @POST("/v1/device/activate")
    Call<EmptyDataResponse> postActivate(@Part("device_id") RequestBody deviceId, @Part("os") RequestBody os,
                                         @Part("state") RequestBody state, @Part("platform") RequestBody platform,
                                         @Part("os_version") RequestBody osVersion, @Part("model") RequestBody model,
                                         @Part("app_version") RequestBody appVersion);

    @GET("/v1/pop_window")
    Call<PopWindownResponse> getPopWindow();

    @Multipart
    @POST("/v1/push/info")
    Call<PushInfoResponse> postPushInfo(@Part("types") RequestBody types, @Part("limit") RequestBody limit,
                                        @Part("token") RequestBody token, @Part("expire_time") RequestBody expireTime,
                                        @Part("foreground") RequestBody foreground, @Part("auto_receive") RequestBody autoReceive);

    @Multipart
    @POST("/v1/push/register")
    Call<JsonObject> uploadPushInfo(@Part("user_id") RequestBody userId, @Part("push_account_id") RequestBody pushAccountId,
                                    @Part("push_type") RequestBody pushType, @Part("register_id") RequestBody registerId,
                                    @Part("login_type") RequestBody loginType, @Part("device_id") RequestBody deviceId);

    @Multipart
    @POST("/v1/push/settings")
    Call<JsonObject> updatePushSetting(@Part("comment") RequestBody comment, @Part("like") RequestBody like,
                                       @Part("follow") RequestBody follow, @Part("update") RequestBody update,
                                       @Part("push") RequestBody push, @Part("feed") RequestBody feed,
                                       @Part("notify") RequestBody notify, @Part("track") RequestBody track);

    /**
     * The int type is always sent, while each String, url included, is percent-encoded into the
     * query or left out when null.
     */
    @GET("/v1/track/ad")
    Call<EmptyDataResponse> trackADExposureOrVisit(@Query("type") int type, @Query("platform") String platform,
                                                   @Query("device_id") String deviceId, @Query("url") String url,
                                                   @Query("event") String event);

    @GET("/v1/track/distribution")
    Call<EmptyDataResponse> trackDistributionEvent(@Query("type") int type, @Query("platform") String platform,
                                                   @Query("device_id") String deviceId, @Query("app_id") int appId,
                                                   @Query("package_name") String packageName);

    /**
     * getFeeds pairs like getFavTimeline: the same GET, with the second overload adding track when
     * it is non-null.
     */
    @GET("/v1/feeds")
    Call<FeedListResponse> getFeeds(@Query("since") String since, @Query("group_id") long groupId,
                                    @Query("gender") int gender, @Query("limit") int limit);

    @GET("/v1/feeds")
    Call<FeedListResponse> getFeeds(@Query("since") String since, @Query("group_id") long groupId,
                                    @Query("gender") int gender, @Query("limit") int limit, @Query("track") String track);

    /**
     * Both arguments are Strings, so a null user_id or a null type is left out of the query.
     */
    @GET("/v1/qiniu/token")
    Call<QiniuKeyResponse> getQiniuKey(@Query("user_id") String userId, @Query("type") String type);

    @Multipart
    @POST("/v1/feeds")
    Call<AddFeedResponse> addFeed(@Part("content") RequestBody content, @Part("feed_type") RequestBody feedType,
                                  @Part("images") RequestBody images, @Part("topic_id") RequestBody topicId,
                                  @Part("link_title") RequestBody linkTitle, @Part("link_url") RequestBody linkUrl,
                                  @Part("link_type") RequestBody linkType, @Part("extra") RequestBody extra);

    @GET("/v1/feeds/{id}")
    Call<FeedDetailResponse> getFeedDetail(@Path("id") long id);

    /**
     * Deletion goes through a POST to a /delete path with the feed id as a form field, not through
     * a DELETE as delFavComic does.
     */
    @Multipart
    @POST("/v1/feeds/delete")
    Call<EmptyDataResponse> deleteFeed(@Part("track") RequestBody track, @Part("feed_id") RequestBody feedId);

    /**
     * A read that is sent as a multipart POST, so since travels in the body rather than the URL.
     */
    @Multipart
    @POST("/v1/feeds/count")
    Call<FeedCountResponse> getFeedCount(@Part("since") RequestBody since);

    /**
     * {type} is followed by a literal s, so doLike("comic", 7, track) posts to /v1/comics/7/like,
     * the same endpoint as likeComic; a null type makes Retrofit throw, because path values may
     * not be null.
     */
    @Multipart
    @POST("/v1/{type}s/{id}/like")
    Call<EmptyDataResponse> doLike(@Path("type") String type, @Path("id") long id, @Part("track") RequestBody track);

    @DELETE("/v1/{type}s/{id}/like")
    Call<EmptyDataResponse> disLike(@Path("type") String type, @Path("id") long id, @Query("track") String track);

    /**
     * addComment and getComments use the same {type}s pattern; with type "comic" they reach the
     * comment endpoints used by postComment and getComicComments.
     */
    @Multipart
    @POST("/v1/{type}s/{id}/comments")
    Call<PostCommentResponse> addComment(@Path("type") String type, @Path("id") long id,
                                         @Part("content") RequestBody content, @Part("track") RequestBody track);

    @GET("/v1/{type}s/{id}/comments")
    Call<CommentResponse> getComments(@Path("type") String type, @Path("id") long id, @Query("order") String order,
                                      @Query("since") long since, @Query("limit") int limit, @Query("track") String track);

    @GET("/v1/account/{id}")
    Call<SignUserInfo> getAccountInfo(@Path("id") long id);

    /**
     * The path names no author; the author to act on goes in the author_id form field.
     */
    @Multipart
    @POST("/v1/authors/follow")
    Call<FollowingAuthorResponse> updateFollowingAuthor(@Part("operation") RequestBody operation,
                                                        @Part("trigger_page") RequestBody triggerPage,
                                                        @Part("author_id") RequestBody authorId, @Part("track") RequestBody track);

    /**
     * Unlike getFeeds, since here is a long and is always sent.
     */
    @GET("/v1/feeds/following")
    Call<FeedListResponse> getFollowingFeeds(@Query("since") long since, @Query("track") String track);

    @GET("/v1/fav/authors")
    Call<FavAuthorResponse> getFollowedAuthors(@Query("user_id") long userId, @Query("since") long since,
                                               @Query("track") String track);

    @GET("/v1/discover")
    Call<MixFindInfoResponse> getMixFindInfo(@Query("gender") int gender, @Query("track") String track);

    /**
     * All six query values are sent; the four ints and since appear even when zero, and track
     * drops out when null.
     */
    @GET("/v1/topics/category")
    Call<SearchCategoryResponse> getCategoryTagTopics(@Query("tag_id") int tagId, @Query("since") long since,
                                                      @Query("limit") int limit, @Query("action") int action,
                                                      @Query("page") int page, @Query("track") String track);

    /**
     * Like deleteFeed, removal is a POST to a /delete path; the comment id sits in the path, and
     * type and track go in the form.
     */
    @Multipart
    @POST("/v1/comments/{id}/delete")
    Call<EmptyDataResponse> delComment(@Path("id") long id, @Part("type") RequestBody type, @Part("track") RequestBody track);

    /**
     * topic_ids is a single query value, so several ids must already be joined into one string by
     * the caller; Retrofit percent-encodes the whole string.
     */
    @GET("/v1/topics/latest_comic_titles")
    Call<TopicComicTitleResult> getTopicComicTitleUpdateInfo(@Query("topic_ids") String topicIds);

    /**
     * openingShow and wakeShow take the same two fields and reply with AdvertisementResponse,
     * differing only in path.
     */
    @Multipart
    @POST("/v1/ads/opening")
    Call<AdvertisementResponse> openingShow(@Part("launch_count") RequestBody launchCount, @Part("adv_params") RequestBody advParams);

    @Multipart
    @POST("/v1/ads/wake")
    Call<AdvertisementResponse> wakeShow(@Part("launch_count") RequestBody launchCount, @Part("adv_params") RequestBody advParams);

    @Multipart
    @POST("/v1/ads/track")
    Call<EmptyDataResponse> trackOpeningAdv(@Part("click_advs") RequestBody clickAdvs, @Part("show_advs") RequestBody showAdvs);

    @POST("/v1/comics/read")
    Call<EmptyDataResponse> uploadComicRead(@Body RequestBody reads);

    @POST("/v1/banners/track")
    Call<EmptyDataResponse> trackBannerAdv(@Body RequestBody tracks);

    @GET("/v1/messages")
    Call<MessageNotiResponse> getMessageNoti(@Query("user_id") long userId, @Query("since") long since,
                                             @Query("limit") int limit, @Query("track") String track);

    @Multipart
    @POST("/v1/device/apps")
    Call<EmptyDataResponse> uploadAppinfo(@Part("apps") RequestBody apps, @Part("android_id") RequestBody androidId,
                                          @Part("device_id") RequestBody deviceId, @Part("system_info") RequestBody systemInfo,
                                          @Part("app_version") RequestBody appVersion);

    /**
     * version_code is always sent as an int; a null channel is left out of the query.
     */
    @GET("/v1/app/check_update")
    Call<RSAResponse> checkUpdate(@Query("version_code") int versionCode, @Query("channel") String channel);

    /**
     * since and limit are always sent; getTopicReviews(5, 0, 20) requests
     * /v1/topics/5/reviews?since=0&limit=20.
     */
    @GET("/v1/topics/{id}/reviews")
    Call<ReviewListResponse> getTopicReviews(@Path("id") long id, @Query("since") long since, @Query("limit") int limit);

    /**
     * Review likes send track in the query for both the POST and the DELETE, whereas likeComment
     * sends it as a form field.
     */
    @POST("/v1/reviews/{id}/like")
    Call<EmptyDataResponse> likeReview(@Path("id") long id, @Query("track") String track);

    @DELETE("/v1/reviews/{id}/like")
    Call<EmptyDataResponse> unLikeReview(@Path("id") long id, @Query("track") String track);

    /**
     * contributeReview creates under the topic's path; updateReview and deleteReview then address
     * the review by its own id.
     */
    @Multipart
    @POST("/v1/topics/{id}/reviews")
    Call<ReviewDetailResponse> contributeReview(@Path("id") long id, @Part("content") RequestBody content);

    @Multipart
    @POST("/v1/reviews/{id}")
    Call<ReviewDetailResponse> updateReview(@Path("id") long id, @Part("content") RequestBody content);

    @DELETE("/v1/reviews/{id}")
    Call<EmptyDataResponse> deleteReview(@Path("id") long id);

    @GET("/v1/reviews/length_limit")
    Call<ReviewLenLimit> getReviewLenLimit();

    /**
     * This GET and the next four take no arguments, so each call builds the same fixed request.
     */
    @GET("/v1/hybrid/resource")
    Call<HybridResourceResponse> getHybridResourceResponse();

    @GET("/v1/home/navigation")
    Call<HomeNavigationResponse> getHomeNavigationResource();

    @GET("/v1/launch/background")
    Call<LaunchBGDispatchResponse> getLaunchBGResource();

    @GET("/v1/config/list")
    Call<KKConfigResponse> getKKConfig();

    @GET("/v1/games/update_notice")
    Call<GameUpdateNoticeResponse> getGameUpdateNoticeResponse();

    /**
     * The author id goes in the path and paging in the query; since and limit are always sent,
     * even as zero.
     */
    @GET("/v1/authors/{id}/topics")
    Call<AuthorTopicResponse> getAuthorTopicResponse(@Path("id") long id, @Query("since") long since, @Query("limit") int limit);

    /**
     * Takes no arguments, like the config and resource GETs above it.
     */
    @GET("/v1/games/switch")
    Call<GameCenterConfigResponse> getGameSwitchConfig();
}
