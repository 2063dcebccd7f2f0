/*
 * Copies the signed-in account from the legacy shared-preferences file into AccountSharePrefUtil
 * and passes its uid to CookieMgr; OTACompat calls it when upgrading from below 40000.
 */
package com.cyvetec.comic.compat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cyvetec.comic.account.manager.CookieMgr;
import com.cyvetec.comic.rest.model.SignUserInfo;
import com.cyvetec.comic.storage.AccountSharePrefUtil;

public class PreferencesStorageCompat {

    public static void migrateLegacyPreferences(Context context) {
        if (context == null) {
            return;
        }
        // Mode 0 is Context.MODE_PRIVATE, and missing keys fall back to the defaults given, so an
        // install that never logged in still saves a user with empty strings and zero counts.
        SharedPreferences sp = context.getSharedPreferences("com_cyvetec_comic_android", 0);
        SignUserInfo oldUser = new SignUserInfo(sp.getString("weibo_user_avatar_url", ""),
                sp.getString("weibo_uid", ""),
                sp.getString("weibo_user_nickname", ""),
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
        String jCookie = sp.getString("cookie", "");
        AccountSharePrefUtil.saveUserInfo(context, oldUser);
        // An empty legacy cookie is not passed on, so this method leaves whatever cookie is
        // already stored untouched.
        if (!TextUtils.isEmpty(jCookie)) {
            AccountSharePrefUtil.saveCookie(context, jCookie);
        }
        CookieMgr.getInstance().updateUid(context, oldUser.getId());
    }
}
