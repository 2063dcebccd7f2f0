package com.cyvetec.comic.account.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

/***
 * 三方登录授权认证管理器
 */
public class ThirdPlatOauthManager {

    private static final String TAG = "KKMH " + ThirdPlatOauthManager.class.getSimpleName();

    private static ThirdPlatOauthManager instance = null;

    private IWXAPI wxApi;

    /**
     * Returns one shared instance. The method itself is synchronized.
     */
    public static synchronized ThirdPlatOauthManager getInstance() {
        if (instance == null) {
            synchronized (ThirdPlatOauthManager.class) {
                instance = new ThirdPlatOauthManager();
            }
        }
        return instance;
    }

    private ThirdPlatOauthManager() {
    }

    /**
     * Holds one listener at a time, and setting a new one replaces the old. Callbacks read this
     * field when they fire, so clearing it drops pending results.
     */
    UIUpdateListener uiUpdateListener;

    public void setUIUpdateListener(UIUpdateListener uiUpdateListener) {
        this.uiUpdateListener = uiUpdateListener;
    }

    public void clearUIUpdateListener() {
        this.uiUpdateListener = null;
    }

    public void initShareSdk(Context context) {
        ShareSDK.initSDK(context);
    }

    public void stopShareSdk(Context context) {
        ShareSDK.stopSDK(context);
    }

    /***
     * 进行三方授权认证
     */
    public void authorize(Context context, int index) {
        // A non-Activity context is silently ignored.
        if (context instanceof Activity) {
            doAuthorize(context, index);
        }
    }

    /***
     * 三方登录的实现
     *
     * @param context
     * @param authorIndex
     */
    private void doAuthorize(Context context, int authorIndex) {
        // Index 0 is Weibo, 1 is QQ and 2 is WeChat. Any other index does nothing.
        String platName = getPlatformName(authorIndex);

        if (TextUtils.isEmpty(platName)) {
            return;
        }

        // The WeChat install check runs only when a listener is set. Without a listener,
        // authorization goes ahead anyway.
        if (authorIndex == 2 && !isWeChatInstalled(context) && uiUpdateListener != null) {
            uiUpdateListener.onAuthError(authorIndex, 1001);  //1001 微信未安装时的错误码
            return;
        }

        if (uiUpdateListener != null) {
            uiUpdateListener.onAuthStart(authorIndex);
        }
        // Must be set before getPlatform so the authorization page starts without earlier cookies.
        ShareSDK.removeCookieOnAuthorize(true);

        final Platform platf = ShareSDK.getPlatform(context,
                platName);

        // 清理状态位
        platf.removeAccount(true);

        // 目前等于设为null
        platf.setPlatformActionListener(null);

        // 设置授权事件回调
        platf.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int action,
                                Throwable throwable) {
                throwable.printStackTrace();
                if (uiUpdateListener != null) {
                    // The platform action code is passed as errorCode.
                    uiUpdateListener.onAuthError(getPlatformIndex(platform.getName()), action);
                }
            }

            // 获取用户资料回调
            @Override
            public void onComplete(Platform platform, int action,
                                   HashMap<String, Object> result) {
                if (uiUpdateListener != null) {
                    uiUpdateListener.onAuthComplete(platform);
                }
            }

            // 取消用户资料回调
            @Override
            public void onCancel(Platform platform, int action) {
                if (uiUpdateListener != null) {
                    uiUpdateListener.onAuthCancel(getPlatformIndex(platform.getName()));
                }
            }
        });

        // true不使用SSO授权，false使用SSO授权
        platf.SSOSetting(false);

        // 获取用户资料
        platf.showUser(null);

    }

    /**
     * Returns null for an unknown index, which doAuthorize treats as nothing to do.
     */
    public String getPlatformName(int authorIndex) {
        String plafName = null;
        switch (authorIndex) {
            case 0: {
                plafName = SinaWeibo.NAME;
                break;
            }

            case 1: {
                plafName = QQ.NAME;
                break;
            }

            case 2: {
                plafName = Wechat.NAME;
                break;
            }

            default:
                break;
        }
        return plafName;
    }

    public String getAppId(String plafName) {
        String appId = null;
        if ("SinaWeibo".equals(plafName)) {
            appId = "YOUR_WEIBO_APP_ID";
        } else if ("Wechat".equals(plafName)) {
            appId = "YOUR_WECHAT_APP_ID";
        } else if ("QQ".equals(plafName)) {
            appId = "YOUR_QQ_APP_ID";
        }
        return appId;
    }

    /**
     * Unknown names map to 0, the same as Weibo.
     */
    private int getPlatformIndex(String plafName) {
        int authorIndex = 0;
        if ("SinaWeibo".equals(plafName)) {
            authorIndex = 0;
        } else if ("QQ".equals(plafName)) {
            authorIndex = 1;
        } else if ("Wechat".equals(plafName)) {
            authorIndex = 2;
        }
        return authorIndex;
    }

    /**
     * The WeChat API is created once with the application context of the first context given
     * and reused after that.
     */
    private boolean isWeChatInstalled(Context context) {
        if (wxApi == null)
            wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), getAppId("Wechat"), false);
        return wxApi.isWXAppInstalled();
    }

    public interface UIUpdateListener {
        void onAuthStart(int authorIndex);

        void onAuthError(int authorIndex, int errorCode);

        void onAuthComplete(Platform platf);

        void onAuthCancel(int authorIndex);
    }

}
