/*
 * Hosts a WebView page for the hybrid screens. The caller sets a HybridParam before the activity
 * is created, and onActivityCreated uses it to pick a network, local or fallback URL and load it
 * through WebBrowserWrapper. onCreateView binds the views, registers for account changes and
 * builds the event helpers and WebView clients, so the WebView is configured before any page
 * loads. URLs the page navigates to go first to HybridEventProcessor, then to WebEvent, and only
 * then to normal loading, and load errors can redirect to the fallback URL. The account listener,
 * the WebView and the helpers are torn down in onDestroyView.
 */
package com.cyvetec.comic.hybrid;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.manager.KKConfigManager;
import com.cyvetec.comic.manager.WebCookieHelper;
import com.cyvetec.comic.manager.WebEvent;
import com.cyvetec.comic.ui.view.ActionBar;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.Utility;
import com.cyvetec.comic.util.WebUtils;
import com.cyvetec.comic.web.WebBrowserWrapper;

@Instrumented
public class HybridWebFragment extends Fragment implements KKAccountManager.KKAccountChangeListener {
    static final String TAG = "KKMH" + HybridWebFragment.class.getSimpleName();
    @BindView(R.id.title_actionbar)
    ActionBar mActionBar;
    @BindView(R.id.activity_webview)
    WebView mWebView;
    @BindView(R.id.activity_webview_progress)
    ProgressBar mProgressBar;
    private Unbinder unbinder;
    private View containerView;

    HybridEventProcessor eventProcessor;

