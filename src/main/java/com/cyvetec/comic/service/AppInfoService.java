package com.cyvetec.comic.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
import com.cyvetec.comic.rest.model.InstalledAppinfo;
import com.cyvetec.comic.util.GsonUtil;
import com.cyvetec.comic.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Started by AlarmManager once a day (MainActivity): reports the apps the user installed (not the
 * system ones) with the device's identity.
 */
public class AppInfoService extends IntentService {

    public AppInfoService() {
        super("AppInfoService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PackageManager pm = getPackageManager();
        List<InstalledAppinfo> apps = new ArrayList<InstalledAppinfo>();
        for (PackageInfo pi : pm.getInstalledPackages(0)) {
            if (pi.applicationInfo == null || (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            InstalledAppinfo app = new InstalledAppinfo();
            app.setPackageName(pi.packageName);
            app.setAppName(String.valueOf(pi.applicationInfo.loadLabel(pm)));
            app.setLastUpdateTime(pi.lastUpdateTime);
            app.setVersionCode(pi.versionCode);
            app.setVersionName(pi.versionName);
            if (LogUtil.DEBUG) {
                app.log();
            }
            apps.add(app);
        }
        Client.ensureIdentity();
        APIRestClient.getInstance().uploadAppinfo(GsonUtil.toJson(apps), Client.androidId, Client.deviceId,
                Client.systemInfo, Client.versionName, new Callback<EmptyDataResponse>() {
                    @Override
                    public void onResponse(Call<EmptyDataResponse> call, Response<EmptyDataResponse> response) {
                    }

                    @Override
                    public void onFailure(Call<EmptyDataResponse> call, Throwable t) {
                    }
                });
    }
}
