/*
 * Static helpers that build explicit Intents for the app's screens and start them from a caller's
 * Context, so callers don't repeat extra keys. Every launcher returns without doing anything when
 * its Context or Activity is null. The report launchers also stop when
 * KKAccountManager.requireLogin fails, and the login launchers act only while the user is logged
 * out. Web pages share one set of WebViewActivity extras: a title, a URL built on
 * APIRestClient.webUrl, an empty cover image and sharing off. A random-int helper also lives here
 * and is used by DateUtil.
 */
package com.cyvetec.comic.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.cyvetec.comic.R;
import com.cyvetec.comic.account.LoginActivity;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.Feed;
import com.cyvetec.comic.rest.model.Review;
import com.cyvetec.comic.rest.model.User;
import com.cyvetec.comic.ui.AuthorActivity;
import com.cyvetec.comic.ui.ComicDetailActivity;
import com.cyvetec.comic.ui.LaunchActivity;
import com.cyvetec.comic.ui.MainActivity;
import com.cyvetec.comic.ui.ReplyActivity;
import com.cyvetec.comic.ui.SearchActivity;
import com.cyvetec.comic.ui.TopicDetailActivity;
import com.cyvetec.comic.ui.WebViewActivity;

/**
 * 一些通用函数定义
 *
 */
public class CommonUtil {

    /**
     * 打开回复页面
     * 
     * @param context
     * @param commentId 评论id
     * @param commentUserName 评论用户名
     * @param isFullScreen 是否全屏
     * @param isStartForResult 是否需要回调
     * @param track 打点传值
     * @param triggerPage 触发页面
     */
    public static void openReplyWithValues(Context context, long commentId, String commentUserName, boolean isFullScreen, boolean isStartForResult, ContentValues track, int triggerPage){
        // A null context cannot build an Intent, so the call is dropped silently, as in every
        // launcher below.
        if(context == null){
            return;
        }
        Intent replyIntent = new Intent(context, ReplyActivity.class);
        replyIntent.putExtra("comment_id", commentId);
        replyIntent.putExtra("comment_user_name", commentUserName);
        replyIntent.putExtra("need_full_screen",isFullScreen);
        replyIntent.putExtra("trigger_page", triggerPage);
        // The ContentValues travel as a Parcelable extra, and this is the only difference from
        // openReply.
        replyIntent.putExtra("extra_track_values", track);
        // startActivityForResult with request code 0 needs an Activity. Any other Context, or
        // isStartForResult false, falls back to a plain start, and then no result comes back to
        // the caller.
        if(isStartForResult && context instanceof Activity){
            ((Activity)context).startActivityForResult(replyIntent,0);
        }else{
            context.startActivity(replyIntent);
        }
    }

    /**
     * 打开回复页面
     *
     * @param context
     * @param commentId 评论id
     * @param commentUserName 评论用户名
     * @param isFullScreen 是否全屏
     * @param isStartForResult 是否需要回调
     * @param triggerPage 触发页面
     */
    public static void openReply(Context context, long commentId, String commentUserName, boolean isFullScreen, boolean isStartForResult, int triggerPage){
        if(context == null){
            return;
        }
        Intent replyIntent = new Intent(context, ReplyActivity.class);
        replyIntent.putExtra("comment_id", commentId);
        replyIntent.putExtra("comment_user_name", commentUserName);
        replyIntent.putExtra("need_full_screen",isFullScreen);
        // Uses the same extra keys as openReplyWithValues but sends no track values.
        replyIntent.putExtra("trigger_page", triggerPage);
        if(isStartForResult && context instanceof Activity){
            ((Activity)context).startActivityForResult(replyIntent,0);
        }else{
            context.startActivity(replyIntent);
        }
    }

    
    /**
     * 打开漫画页
     * 
     * @param context
     * @param comicId 漫画id
     * @param comicName 漫画名称
     */
    public static void openComicDetail(Context context, long comicId, String comicName) {
        if (context == null) {
            return;
        }

        // Starting is left to ComicDetailActivity.launch, which receives the id and name
        // unchanged.
        ComicDetailActivity.launch(context, comicId, comicName);
    }

    /**
     * 根据id打开专题详情
     */
    /**
     * Whether no page of that topic is open any more.
     */
    public static boolean isTopicClosed(long topicId) {
        return !TopicDetailActivity.isTopicOpen(topicId);
    }

