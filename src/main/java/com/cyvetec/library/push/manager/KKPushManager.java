package com.cyvetec.library.push.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The push client: keeps this device's register id and the account it is registered for, and
 * hands the register id to the app through the "com.cyvetec.push.REGISTER_ID" broadcast.
 */
public class KKPushManager {

    private static final String PREFS_NAME = "kkpush";
    private static final String KEY_REGISTER_ID = "register_id";
    private static final String KEY_ACCOUNT_ID = "account_id";

    private static KKPushManager sInstance;

    /** the permission that a receiver of the push broadcasts must hold */
    private String mPermission;

    private KKPushManager() {
    }

    public static synchronized KKPushManager getInstance() {
        if (sInstance == null) {
            sInstance = new KKPushManager();
        }
        return sInstance;
    }

    public void init(Context context, String permission) {
        mPermission = permission;
    }

    /**
     * The register id is made once per install and kept; each call records the account and sends
     * the id to the app again.
     */
    public void register(Context context, String accountId, String loginType) {
        SharedPreferences sp = getPreferences(context);
        String registerId = sp.getString(KEY_REGISTER_ID, null);
        if (TextUtils.isEmpty(registerId)) {
            registerId = UUID.randomUUID().toString().replace("-", "");
        }
        sp.edit().putString(KEY_REGISTER_ID, registerId).putString(KEY_ACCOUNT_ID, accountId).apply();

        Intent intent = new Intent("com.cyvetec.push.REGISTER_ID");
        intent.setPackage(context.getPackageName());
        intent.putExtra("key_register_id", registerId);
        context.sendBroadcast(intent, mPermission);
    }

    public String getRegisterId(Context context) {
        return getPreferences(context).getString(KEY_REGISTER_ID, "");
    }

    public String getAccountId(Context context) {
        return getPreferences(context).getString(KEY_ACCOUNT_ID, "");
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
