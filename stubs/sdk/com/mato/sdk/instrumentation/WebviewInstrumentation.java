// Stand-in for the mato APM agent (com.mato.sdk.instrumentation.WebviewInstrumentation), which no registry serves.
// Page-load monitoring is not rebuilt: this hands on to the WebView's own loadUrl.
package com.mato.sdk.instrumentation;

import android.webkit.WebView;

import java.util.Map;

public class WebviewInstrumentation {

    public static void loadUrl(WebView webView, String url) {
        webView.loadUrl(url);
    }

    public static void loadUrl(WebView webView, String url, Map<String, String> headers) {
        webView.loadUrl(url, headers);
    }
}
