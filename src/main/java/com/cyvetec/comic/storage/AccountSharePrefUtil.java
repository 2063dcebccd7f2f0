/*
 * Keeps the signed-in account's data in the private SharedPreferences file
 * "com_cyvetec_comic_account" and reads it back. saveUserInfo writes the whole user record,
 * saveProfile overwrites only the fields it receives, and the single-key setters change one entry.
 * getUserInfo and getWallet rebuild objects from those same keys, using defaults for absent
 * entries. The "uid" key is shared: saveUserInfo and saveUid write it, and getWallet depends on
 * it. Writes go through apply(), except clearAll, which tries commit() first.
 */
package com.cyvetec.comic.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cyvetec.comic.rest.model.API.EditProfileResponse;
import com.cyvetec.comic.rest.model.SignUserInfo;
import com.cyvetec.comic.rest.model.Wallet;

public class AccountSharePrefUtil {
    /**
     * Every method opens the file by this one name, so they all share a single key space.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("com_cyvetec_comic_account", Context.MODE_PRIVATE);
    }

    /**
     * All thirteen fields are written in one editor, so they are stored together; a null string
     * from a getter removes that key, and getUserInfo then reads "".
     */
    public static void saveUserInfo(Context context, SignUserInfo userInfo) {
        if (context == null || userInfo == null) {
            return;
        }
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("user_avatar_url", userInfo.getAvatar_url());
        editor.putString("user_nickname", userInfo.getNickname());
        editor.putInt("gender", userInfo.getGender());
        editor.putString("birthday", userInfo.getBirthday());
        // The uid is kept as a string under the same key that saveUid writes and getWallet parses.
        editor.putString("uid", userInfo.getId());
        editor.putString("account_grade", userInfo.getGrade());
        editor.putInt("account_alter_nickname", userInfo.getAlterNickname());
        editor.putString("raw_nickname", userInfo.getRawNickName());
        editor.putString("msg_nickname", userInfo.getMsgNickName());
        editor.putInt("pub_feed", userInfo.getPubFeed());
        editor.putInt("follower_cnt", userInfo.getFollowers());
        editor.putString("youzan_user_id", userInfo.getYouzanUserId());
        editor.putString("reg_type", userInfo.getReg_type());

        // apply() queues the disk write, but later reads through this preferences file see the new
        // values at once.
        editor.apply();
    }

    /**
     * This is a partial update: a null string field leaves the earlier stored value in place.
     */
    public static void saveProfile(Context context, EditProfileResponse data) {
        if (context == null || data == null) {
            return;
        }
        SharedPreferences.Editor editor = getPrefs(context).edit();
        if (data.getAvatar_url() != null) {
            editor.putString("user_avatar_url", data.getAvatar_url());
        }
        if (data.getNickname() != null) {
            editor.putString("user_nickname", data.getNickname());
        }
        // Gender is an int, so it is always overwritten, even when the response carries 0.
        editor.putInt("gender", data.getGender());
        if (data.getBirthday() != null) {
            editor.putString("birthday", data.getBirthday());
        }
        editor.apply();
    }

    /**
     * Only the balances, status and creation time are stored; getWallet takes the uid from the
     * account's "uid" key.
     */
    public static void saveWallet(Context context, Wallet wallet_response) {
        if (context == null || wallet_response == null) {
            return;
        }
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putLong("ios_balance", wallet_response.getIos_balance());
        editor.putLong("nios_balance", wallet_response.getNios_balance());
        editor.putInt("wallet_status", wallet_response.getStatus());
        editor.putLong("wallet_create_at", wallet_response.getCreate_at());

        editor.apply();
    }

    /**
     * Requires a non-null context, because getPrefs uses it directly.
     */
    public static void saveUid(Context context, long uid) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        // The uid is stored as a decimal string to match saveUserInfo's format; for example, 42
        // becomes "42".
        editor.putString("uid", String.valueOf(uid));
        editor.apply();
    }

    public static void saveCookie(Context context, String cookie) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("cookie", cookie);
        editor.apply();
    }

    /**
     * Once the key is removed, getCookie returns "" rather than null.
     */
    public static void clearCookie(Context context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.remove("cookie");
        editor.apply();
    }

    /**
     * Returns null only when the context is null; a missing cookie gives "", so callers must treat
     * "" as absent.
     */
    public static String getCookie(Context context) {
        if (context == null) {
            return null;
        }
        return getPrefs(context).getString("cookie", "");
    }

    /**
     * Absent keys fall back to "" or 0, except the grade, which falls back to "0"; after clearAll
     * this returns an object that holds only defaults, not null.
     */
    public static SignUserInfo getUserInfo(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences sp = getPrefs(context);
        return new SignUserInfo(sp.getString("user_avatar_url", ""),
                sp.getString("uid", ""),
                sp.getString("user_nickname", ""),
                sp.getInt("gender", 0),
                sp.getString("birthday", ""),
                sp.getString("account_grade", "0"),
                sp.getInt("account_alter_nickname", 0),
                sp.getString("raw_nickname", ""),
                sp.getString("msg_nickname", ""),
                sp.getInt("pub_feed", 0),
                sp.getInt("follower_cnt", 0),
                sp.getString("youzan_user_id", ""),
                sp.getString("reg_type", ""));
    }

    /**
     * Returns null when no uid is stored; a balance of -1 means it was never saved, which keeps it
     * distinct from a real zero.
     */
    public static Wallet getWallet(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences sp = getPrefs(context);
        String uid = sp.getString("uid", "");
        if (!TextUtils.isEmpty(uid)) {
            // The stored uid must be a numeric string, or Long.valueOf throws
            // NumberFormatException.
            return new Wallet(Long.valueOf(uid),
                    sp.getLong("ios_balance", -1L),
                    sp.getLong("nios_balance", -1L),
                    sp.getInt("wallet_status", 0),
                    sp.getLong("wallet_create_at", 0L));
        } else {
            return null;
        }
    }

    /**
     * Removes every key in the file, including the cookie and the uid.
     */
    public static void clearAll(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.clear();
        // commit() writes synchronously and returns false on failure; in that case the clear is
        // queued again with apply().
        if (!editor.commit()) {
            editor.clear();
            editor.apply();
        }
    }

    /**
     * The nickname fields are reset to 0 and "" rather than removed, so they read the same as
     * getUserInfo's defaults.
     */
    public static void clearNickname(Context context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();

        editor.putInt("account_alter_nickname", 0);// 修改昵称状态
        editor.putString("raw_nickname", "");// 原始昵称
        editor.putString("msg_nickname", "");// 消息中的昵称

        editor.apply();
    }
}
