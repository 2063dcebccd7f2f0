package com.cyvetec.comic.ui.view;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cyvetec.comic.business.tracker.KKBannerTracker;
import com.cyvetec.comic.listener.IActionType;
import com.cyvetec.comic.ui.MainActivity;
import com.cyvetec.comic.ui.WebViewActivity;
import com.cyvetec.comic.util.CommonUtil;
import com.umeng.analytics.MobclickAgent;

import java.net.URISyntaxException;
import java.util.List;

/**
 * An image that carries an action (a banner, an advertisement, a message) and performs it when
 * tapped: action type 1 opens a web page, 2 a topic, 3 a chapter, 5 another app (or its web page
 * when the app is missing), 17 a discover category by its order. The source page and trigger
 * fields say where the tap came from. A web page gets the action's id and request id, to report its landing.
 */
public class BannerImageView extends ImageView {

    private IActionType action;
    private String from;
    private int typeInFind;
    private int triggerOrderNumber;
    private int triggerItem;

    public BannerImageView(Context context) {
        super(context);
    }

    public BannerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAction(IActionType action) {
        this.action = action;
    }

    public IActionType getAction() {
        return action;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getFrom() {
        return from;
    }

    public void setTypeInFind(int typeInFind) {
        this.typeInFind = typeInFind;
    }

    public void setTriggerOrderNumber(int triggerOrderNumber) {
        this.triggerOrderNumber = triggerOrderNumber;
    }

    public void setTriggerItem(int triggerItem) {
        this.triggerItem = triggerItem;
    }

    /**
     * Performs the action. A non-empty event name is also counted as an analytics event, and the
     * click is reported for server-side banner tracking.
     */
    public void handleClick(String eventName) {
        if (action == null) {
            return;
        }
        Context context = getContext();
        if (!TextUtils.isEmpty(eventName)) {
            MobclickAgent.onEvent(context, eventName);
        }
        KKBannerTracker.trackBannerAction("click_advs", action);
        switch (action.getActionType()) {
            case 1:
                openWeb(context);
                break;
            case 2:
                CommonUtil.openTopicDetail(context, action.getTargetId());
                break;
            case 3:
                CommonUtil.openComicDetail(context, action.getTargetId(), action.getTargetTitle());
                break;
            case 5:
                openApp(context);
                break;
            case 17:
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("key_banner_switch_fragment", 1);
                intent.putExtra("key_banner_switch_top_fragment", 1);
                intent.putExtra("key_switch_action_type", 17);
                intent.putExtra("key_banner_switch_category_order_id", (int) action.getTargetId());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                start(context, intent);
                break;
            default:
                break;
        }
    }

    private void openWeb(Context context) {
        if (TextUtils.isEmpty(action.getTargetWebUrl())) {
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("webview_title", action.getTargetTitle());
        intent.putExtra("webview_url", action.getTargetWebUrl());
        intent.putExtra("cover_img_url", action.getPic());
        intent.putExtra("need_share", action.isNeedShare());
        ContentValues landing = new ContentValues();
        landing.put("AdsId", action.getId());
        landing.put("ReqId", action.getRequestId());
        intent.putExtra("banner_landing", landing);
        start(context, intent);
    }

    /**
     * Opens the app link only when an installed app answers it, else the web page.
     */
    private void openApp(Context context) {
        if (!TextUtils.isEmpty(action.getTargetAppUrl())) {
            try {
                Intent intent = Intent.parseUri(action.getTargetAppUrl(), Intent.URI_INTENT_SCHEME);
                intent.setComponent(null);
                intent.setSelector(null);
                List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(intent, 0);
                if (apps != null && !apps.isEmpty()) {
                    start(context, intent);
                    return;
                }
            } catch (URISyntaxException e) {
                // falls back to the web page below
            }
        }
        openWeb(context);
    }

    private void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
