package com.cyvetec.comic.account.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.account.LoginActivity;
import com.cyvetec.comic.db.model.ComicModel;
import com.cyvetec.comic.db.model.NotiMessageModel;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.push.KKPushUtil;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.API.EditProfileResponse;
import com.cyvetec.comic.rest.model.SignUserInfo;
import com.cyvetec.comic.rest.model.User;
import com.cyvetec.comic.storage.AccountSharePrefUtil;
import com.cyvetec.comic.storage.PreferencesStorageUtil;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.youzan.sdk.YouzanSDK;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 账号管理统一类
 */
public class KKAccountManager {
    private static final String TAG = KKAccountManager.class.getSimpleName();
    private static volatile KKAccountManager instance = null;
    private final List<KKAccountChangeListener> listeners = new ArrayList<>();

    public enum KKAccountAction {
        ADD, UPDATE, REMOVE, NA
    }

    public interface KKAccountChangeListener {
        void onAccountChanged(KKAccountAction actionFlag);
    }

    private KKAccountManager() {
    }

    /**
     * Lazily creates the single shared instance.
     */
    public static KKAccountManager getInstance() {
        if (instance == null) {
            synchronized (KKAccountManager.class) {
                if (instance == null) {
                    instance = new KKAccountManager();
                }
            }
        }
        return instance;
    }

    /**
     * Logged in means the stored user info exists and has a non-empty id.
     */
    public static boolean isLoggedIn(Context context) {
        SignUserInfo info = getInstance().getSignUserInfo(context);
        return info != null && !TextUtils.isEmpty(info.getId());
    }

    /**
     * Returns true when logged in. Otherwise it opens LoginActivity and returns false, which is
     * the opposite sense of redirectToLogin's result.
     */
    public static boolean requireLogin(Context context) {
        boolean result = false;
        if (isLoggedIn(context)) {
            result = true;
        } else {
            Intent intent = new Intent();
            intent.setClass(context, LoginActivity.class);
            context.startActivity(intent);
            result = false;
        }

        return result;
    }

    /**
     * A null context does nothing. Push is disabled only after account data is cleared and
     * listeners are told.
     */
    public static void logout(Context context) {
        if (context != null) {
            getInstance().onLogout(context);
            KKPushUtil.disablePush(context);
        }
    }

    /**
     * 转入登陆窗口
     *
     * @param context
     * @return true=需要登陆，false=不需要登陆
     */
    public static boolean redirectToLogin(Context context) {
        boolean needLogin = false;

        if (!isLoggedIn(context)) {
            needLogin = true;
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        }

        return needLogin;
    }

    /**
     * 调用注销，跳转至登录界面
     *
     * @param context
     */
    public static void logoutAndRedirect(Context context) {

        // Logs out only when logged in, but the login screen opens either way.
        if (context != null) {
            if (isLoggedIn(context)) {
                logout(context);
            }
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        }
    }

    public static boolean isUserVip(User user) {
        boolean isVip = false;
        if (user == null) {
            return isVip;
        }
        // Only grade "1" counts as VIP. A null user is never VIP.
        isVip = "1".equals(user.getGrade());

        return isVip;
    }

    public static boolean isSignUserVip(SignUserInfo info) {
        boolean isVip = false;
        if (info == null) {
            return isVip;
        }
        isVip = "1".equals(info.getGrade());

        return isVip;
    }

    public static String getUserId(Context context) {
        String userId = null;
        if (context == null) {
            return userId;
        }
        SignUserInfo info = getInstance().getSignUserInfo(context);
        if (info != null) {
            userId = info.getId();
        }

        return userId;
    }

    /**
     * 获取当前用户的id，若用户未登录，则返回-1
     */
    public static long getCurrentUserId() {
        // Any parse failure, such as a non-numeric or overflowing id, returns -1, the same as
        // logged out.
        try {
            String id = getUserId(KKMHApp.getInstance());
            if (!TextUtils.isEmpty(id)) {
                return Long.valueOf(id);
            }
        } catch (Exception e) {
        }
        return -1;
    }

    public static String getUserGrade(Context context) {
        String userGrade = null;
        if (context == null) {
            return userGrade;
        }

        SignUserInfo info = getInstance().getSignUserInfo(context);
        if (info != null) {
            userGrade = info.getGrade();
        }

        return userGrade;
    }

    /**
     * When logged out, isCurrentUser(-1) is true.
     */
    public static boolean isCurrentUser(long id) {
        return getCurrentUserId() == id;
    }

    /**
     * 用户是否有权限发布说说
     */
    public static boolean canPublishFeed() {
        SignUserInfo user = KKAccountManager.getInstance().getSignUserInfo(KKMHApp.getInstance());
        return user != null && user.canPubFeed();
    }