    public static void openTopicDetail(Context context, long topicId) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, TopicDetailActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity Context; the other topic
        // openers set it too.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The id goes under topic_id, the same key that openTopicDetailFromShortcut and
        // openTopicDetailAtTab use.
        intent.putExtra("topic_id", topicId);
        context.startActivity(intent);
    }

    /**
     * 打开短的专题详情页面，专用于桌面快捷方式
     * @param context
     * @param topicId
     */
    public static void openTopicDetailFromShortcut(Context context, long topicId){
        if(context == null){
            return;
        }
        Intent intent = new Intent(context,TopicDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("topic_id", topicId);
        // This flag is the only extra that sets the shortcut launch apart from openTopicDetail.
        intent.putExtra("is_from_short_shortcut", true);
        context.startActivity(intent);
    }

    /**
     * 传递Toipc打开专题详情
     */
    public static void openTopicDetailParcel(Context context, Parcelable parcel) {
        // Unlike the id-based openers, a null parcel also aborts, because there would be no topic
        // data to send.
        if (context == null || parcel == null) {
            return;
        }
        Intent intent = new Intent(context, TopicDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The whole Parcelable goes under topic instead of topic_id, so no id extra is set here.
        intent.putExtra("topic", parcel);
        context.startActivity(intent);
    }

    /**
     * 根据id打开专题详情, 并且指定打开哪个tab
     */
    public static void openTopicDetailAtTab(Context context, long topicId,
            int selectedPos) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, TopicDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("topic_id", topicId);
        // tab_pos carries the index of the tab to select, passed on as given without a range
        // check.
        intent.putExtra("tab_pos", selectedPos);
        context.startActivity(intent);
    }

    /**
     * 打开用户协议页
     * 
     * @param context
     */
    public static void openUserAgreement(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        // The title is resolved from a string resource through this context, and the page path is
        // appended to APIRestClient.webUrl.
        intent.putExtra("webview_title", context.getString(R.string.register_user_agreement_2));
        intent.putExtra("webview_url", APIRestClient.webUrl + "anim/protocol.html");
        // Cover image left empty and need_share false, the same pair that every WebViewActivity
        // opener here sets.
        intent.putExtra("cover_img_url", "");
        intent.putExtra("need_share", false);
        context.startActivity(intent);
    }
    
    public static void openCommentReport(Context context, long commentId) {
        if (context == null) return;
        
        // When requireLogin returns false the report stops here; what the user sees then is up to
        // KKAccountManager.
        if (!KKAccountManager.requireLogin(context)) {
            return;
        }
        // The signed-in user's id is converted with Long.valueOf and placed in the URL path after
        // the comment id. For comment 42 and user 7 the URL ends in comics/comment/reporton/42/7.
        long userId = Long.valueOf(KKAccountManager.getInstance().getSignUserInfo(context).getId());
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("webview_title", UIUtil.getString(R.string.reporton_title));
        intent.putExtra("webview_url", APIRestClient.webUrl + "comics/comment/reporton/" + commentId + "/" + userId);
        intent.putExtra("cover_img_url", "");
        intent.putExtra("need_share", false);
        // is_track false is set only on the report pages, not on the other web pages here.
        intent.putExtra("is_track", false);
        context.startActivity(intent);
    }
    
    public static void openFeedReport(Activity activity, Feed feed) {
        if (activity == null) {
            return;
        }
        if (!KKAccountManager.requireLogin(activity)) {
            return;
        }
        // The login check runs before this null check, so a null feed still goes through
        // requireLogin before the method gives up.
        if (feed == null) return;
        
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("webview_title", UIUtil.getString(R.string.reporton_title));
        intent.putExtra("webview_url", APIRestClient.webUrl + "comics/feed/reporton");
        intent.putExtra("cover_img_url", "");
        intent.putExtra("need_share", false);
        intent.putExtra("is_track", false);
        // Instead of putting data in the URL path, the feed's details go to the page as
        // ContentValues under _action_data_: the id as a string, the image flag as 1 or 0, the
        // text and the author nickname.
        ContentValues values = new ContentValues();
        values.put("feed_id", "" + feed.getId());
        values.put("feed_image", feed.hasImage() ? 1 : 0);
        String feedContent = feed.getContentText();
        if (feedContent != null) {
            // Text over 100 chars is cut to its first 100 plus three dots, so 150 chars become
            // 103. Null text becomes an empty string.
            if (feedContent.length() > 100) feedContent = feedContent.substring(0, 100) + "...";
        } else {
            feedContent = "";
        }
        values.put("feed_text", feedContent);
        // A feed without a user sends an empty nickname rather than null.
        values.put("feed_nickname", feed.getUser() == null ? "" : feed.getUser().getNickname());
        intent.putExtra("_action_data_", values);
        activity.startActivity(intent);
    }

    public static void openReviewReport(Activity activity, Review review) {
        if (activity == null) {
            return;
        }
        if (!KKAccountManager.requireLogin(activity)) {
            return;
        }
        if (review == null)
            return;

        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("webview_title", UIUtil.getString(R.string.review_detail_report));
        intent.putExtra("webview_url", APIRestClient.webUrl + "comics/review/reporton");
        intent.putExtra("cover_img_url", "");
        intent.putExtra("need_share", false);
        intent.putExtra("is_track", false);
        // Same payload scheme as openFeedReport, keyed with review_ prefixes and with no image
        // flag.
        ContentValues values = new ContentValues();
        values.put("review_id", "" + review.getReview_id());
        values.put("review_nickname", review.getUser() == null ? "" : review.getUser().getNickname());
        String reviewContent = review.getContent();
        if (reviewContent == null) {
            reviewContent = "";
        }
        // Text is capped the same way: over 100 chars keeps 100 plus three dots, and text of
        // exactly 100 chars is sent whole.
        values.put("review_text", reviewContent.length() > 100 ? reviewContent.substring(0, 100) + "..." : reviewContent);
        intent.putExtra("_action_data_", values);
        activity.startActivity(intent);
    }
    
    /**
     * 打开登录页面
     * 
     * @param context
     */
    public static void openLogin(Context context) {
        if (context == null) {
            return;
        }

        // When a user is already logged in nothing is started, and the caller gets no signal of
        // it.
        if (!KKAccountManager.isLoggedIn(context)) {
            Intent intent = new Intent();
            intent.setClass(context, LoginActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * 如果用户未登陆需要进行登录操作，回调跳转到目标地址
     * 
     * @param activity
     * @param requestCode
     */
    public static void openLoginForResult(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        // The login page reports back to activity's onActivityResult with requestCode. If the user
        // is already logged in nothing is started and no result arrives, so the caller must check
        // login state itself.
        if (!KKAccountManager.isLoggedIn(activity)) {
            Intent intent = new Intent();
            intent.setClass(activity, LoginActivity.class);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 打开搜索页面
     * 
     * @param context
     */
    public static void openSearch(Context context, int selectedTab) {
        if (context == null) {
            return;
        }
        Intent searchIntent = new Intent();
        searchIntent.setClass(context, SearchActivity.class);
        // The tab index goes under key_search_tab without any check.
        searchIntent.putExtra("key_search_tab", selectedTab);
        context.startActivity(searchIntent);
    }

    /**
     * 生成从min(含)到max(不含)之间的int的随机数字
     * 
     * @param min
     * @param max
     * @return
     */
    public static int randomInt(int min, int max) {
        // Math.random() lies in [0, 1), so after scaling by the span and shifting by min the value
        // lies in [min, max), and the cast truncates it. For example, randomInt(18, 22) gives 18,
        // 19, 20 or 21, never 22. This assumes min < max.
        double d = Math.random() * (max - min) + min;
        return (int) d;
    }

    /**
     * 打开周排行
     * 
     * @param context
     */
    public static void openWeekRank(Context context) {
        if (context == null) {
            return;
        }
        Intent weekRankIntent = new Intent(context, WebViewActivity.class);
        // The title comes from resources and a fixed page path under APIRestClient.webUrl, with
        // the usual empty cover and sharing off.
        weekRankIntent.putExtra("webview_title", context.getResources()
                .getString(R.string.all_week_rank));
        weekRankIntent.putExtra("webview_url", APIRestClient.webUrl
                + "webapp/total_list_new.html");
        weekRankIntent.putExtra("cover_img_url", "");
        weekRankIntent.putExtra("need_share", false);
        context.startActivity(weekRankIntent);
    }

    /**
     * 显示首页
     * 
     * @param context
     */
    public static void openMain(Context context) {
        if (context == null) {
            return;
        }
        Intent mainIntent = new Intent(context, MainActivity.class);
        // NEW_TASK lets the main screen start from a non-Activity Context.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mainIntent);
    }

    public static void openAuthorProfile(Context context, User user) {
        if (user == null)
            return;
        // Only the id and grade are forwarded. A null user is ignored here, and a null context is
        // handled in openAuthor.
        openAuthor(context, user.getId(), user.getGrade());
    }

    /**
     * 打开作者档案页面
     * 
     * @param userId
     * @param grade
     */
    public static void openAuthor(Context context, long userId, String grade) {
        if (context == null) {
            return;
        }
        Intent authorIntent = new Intent();
        authorIntent.setClass(context, AuthorActivity.class);
        authorIntent.putExtra("key_author_id", userId);
        // Only a grade equal to "1" marks the author as a v user. Because equals is called on the
        // literal, a null grade gives false instead of throwing.
        authorIntent.putExtra("key_is_v_user", "1".equals(grade));
        context.startActivity(authorIntent);
    }

    public static final void openLaunch(Context context) {
        if (context == null) {
            return;
        }
        Intent launch = new Intent(context, LaunchActivity.class);
        // NEW_TASK so the launch screen can start from any Context.
        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launch);
    }

    /**
     * 打开FAQ页面
     * 
     * @param context
     */
    public static void openFaq(Context context) {
        if (context == null)
            return;
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("webview_title", context.getString(R.string.more_faq));
        intent.putExtra("webview_url", APIRestClient.webUrl + "webapp/faq.html");
        intent.putExtra("cover_img_url", "");
        intent.putExtra("need_share", false);
        context.startActivity(intent);
    }
}
