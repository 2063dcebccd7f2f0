/*
 * Turns a raw push payload into a KKPushMessage and acts on it. parseMessage reads the outer JSON,
 * takes the value stored under banner_info and deserializes it with Gson. handleMessage maps the
 * message type to a screen to open: a web page, topic, comic, external app, main-screen fragment
 * or message tab, with the launch screen for unknown types. restartPolling separately restarts the
 * polling service for types 7 and 14. Both action methods return at once on a null context or
 * message, and the only shared state is the static time of the last polling restart.
 */
package com.cyvetec.comic.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import com.cyvetec.comic.distribution.LocalAppManager;
import com.cyvetec.comic.push.entity.KKPushMessage;
import com.cyvetec.comic.service.PollingService;
import com.cyvetec.comic.storage.PreferencesStorageUtil;
import com.cyvetec.comic.ui.ComicDetailActivity;
import com.cyvetec.comic.ui.MainActivity;
import com.cyvetec.comic.ui.MyMsgActivity;
import com.cyvetec.comic.ui.TopicDetailActivity;
import com.cyvetec.comic.ui.WebViewActivity;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.GsonUtil;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.ServiceUtils;
import com.umeng.analytics.MobclickAgent;

import java.net.URISyntaxException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageHandler {

	/**
	 * Time in milliseconds of the last accepted polling restart, shared by every call in the
	 * process; starting at 0 means the first push always passes the 10-second check.
	 */
	private static long lastRestartTime = 0;

	/**
	 * Returns null for null or empty input and for malformed JSON, whose exception is swallowed,
	 * so callers must null-check the result.
	 */
	public static KKPushMessage parseMessage(String jsonString) {
		KKPushMessage entity = null;
		if (!TextUtils.isEmpty(jsonString)) {
			try {
				JSONObject sourceJson = new JSONObject(jsonString);
				entity = parseBannerInfo(sourceJson);
			} catch (JSONException e) {
			}
		}
		return entity;
	}

	/**
	 * The message is nested under banner_info and read a second time with Gson; a missing or
	 * JSON-null key leaves the result null.
	 */
	private static KKPushMessage parseBannerInfo(JSONObject sourceJson) {
		KKPushMessage entity = null;
		if (sourceJson != null && !sourceJson.isNull(KKPushMessage.KEY_JSON)) {
			String json = null;
			try {
				json = sourceJson.getString(KKPushMessage.KEY_JSON);
				entity = GsonUtil.fromJson(json, KKPushMessage.class);
			} catch (JSONException e) {
			}
		}
		return entity;
	}

	/**
	 * 重启轮询服务
	 */
	public static void restartPolling(Context context, KKPushMessage entity) {
		if (context == null || entity == null) {
			return;
		}
		switch (entity.type) {
		case 7:
		case 14:
			long cur = System.currentTimeMillis();
			// ignore pushes arriving within 10 seconds of the last restart
			if (cur - lastRestartTime < 10 * 1000) {
				LogUtil.log("refuse handle push msg : " + entity.type);
				break;
			}
			// Only accepted restarts move the stamp, so refused pushes don't extend the window;
			// e.g. after a restart at 100000 ms, a push at 105000 gives 5000 and is refused, while
			// one at 110000 gives 10000 and is accepted.
			lastRestartTime = cur;
			ServiceUtils.cancelService(context, PollingService.class, "com.cyvetec.comic.common.PollingService");
			// Cancelling first and then starting again reschedules the repeating service with the
			// interval currently stored in preferences.
			ServiceUtils.startRepeatingService(context, PreferencesStorageUtil.getPollingInterval(context), PollingService.class, "com.cyvetec.comic.common.PollingService");
			break;
		default:
			break;
		}
	}

	/**
	 * 处理推送内容
	 */
	public static void handleMessage(Context context, KKPushMessage entity) {
		if (context == null || entity == null) {
			return;
		}
		// Types without a case, such as 4, reach the default branch and open the launch screen.
		switch (entity.type) {
		case 1:
			openWebView(context, entity);
			break;
		case 2:
			openTopicDetail(context, entity.target_id);
			break;
		case 3:
			ComicDetailActivity.launchFromPush(context, entity.target_id, entity.target_title);
			break;
		case 5:
			// fall back to the web page when the target app is not installed or cannot handle the uri
			if (!TextUtils.isEmpty(entity.target_package_name)) {
				if (LocalAppManager.getInstance().getPackageInfo(context, entity.target_package_name) == null) {
					openWebView(context, entity);
					return;
				}
			}
			try {
				// URI_INTENT_SCHEME parses the string as an intent: URI; clearing component and
				// selector leaves resolution to the intent's action and data instead of a class
				// named in the payload.
				Intent i = Intent.parseUri(entity.target_app_url, Intent.URI_INTENT_SCHEME);
				i.setComponent(null);
				i.setSelector(null);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The app is started only if at least one activity resolves; otherwise, and after
				// a parse failure, control falls through to openWebView below.
				List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(i, 0);
				if (apps != null && apps.size() > 0) {
					context.startActivity(i);
					break;
				}
			} catch (URISyntaxException e) {
				Log.e(KKPushMessage.TAG, "parse uri failed : " + e.toString());
			}
			openWebView(context, entity);
			break;
		case 6:
			openMainSwitchFragment6(context);
			break;
		case 7:
			openMyMsgTab(context);
			break;
		case 14:
			openMyMsgSecondTab(context);
			break;
		case 21:
			openMainSwitchFragment21(context);
			break;
		default:
			CommonUtil.openLaunch(context);
			break;
		}
	}

	private static void openTopicDetail(Context context, long topicId) {
		openTopicDetailWithEvent(context, topicId, "");
	}

	/**
	 * An analytics event is sent only for a non-empty name; openTopicDetail passes an empty one,
	 * so push-opened topics record no event here.
	 */
	private static void openTopicDetailWithEvent(Context context, long topicId, String event) {
		if (!TextUtils.isEmpty(event)) {
			MobclickAgent.onEvent(context, event);
		}
		Intent in = new Intent(context, TopicDetailActivity.class);
		// NEW_TASK is needed because the context passed in may not be an Activity, and every
		// launcher in this class sets it.
		in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		in.putExtra("topic_id", topicId);
		in.putExtra("intent_from_push", true);
		context.startActivity(in);
	}

	private static void openWebView(Context context, KKPushMessage entity) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("webview_title", entity.target_title);
		intent.putExtra("webview_url", entity.target_web_url);
		intent.putExtra("cover_img_url", entity.pic);
		intent.putExtra("intent_from_push", true);
		context.startActivity(intent);
	}

	/**
	 * Opens the main screen with fragment key 6; the type-21 launcher differs only in that value.
	 */
	private static void openMainSwitchFragment6(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("key_push_switch_fragment", 6);
		intent.putExtra("intent_from_push", true);
		context.startActivity(intent);
	}

	private static void openMyMsgTab(Context context) {
		// Tab index 0 serves type 7; openMyMsgSecondTab passes index 1 for type 14.
		MyMsgActivity.start(context, 0, true);
	}

	private static void openMyMsgSecondTab(Context context) {
		MyMsgActivity.start(context, 1, true);
	}

	private static void openMainSwitchFragment21(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("key_push_switch_fragment", 21);
		intent.putExtra("intent_from_push", true);
		context.startActivity(intent);
	}
}
