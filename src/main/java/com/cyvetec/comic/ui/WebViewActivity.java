/*
 * Loads one URL into a WebView whose clients are wired up in onCreate before the first load, so
 * every page event reaches the progress bar, the title and the wrapper. The WebBrowserWrapper owns
 * settings, loading, error pages and JavaScript dialogs. The activity keeps only the banner
 * landing as state, and the first finished page consumes it. buildUrl merges the launch extras
 * into the address, while back and destroy handle the page history and the push intent.
 */
package com.cyvetec.comic.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvetec.comic.R;
import com.cyvetec.comic.business.tracker.KKBannerTracker;
import com.cyvetec.comic.push.KKPushUtil;
import com.cyvetec.comic.ui.base.GestureBaseActivity;
import com.cyvetec.comic.ui.view.ActionBar;
import com.cyvetec.comic.util.UmengAnalyticsHelper;
import com.cyvetec.comic.util.WebUtils;
import com.cyvetec.comic.web.WebBrowserWrapper;

import java.util.Map;

/**
 * Shows one web page ("webview_url") under an action bar titled "webview_title" (the page's own
 * title replaces an empty one). The "_action_data_" values (a report's subject) are handed to the
 * page as query parameters. Links stay in the page; downloads go to the download service through
 * WebBrowserWrapper. Back steps back in the page history first. A page opened from a push brings
 * up the home screen when it closes. Each loaded page is reported unless "is_track" is false, and the first one
 * is the landing of the banner that "banner_landing" names.
 */
public class WebViewActivity extends GestureBaseActivity {

    @BindView(R.id.toolbar_actionbar)
    ActionBar mActionBar;
    @BindView(R.id.webview)
    WebView mWebView;
    @BindView(R.id.webview_progress)
    ProgressBar mProgressBar;

    WebBrowserWrapper browserWrapper;
    private ContentValues bannerLanding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // Must run before any use of mActionBar, mWebView or mProgressBar, which stay null until
        // bound.
        ButterKnife.bind(this);
        Intent intent = getIntent();
        // Kept final so the title callback below can tell whether the launch title was empty.
        final String title = intent.getStringExtra("webview_title");
        if (!TextUtils.isEmpty(title)) {
            mActionBar.setTitle(title);
        }
        bannerLanding = intent.getParcelableExtra("banner_landing");
        browserWrapper = new WebBrowserWrapper(this, mWebView);
        browserWrapper.setupSettings();
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(View.GONE);
                browserWrapper.onPageFinished(view, url);
                // is_track defaults to true, so a caller has to pass false explicitly to keep a
                // page out of the analytics.
                if (getIntent().getBooleanExtra("is_track", true)) {
                    UmengAnalyticsHelper.trackWebViewLoaded(url);
                }
                // The field is cleared right after use, so each later page on this screen hands
                // null to the banner tracker.
                KKBannerTracker.trackBannerLanding(bannerLanding);
                bannerLanding = null;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                mProgressBar.setVisibility(View.GONE);
                browserWrapper.recordErrorCode(view, errorCode);
                browserWrapper.showErrorPage(errorCode);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links that WebUtils.isHttpUrl accepts are loaded through the wrapper, and
                // returning true keeps the WebView from loading them itself. Any other URL gets
                // the default handling.
                if (WebUtils.isHttpUrl(url)) {
                    browserWrapper.loadUrl(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);
                // The page title fills the bar only when no title came with the Intent, so a
                // launch title is never overwritten.
                if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(pageTitle)) {
                    mActionBar.setTitle(pageTitle);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The WebView reports progress from 0 to 100, and the bar shows it against its own
                // maximum.
                mProgressBar.setProgress(newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                browserWrapper.showAlert(message, result);
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                browserWrapper.showConfirm(message, result);
                return true;
            }
        });
        // Either extra may be absent. A null URL passes through buildUrl unchanged and is then
        // skipped, which leaves the page blank.
        String url = buildUrl(intent.getStringExtra("webview_url"), (ContentValues) intent.getParcelableExtra("_action_data_"));
        if (!TextUtils.isEmpty(url)) {
            browserWrapper.loadUrl(url);
        }
    }

    /**
     * Appends every action-data entry as an encoded query parameter and keeps any parameters the
     * URL already has. Values go through String.valueOf, so a null value becomes the text null.
     * For example, a URL ending in "p?a=1" with {id=5} comes back ending in "p?a=1&id=5". An empty
     * URL, or null or empty data, returns the URL untouched.
     */
    static String buildUrl(String url, ContentValues actionData) {
        if (TextUtils.isEmpty(url) || actionData == null || actionData.size() == 0) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, Object> entry : actionData.valueSet()) {
            builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return builder.build().toString();
    }

    @Override
    public void onBackPressed() {
        // Walks back through the page history first; back closes the screen only when there is no
        // earlier page.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The push check reads the launch Intent and runs first, before the WebView is torn down
        // and the activity finishes destroying.
        KKPushUtil.handlePushIntent(this, getIntent());
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
