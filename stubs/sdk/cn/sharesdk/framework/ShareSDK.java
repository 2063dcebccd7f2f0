// Stand-in for MobSDK ShareSDK (cn.sharesdk.framework.ShareSDK), which no registry serves. Third-party sign-in is not
// rebuilt: this keeps one Platform per name so that the app's own OAuth sign-up can run.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

public class ShareSDK {

    private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

    public static synchronized void initSDK(Context context) {
        if (platforms.isEmpty()) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            platforms.put(SinaWeibo.NAME, new SinaWeibo(app));
            platforms.put(QQ.NAME, new QQ(app));
            platforms.put(Wechat.NAME, new Wechat(app));
        }
    }

    public static synchronized void stopSDK(Context context) {
        platforms.clear();
    }

    /**
     * No authorization page is shown here, so there are no page cookies to remove.
     */
    public static void removeCookieOnAuthorize(boolean remove) {
    }

    /**
     * Returns null for a name that no platform has, as the SDK does.
     */
    public static synchronized Platform getPlatform(Context context, String name) {
        initSDK(context);
        return platforms.get(name);
    }
}