    HybridParam hybridParam;
    /**
     * Must be called before onActivityCreated, which loads the page from this value; a later
     * change only affects the progress bar and the error fallback in the WebView callbacks.
     */
    public void setHybridParam(HybridParam param) {
        hybridParam = param;
    }
    WebBrowserWrapper browserWrapper;
    WebEvent webEvent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.hybrid_web_container, null);
        containerView = rootView.findViewById(R.id.webview_container);
        // Binding fills mWebView, mActionBar and mProgressBar, so it has to come before the
        // WebBrowserWrapper is built around mWebView.
        unbinder = ButterKnife.bind(this, rootView);
        browserWrapper = new WebBrowserWrapper(getActivity(), mWebView);
        // Registered here and removed in onDestroyView, so account events only arrive while the
        // view exists.
        KKAccountManager.getInstance().addAccountChangeListener(this);
        // Runs only with an attached activity; without one, the event helpers stay null and
        // configureWebView never applies its clients or settings.
        initEventHandlers();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading happens here rather than in onCreateView, so the view and every WebView client
        // are already in place; link tracking runs only when the host is CommonHybridActivity.
        loadPageFromParam();
        Activity activity = getActivity();
        if (activity instanceof CommonHybridActivity) {
            CommonHybridActivity common = (CommonHybridActivity) activity;
            common.trackLinkRead();
        }
    }

    private void initEventHandlers() {
        if (getActivity() != null) {
            eventProcessor = new HybridEventProcessor(getActivity(), mWebView);
            eventProcessor.setFragment(this);
            webEvent = new WebEvent(getActivity(), mWebView);
            configureWebView();
        }
    }

    private void configureWebView() {
        // The wrapper's base settings go first, and the version-gated lines below then override
        // individual WebSettings on top of them.
        browserWrapper.setupSettings();

        // Remote inspection of the page is turned on only in debug builds, on API 19 and later.
        if (LogUtil.DEBUG && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.setWebContentsDebuggingEnabled(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later this lets some HTTP subresources load inside an HTTPS page
            // instead of blocking all of them.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Scripts in pages loaded from file URLs may not read content from other origins.
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        // Exposes the WebEvent object to page scripts as window.kkmh.
        mWebView.addJavascriptInterface(webEvent, "kkmh");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (LogUtil.DEBUG) {
                    Log.d(TAG, "onPageStarted, url: " + url);
                }
                // The progress bar is shown, updated and hidden only when the caller asked for it
                // through showProgress.
                if (hybridParam != null && hybridParam.showProgress) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                updateHardwareAcceleration();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The load whose certificate check failed is cancelled rather than continued.
                handler.cancel();
                if (LogUtil.DEBUG) {
                    Log.i(TAG, "onReceivedSslError, error: " + error);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (hybridParam != null && hybridParam.showProgress) {
                    mProgressBar.setVisibility(View.GONE);
                }
                super.onPageFinished(view, url);
                if (LogUtil.DEBUG) {
                    Log.i(TAG, "onPageFinished, url: " + url);
                }
                browserWrapper.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (LogUtil.DEBUG) {
                    Log.d(TAG, "shouldOverrideUrlLoading, url: " + url);
                }
                // Order matters: the hybrid processor sees the URL first, then WebEvent; the first
                // to return true consumes it and the WebView does not navigate.
                if (eventProcessor.handleUrl(url) || webEvent.handleWebEvent(url)) {
                    return true;
                }
                // Remaining HTTP links are reloaded through the wrapper instead of being followed
                // by the WebView; other schemes fall through to the default handling.
                if (WebUtils.isHttpUrl(url)) {
                    browserWrapper.loadUrl(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (hybridParam != null && hybridParam.showProgress) {
                    mProgressBar.setVisibility(View.GONE);
                }
                // Redirects to fallbackUrl when a network URL fails, and the equality check stops
                // a loop when the fallback itself fails. Example: a failing https page with
                // fallback F loads F, and if F then fails the error page is shown.
                if (hybridParam != null && !TextUtils.isEmpty(hybridParam.fallbackUrl)
                        && WebUtils.isNetworkUrl(failingUrl) && !TextUtils.equals(failingUrl, hybridParam.fallbackUrl)) {
                    browserWrapper.loadUrl(hybridParam.fallbackUrl);
                    return;
                }
                if (LogUtil.DEBUG) {
                    Log.i(TAG, "onReceivedError, errorCode: "
                            + errorCode
                            + ", description: " + description
                            + ", failingUrl: " + failingUrl);
                }
                // Reached when there is no usable fallback; the error code is recorded before the
                // wrapper shows its error page.
                browserWrapper.recordErrorCode(view, errorCode);
                browserWrapper.showErrorPage(errorCode);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                if (LogUtil.DEBUG) {
                    Log.i(TAG, "onLoadResource, url: " + url);
                }
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                if (LogUtil.DEBUG) {
                    Log.i(TAG, "onPageCommitVisible, url: " + url);
                }
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                LogUtil.log(TAG, title);
                // Empty titles are skipped, so the action bar keeps its previous title, such as
                // hybridParam.title.
                if (!TextUtils.isEmpty(title)){
                    mActionBar.setTitle(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (hybridParam != null && hybridParam.showProgress) {
                    // newProgress runs from 0 to 100 and is passed straight to the bar.
                    mProgressBar.setProgress(newProgress);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Returning true suppresses the WebView's own dialog; the page script waits until
                // the JsResult handed to the wrapper is confirmed or cancelled.
                browserWrapper.showAlert(message, result);
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                browserWrapper.showConfirm(message, result);
                return true;
            }
        });
    }

    /**
     * Steps back one entry in the WebView history; returns false when there is no history or the
     * view is gone, so the caller can handle back itself.
     */
    public boolean goBack() {
        boolean isCanBack = false;
        if (mWebView != null) {
            isCanBack = mWebView.canGoBack();
            if (isCanBack) {
                mWebView.goBack();
            }
        }
        return isCanBack;
    }

    private void loadPageFromParam() {
        // Without parameters nothing loads and only an error is logged.
        if (hybridParam == null) {
            Log.e(TAG, "mHybridParam is null.");
            return;
        }

        if (hybridParam.title != null) {
            mActionBar.setTitle(hybridParam.title);
        }

        // With a null url only the title is applied.
        if (hybridParam.url != null) {
            // An empty loadMode behaves like hybrid but uses the local path without checking that
            // it exists and has no fallback; 'h5' loads the url as given; any other mode loads
            // nothing.
            if (TextUtils.isEmpty(hybridParam.loadMode)) {
                // 若loadMode为空, 默认为混合模式
                if (WebUtils.isNetworkUrl(hybridParam.url)) {
                    browserWrapper.loadUrl(hybridParam.url);
                } else {
                    // A non-network url is treated as a key that HybridResourceManager maps to a
                    // local page path.
                    String localPage = HybridResourceManager.getInstance().getLocalPagePath(hybridParam.url);
                    browserWrapper.loadUrl(localPage);
                    if (LogUtil.DEBUG) {
                        Log.i(TAG, "localPagePath: " + localPage);
                    }
                }
            } else if ("hybrid".equals(hybridParam.loadMode)) {
                // 混合模式
                if (WebUtils.isNetworkUrl(hybridParam.url)) {
                    // In hybrid mode a network url is loaded directly; otherwise the local page is
                    // used only if HybridResourceManager has it, and failing that the fallback URL
                    // is used.
                    browserWrapper.loadUrl(hybridParam.url);
                } else if (HybridResourceManager.getInstance().hasLocalPage(hybridParam.url)) {
                    String localPage = HybridResourceManager.getInstance().getLocalPagePath(hybridParam.url);
                    browserWrapper.loadUrl(localPage);
                    if (LogUtil.DEBUG) {
                        Log.i(TAG, "localPagePath: " + localPage);
                    }
                } else if (!TextUtils.isEmpty(hybridParam.fallbackUrl)) {
                    browserWrapper.loadUrl(hybridParam.fallbackUrl);
                    if (LogUtil.DEBUG) {
                        Log.d(TAG, "FallbackPage: " + hybridParam.fallbackUrl);
                    }
                } else {
                    // Neither a local page nor a fallback exists, so the WebView stays empty.
                    Log.e(TAG, "fallback is empty.");
                }
            } else if ("h5".equals(hybridParam.loadMode)) {
                // h5模式
                browserWrapper.loadUrl(hybridParam.url);
            }
        }
    }

    @Override
    public void onAccountChanged(KKAccountManager.KKAccountAction action) {
        // Skips the event when Utility reports the activity gone.
        if (Utility.isActivityGone(getActivity())) return;

        if (webEvent != null && eventProcessor != null) {
            if (KKAccountManager.KKAccountAction.NA.equals(action)) { // 如果是登录后的请求更新。
                // Only the NA action is handled; cookies are reset before the login callback is
                // sent to the page.
                WebCookieHelper.getInstance().resetCookies(getActivity());
                webEvent.sendLoginResultCallBack();
            }
        }
    }

    @Override
    public void onResume() {
        // The ActivityInfo calls in onResume, onPause and onStop report this fragment's lifecycle
        // by class name.
        ActivityInfo.resumeActivity(getClass().getName(), getClass().getSimpleName());
        super.onResume();
        if (webEvent != null) {
            webEvent.onResume();
        }
    }

    @Override
    public void onPause() {
        ActivityInfo.pauseActivity(getClass().getName());
        super.onPause();
        if (webEvent != null) {
            webEvent.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        // Teardown order is unregister, clear cookies, stop and destroy the WebView, release the
        // helpers, then unbind; unbinding resets the bound fields, so the WebView is destroyed
        // while mWebView still refers to it.
        KKAccountManager.getInstance().removeAccountChangeListener(this);
        WebCookieHelper.getInstance().clearCookies(getActivity());
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.destroy();
        }

        if (webEvent != null) {
            webEvent.onDestroy();
        }

        if (eventProcessor != null) {
            eventProcessor.release();
        }

        if (unbinder != null) {
            unbinder.unbind();
        }

        super.onDestroyView();
    }

    /**
     * Page parameters handed to setHybridParam; as a Parcelable they can travel in an Intent or
     * Bundle.
     */
    public static class HybridParam implements Parcelable {
        public static final Creator<HybridParam> CREATOR = new Creator<HybridParam>() {
            @Override
            public HybridParam createFromParcel(Parcel source) {
                return new HybridParam(source);
            }

            @Override
            public HybridParam[] newArray(int size) {
                return new HybridParam[size];
            }
        };

        public String title;
        public String url;
        public String loadMode;
        public String fallbackUrl;

        public boolean showProgress;

        public HybridParam() {

        }
        /**
         * Fields are read in exactly the order writeToParcel writes them, so adding a field means
         * changing both in step.
         */
        protected HybridParam(Parcel in) {
            title = in.readString();
            url = in.readString();
            loadMode = in.readString();
            fallbackUrl = in.readString();
            // showProgress travels as one byte, 1 for true and 0 for false.
            showProgress = in.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(url);
            dest.writeString(loadMode);
            dest.writeString(fallbackUrl);
            dest.writeByte((byte) (showProgress ? 1 : 0));
        }
    }

    /**
     * Does nothing once the views are unbound.
     */
    public void setActionBarVisible(boolean visible) {
        if (mActionBar != null) {
            mActionBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Chooses the WebView layer type from the IS_HARDWARE_ENABLE config value; only '0' forces
     * software rendering, and an empty value counts as '1'. Example: '' becomes '1' and gives
     * LAYER_TYPE_NONE, '0' gives LAYER_TYPE_SOFTWARE, and any other string also gives
     * LAYER_TYPE_NONE.
     */
    final void updateHardwareAcceleration() {

        String hardStatue = KKConfigManager.getInstance().getConfig(KKConfigManager.ConfigType.IS_HARDWARE_ENABLE);
        LogUtil.log("executeHardWare " + "uemng conif " + hardStatue);
        if (TextUtils.isEmpty(hardStatue)) {
            hardStatue = "1"; // 默认处理
        }
        if ("0".equals(hardStatue)) {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            LogUtil.log("executeHardWare " + "关闭硬件加速");
        } else {
            mWebView.setLayerType(View.LAYER_TYPE_NONE, null);
            LogUtil.log("executeHardWare " + "开启硬件加速 ");
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        ActivityInfo.stopActivity();
    }


}