    /**
     * Requires non-null info. User info is saved before updateUid so the cookie uid matches it.
     * Listeners get ADD last, after storage is updated.
     */
    public void onLogin(Context context, SignUserInfo info) {
        AccountSharePrefUtil.saveUserInfo(context, info);
        CookieMgr.getInstance().updateUid(context, info.getId());

        KKTrackAgent.getInstance().trackLogin(context, info.getId());
        notifyAccountChanged(KKAccountAction.ADD);
    }

    /**
     * Updates the uid in prefs and cookie without notifying listeners.
     */
    public void saveUserId(Context context, long userId) {
        AccountSharePrefUtil.saveUid(context, userId);
        CookieMgr.getInstance().updateUid(context, String.valueOf(userId));
    }

    /**
     * Also silent: no listener notification.
     */
    public void updateUserInfo(Context context, SignUserInfo info) {
        if (info != null) {
            AccountSharePrefUtil.saveUserInfo(context, info);
            CookieMgr.getInstance().updateUid(context, info.getId());
        }
    }

    public void onProfileUpdated(Context context, EditProfileResponse response) {
        if (response != null) {
            AccountSharePrefUtil.saveProfile(context, response);
            notifyAccountChanged(KKAccountAction.UPDATE);
        }
    }

    public SignUserInfo getSignUserInfo(Context context) {
        return AccountSharePrefUtil.getUserInfo(context);
    }

    /**
     * 清空帐号相应的数据
     */
    private void clearAccountData(Context context) {
        // Clears local models, account prefs, the cookie and the YouZan login together, so no part
        // of the old account remains.
        NotiMessageModel.clear();
        ComicModel.clearNonFree();
        AccountSharePrefUtil.clearAll(context);
        AccountSharePrefUtil.clearCookie(context);
        PreferencesStorageUtil.clearAccountPreferences(context);
        YouzanSDK.userLogout(context);
    }

    /**
     * Listeners get REMOVE only after data is cleared, so they see the logged-out state.
     */
    public void onLogout(Context context) {
        clearAccountData(context);
        notifyAccountChanged(KKAccountAction.REMOVE);
    }

    /**
     * Requires stored user info. Only alterNickname == 1 allows the change.
     */
    public boolean canAlterNickname(Context context) {
        SignUserInfo info = getSignUserInfo(context);
        if (info.getAlterNickname() == 1) {
            return true;
        }
        return false;
    }

    public void resetAccountStorage(Context context) {
        AccountSharePrefUtil.clearNickname(context);
    }

    /************* Change Listener ******************/
    public void addAccountChangeListener(KKAccountChangeListener listener) {
        // Null and already-registered listeners are ignored.
        if (listener != null) {
            synchronized (listeners) {
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        }
    }

    public void removeAccountChangeListener(KKAccountChangeListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                if (listeners.contains(listener)) {
                    listeners.remove(listener);
                }
            }
        }
    }

    /**
     * Listeners run synchronously on the caller's thread while the lock is held. They must not add
     * or remove listeners from inside onAccountChanged, since the list is iterated directly.
     */
    public void notifyAccountChanged(KKAccountAction actionFlag) {
        synchronized (listeners) {
            for (KKAccountChangeListener listener : listeners) {
                listener.onAccountChanged(actionFlag);
            }
        }
    }

    /**
     * Runs only in the main process, for a logged-in user with a positive id.
     */
    public void refreshUserInfo(final Context context) {
        if (!isLoggedIn(context)) {
            return;
        }
        if (!Client.isMainProcess(context)) {
            return;
        }
        long id = getCurrentUserId();
        if (id > 0) {
            APIRestClient.getInstance().getAccountInfo(id, new Callback<SignUserInfo>() {
                @Override
                public void onResponse(Call<SignUserInfo> call, Response<SignUserInfo> response) {
                    if (response != null) {
                        SignUserInfo info = response.body();
                        if (RetrofitErrorUtil.handleError(context, response, true) || info == null) {
                            // Only an expired-session code logs out. Other errors and network
                            // failures leave the stored account as it is.
                            if (response.code() == RetrofitErrorUtil.IERROR_TYPE.ERROR_EXPIRE.code) {
                                logout(context);
                            }
                        } else {
                            updateUserInfo(context, info);
                            // Push flags are on only when the server sends "1".
                            KKPushUtil.restorePushSettings(context, "1".equals(info.getUpdate_remind_flag()), "1".equals(info.getReplyRemindFlag()));
                        }
                    }
                }

                @Override
                public void onFailure(Call<SignUserInfo> call, Throwable t) {
                }
            });
        }

    }

}
