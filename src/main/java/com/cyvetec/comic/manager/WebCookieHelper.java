/*
 * Copies the name/value cookies held by CookieMgr into the WebView CookieManager, writing each one
 * for every host in a fixed list. The single shared instance is built lazily, and on old API
 * levels it also sets up and flushes CookieSyncManager. resetCookies clears every WebView cookie
 * first and then writes the current set again.
 */
package com.cyvetec.comic.manager;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.account.manager.CookieMgr;
import com.cyvetec.comic.util.LogUtil;

import java.util.List;

/**
 * 将CookieMgr中的cookie同步到WebView
 */
public class WebCookieHelper {
    private static final String TAG = "App" + WebCookieHelper.class.getSimpleName();
    private Context context = KKMHApp.getInstance();
    private static volatile WebCookieHelper instance;
    /**
     * Index i of domains pairs with index i of dotDomains, so both arrays must keep the same
     * length and order.
     */
    private static final String [] domains=new String[]{"alpha.example","bravo.example",
            "charlie.example","delta.example","echo.example"};
    private static final String [] dotDomains=new String[]{".alpha.example",".bravo.example",
            ".charlie.example",".delta.example", ".echo.example"};

    private WebCookieHelper(){
        CookieSyncManager.createInstance(context);
    }

    /**
     * Double-checked locking; the volatile instance field ensures other threads see a fully built
     * object.
     */
    public static WebCookieHelper getInstance() {

        if (instance == null) {
            synchronized (WebCookieHelper.class) {
                if (instance == null) {
                    instance = new WebCookieHelper();
                }
            }
        }
        return instance;
    }

    /**
     * sync the cookies to WebView
     */
    public void syncCookies(Context activity) {
        final List<CookieMgr.CookieNameValue> cookies = CookieMgr.getInstance().getCookieNameValues();
        if (cookies != null) {
            for (CookieMgr.CookieNameValue cookie : cookies) {
                setCookie(activity, cookie.name, cookie.value);
            }
        }
    }

    /**
     * Removes every WebView cookie, not only those for the listed hosts.
     */
    public void clearCookies(Context activity) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
            CookieSyncManager.createInstance(activity);

        CookieManager cookieManager = CookieManager.getInstance();
        if (cookieManager != null) {
            cookieManager.removeAllCookie();
        }
    }

    /**
     * reset and sync the cookies to WebView
     */
    public void resetCookies(Context activity) {
        // Clearing first means cookies no longer in CookieMgr do not remain in the WebView.
        clearCookies(activity);
        syncCookies(activity);
    }

    private void setCookie(Context activity, String name, String value) {

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
            CookieSyncManager.createInstance(activity);

        CookieManager cookieManager = CookieManager.getInstance();
        if (cookieManager != null) {
            cookieManager.setAcceptCookie(true);

            for(int i=0;i<domains.length;i++){
                // Example: name "token", value "abc" gives "token=abc; Domain=<dot host>; Path=/",
                // written once for each of the five hosts.
                String cookie = name + "=" + value+"; Domain="+dotDomains[i]+"; Path=/";
                cookieManager.setCookie(domains[i], cookie);
                if (LogUtil.isDebug) {
                    Log.d(TAG, "set Cookie: " + domains[i] + ":" + name);
                }
            }
            // Explicit syncing is done only on the old API levels where CookieSyncManager was set
            // up above.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
                CookieSyncManager.getInstance().sync();
        }
    }
}
