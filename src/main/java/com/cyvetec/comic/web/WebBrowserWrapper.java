/*
 * Wraps an app WebView with the app's settings, request headers and page-error overlay.
 * setupSettings syncs cookies and configures user agent, JavaScript, storage, cache and downloads,
 * so it precedes loadUrl for those to apply to the first load; loadUrl then sends two device
 * headers with every load made through it. Error display spans two calls: recordErrorCode stores a
 * code as a tag on the WebView, and onPageFinished reads and resets it, then shows or removes an
 * error view placed in the WebView's parent. showAlert and showConfirm answer JavaScript dialogs
 * with native dialogs.
 */
package com.cyvetec.comic.web;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.distribution.DownloaderService;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.manager.WebCookieHelper;
import com.cyvetec.comic.util.FileUtil;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.Utility;
import com.cyvetec.comic.util.WebUtils;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.WebviewInstrumentation;

import java.util.HashMap;

@Instrumented
public class WebBrowserWrapper {
    private static final String logTag = "KKMH" + WebBrowserWrapper.class.getSimpleName();

    /**
     * Built once in the constructor from Client's static values, so later changes to those values
     * do not reach requests made by this instance.
     */
    private HashMap<String, String> headers;
    Context context;
    WebView webView;
    /**
     * Inflated on the first nonzero error and reused afterwards, moved in and out of the WebView's
     * parent.
     */
    private View errorView;

    public WebBrowserWrapper(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
        headers = new HashMap<String, String>();
        headers.put("Muid", Client.hashedDeviceId);
        headers.put("X-Device", Client.distinctId);
    }

    public void setupSettings() {
        // Cookies are synced before any settings so the first request already carries them.
        WebCookieHelper.getInstance().syncCookies(context);

        WebSettings settings = webView.getSettings();
        // Prepends the app's user agent to the WebView default with a "+" separator, giving "<app
        // agent>+<default agent>".
        String userAgent = Client.userAgent + "+" + settings.getUserAgentString();
        settings.setUserAgentString(userAgent);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);

        settings.setAppCacheEnabled(true);
        // The app cache lives under FileUtil's web cache path, and LOAD_DEFAULT lets HTTP cache
        // headers decide when cached copies are used.
        String cachePath = FileUtil.getWebCachePath();
        if (LogUtil.DEBUG)
            Log.d(logTag, "cachePath: " + cachePath);
        settings.setAppCachePath(cachePath);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Any download the page starts is handed to DownloaderService with only its URL; the
        // reported MIME type, disposition and length are ignored.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                DownloaderService.startDownload(context, url, null);
            }
        });

    }

    public void loadUrl(String url) {
        // Loads go through WebviewInstrumentation with the device headers; with no WebView the
        // call does nothing.
        if (webView != null)
            WebviewInstrumentation.loadUrl(webView, url, headers);
    }

    public void recordErrorCode(WebView view, int errorCode) {
        // The code is kept on the view itself so onPageFinished for the same WebView can read it
        // later.
        view.setTag(R.id.webcontent_error_code, errorCode);
        if (LogUtil.DEBUG) {
            Log.d(logTag, "onReceivedError, errorCode: " + errorCode);
        }
    }

    /**
     * Runs only for URLs WebUtils accepts; a missing or non-Integer tag counts as 0, which hides
     * the overlay.
     */
    public void onPageFinished(WebView view, String url) {
        if (WebUtils.isValidUrl(url)) {
            // 获取当前页面的错误码
            int errorCode = 0;
            Object code = view.getTag(R.id.webcontent_error_code);
            if (code instanceof Integer) {
                errorCode = (Integer) code;
            }
            showErrorPage(errorCode);
            // Resetting to 0 keeps an error from one load from being shown again after a later
            // successful load.
            view.setTag(R.id.webcontent_error_code, 0);

            if (LogUtil.DEBUG) {
                Log.d(logTag, "onPageFinished, errorCode: " + errorCode);
            }
            // Re-enables the overlay that the retry click disabled, so the user can retry again
            // once this load has finished.
            setErrorViewClickable(true);
        }
    }

    /**
     * Zero hides the overlay; any other code shows it. The overlay is first detached from any
     * earlier parent, since a view can have only one, then added to the WebView's parent with the
     * WebView's layout params so it takes the same place.
     */
    public void showErrorPage(int errorCode) {
        if (LogUtil.DEBUG) {
            Log.d(logTag, "showErrorPage1, errorCode: " + errorCode);
        }
        if (errorCode == 0) {
            hideErrorPage();
        } else {
            if (errorView == null) {
                errorView = LayoutInflater.from(context).inflate(R.layout.web_error_view, null);
                errorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks are disabled until the next onPageFinished, so repeated taps
                        // cannot queue extra reloads while this one runs.
                        setErrorViewClickable(false);
                        stopLoading();

                        // 继续刷新目前的网页
                        if (webView != null)
                            webView.reload();
                    }
                });
            }
            ViewGroup errorParent = (ViewGroup) errorView.getParent();
            if (errorParent != null) {
                errorParent.removeView(errorView);
            }
            ViewGroup wvParent = (ViewGroup) webView.getParent();
            ViewGroup.LayoutParams wvParams = webView.getLayoutParams();
            wvParent.addView(errorView, wvParams);

            if (LogUtil.DEBUG) {
                Log.d(logTag, "showErrorPage2, errorCode: " + errorCode);
            }
        }
    }

    private void setErrorViewClickable(boolean clickable) {
        if (errorView != null) {
            errorView.setClickable(clickable);
        }
    }

    /**
     * Only detaches the overlay; the inflated view is kept for the next error.
     */
    public void hideErrorPage() {
        if (errorView != null) {
            ViewGroup errorParent = (ViewGroup) errorView.getParent();
            if (errorParent != null) {
                errorParent.removeView(errorView);
            }
        }
    }

    /**
     * With a running Activity, shows a non-cancelable dialog whose single OK button confirms the
     * JavaScript result; otherwise no dialog is shown.
     */
    public void showAlert(String message, final JsResult result) {
        if (!Utility.isActivityGone(context)) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(context);
            dlg.setTitle(R.string.app_name);
            dlg.setMessage(message);
            dlg.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            dlg.setCancelable(false);
            dlg.create();
            dlg.show();
        }
    }

    /**
     * OK confirms and Cancel cancels the JavaScript result; the dialog is non-cancelable, so the
     * back key cannot dismiss it without one of those answers.
     */
    public void showConfirm(String message, final JsResult result) {
        if (!Utility.isActivityGone(context)) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(context);
            dlg.setTitle(R.string.app_name);
            dlg.setMessage(message);
            dlg.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            dlg.setNegativeButton(android.R.string.cancel, new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            });
            dlg.setCancelable(false);
            dlg.create();
            dlg.show();
        }
    }

    /**
     * Exceptions thrown while stopping the load are swallowed and printed only in debug builds.
     */
    final void stopLoading() {
        if (webView != null) {
            try {
                webView.stopLoading();
            } catch (Exception e) {
                if (LogUtil.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
    }

}
