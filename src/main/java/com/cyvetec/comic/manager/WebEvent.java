package com.cyvetec.comic.manager;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.Utility;
import com.cyvetec.comic.util.WebUtils;

/**
 * What a web page can ask of the app: open a topic or a comic, or sign the user in and be told
 * the result. Pages ask through links (cyvetec://topic?id=1, cyvetec://comic?id=2,
 * cyvetec://login?callback=fn) or through the "kkmh" JavaScript object (kkmh.login("fn")). After
 * sign-in the page's callback is called with the user id.
 */
public class WebEvent {
    private static final String SCHEME = "cyvetec";
    private static final String CALLBACK_PATTERN = "[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*";

    private Activity activity;
    private WebView webView;
    private String loginCallback;

    public WebEvent(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /**
     * True when the URL was one of the app's links and has been handled.
     */
    public boolean handleWebEvent(String url) {
        if (TextUtils.isEmpty(url) || activity == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if (!SCHEME.equals(uri.getScheme())) {
            return false;
        }
        String host = uri.getHost();
        long id = Utility.parseLong(uri.getQueryParameter("id"));
        if ("topic".equals(host) && id > 0) {
            CommonUtil.openTopicDetail(activity, id);
        } else if ("comic".equals(host) && id > 0) {
            CommonUtil.openComicDetail(activity, id, null);
        } else if ("login".equals(host)) {
            login(uri.getQueryParameter("callback"));
        } else {
            return false;
        }
        return true;
    }

    @JavascriptInterface
    public void login(final String callback) {
        final Activity target = activity;
        if (target == null) {
            return;
        }
        target.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginCallback = callback;
                if (KKAccountManager.isLoggedIn(target)) {
                    sendLoginResultCallBack();
                } else {
                    CommonUtil.openLogin(target);
                }
            }
        });
    }

    /**
     * Calls the page's pending login callback with the signed-in user's id.
     */
    public void sendLoginResultCallBack() {
        if (webView == null || activity == null || TextUtils.isEmpty(loginCallback)
                || !loginCallback.matches(CALLBACK_PATTERN)) {
            return;
        }
        String userId = KKAccountManager.getUserId(activity);
        webView.loadUrl("javascript:" + loginCallback + "('" + WebUtils.escapeJs(userId) + "')");
        loginCallback = null;
    }

    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    public void onDestroy() {
        activity = null;
        webView = null;
        loginCallback = null;
    }
}
