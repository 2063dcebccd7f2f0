package com.cyvetec.comic;

import android.app.Application;

import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.compat.OTACompat;
import com.cyvetec.comic.db.DatabaseExecutor;
import com.cyvetec.comic.distribution.DistributionManager;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.manager.CrashHandleManager;
import com.cyvetec.comic.push.KKPushUtil;
import com.cyvetec.comic.util.NetWorkUtil;
import com.cyvetec.library.tracker.manager.KKTrackAgent;

/**
 * The application: the process-wide context, and the start-up work that nothing else starts.
 */
public class KKMHApp extends Application {

    private static KKMHApp instance;

    public static KKMHApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Device, package, channel and user agent first: everything below reads them.
        Client.initialize(this);

        CrashHandleManager.getInstance().init();
        CrashHandleManager.getInstance().uploadCrashLogs();

        // Until this runs every async database write is dropped.
        DatabaseExecutor.init(this);

        Client.ensureIdentity();
        KKTrackAgent.getInstance().init(this, NetWorkUtil.isTestEnv, Client.usesSaHttps(),
                Client.hashedDeviceId, KKAccountManager.getUserId(this));

        OTACompat.upgradeIfNeeded(this);
        Client.activateIfNeeded(this);
        DistributionManager.getInstance().init(this);
        KKPushUtil.registerPush(this);
        // the signed-in account's profile and push flags, from the server (it signs out a session that is gone)
        KKAccountManager.getInstance().refreshUserInfo(this);
    }
}
