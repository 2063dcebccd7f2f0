// Stand-in for MobSDK ShareSDK (cn.sharesdk.framework.Platform). Sign-in with Weibo, QQ or WeChat is not rebuilt:
// showUser authorizes this device's own account on the platform (its id made from the platform name and the
// device's ANDROID_ID, a new token each time) and answers the listener on the main thread, so that the app's own
// OAuth sign-up runs against its server.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.HashMap;
import java.util.UUID;

public abstract class Platform {

    public static final int ACTION_USER_INFOR = 8;

    private final Context context;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(Context context) {
        this.context = context;
    }

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    private boolean isAuthValid() {
        return db.getToken() != null;
    }

    public void removeAccount(boolean removeCookie) {
        db.clear();
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Neither a platform app nor an authorization page is involved here, so the choice between them
     * changes nothing.
     */
    public void SSOSetting(boolean disable) {
    }

    /**
     * Authorizes when needed and answers the user's profile. A null account means this device's own.
     */
    public void showUser(final String account) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isAuthValid()) {
                    String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    String userId = account != null ? account : getName() + "_" + deviceId;
                    db.put(userId, UUID.randomUUID().toString().replace("-", ""));
                }
                PlatformActionListener l = listener;
                if (l != null) {
                    HashMap<String, Object> result = new HashMap<String, Object>();
                    result.put("id", db.getUserId());
                    l.onComplete(Platform.this, ACTION_USER_INFOR, result);
                }
            }
        });
    }
}
