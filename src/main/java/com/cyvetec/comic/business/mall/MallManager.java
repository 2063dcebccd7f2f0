/*
 * Static helpers for the in-app store. They read remote config to decide whether the store is
 * hidden and what it is called, and they open store pages in WebViewActivity with sharing turned
 * off. They also classify a URL as a shop page by matching its host and path fragments. No state
 * is kept between calls.
 */
package com.cyvetec.comic.business.mall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cyvetec.comic.R;
import com.cyvetec.comic.manager.KKConfigManager;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.ui.WebViewActivity;
import com.cyvetec.comic.util.UIUtil;

/**
 * 快看商城工具管理器
 *
 */
public final class MallManager {
    public static boolean isMallHidden() {
        // True only when the config value is exactly "1"; a missing, empty or other value leaves
        // the store visible.
        return "1".equals(KKConfigManager.getInstance().getConfig(KKConfigManager.ConfigType.IS_MALL_HIDDEN));
    }

    public static String getMallName() {
        String name = KKConfigManager.getInstance().getConfig(KKConfigManager.ConfigType.MALL_NAME);
        // An empty or missing configured name falls back to the bundled store string resource.
        if (TextUtils.isEmpty(name))
            name = UIUtil.getString(R.string.cyvetec_store);
        return name;
    }

    /**
     * 打开 WebViewActivity
     *
     * @param context 上下文
     * @param title   H5 标题
     * @param url     H5 url
     */
    public static void openWebView(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("webview_title", title);
        intent.putExtra("webview_url", url);
        //不需要分享
        intent.putExtra("need_share", false);
        context.startActivity(intent);
    }

    public static void openMallHome(Context context) {
        // The home URL is the shared web base URL plus a fixed path, and the page title is the
        // store string resource.
        String mallUrl = APIRestClient.webUrl + "v1/shop/home";
        openWebView(context, UIUtil.getString(R.string.cyvetec_store), mallUrl);
    }

    /**
     * Returns true only for a non-empty URL whose host contains the fixed shop domain and whose
     * path contains one of the listed fragments; everything else, including a URL with no host or
     * path, returns false.
     */
    public static boolean isKoudaitongUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if (!TextUtils.isEmpty(host) && host.contains("koudaitong.com")) {
                String path = uri.getPath();
                if (!TextUtils.isEmpty(path)) {
                    String[] urlPrefixes = new String[]{
                            "/showcase/homepage",
                            "/goods/",
                            "/showcase/goods",
                            "/seckill/",
                            "/showcase/seckill"
                    };
                    for (String up : urlPrefixes) {
                        // contains is used, not startsWith, so a fragment may appear anywhere in
                        // the path; for example, "/v2/goods/123" matches "/goods/".
                        if (path.contains(up)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
