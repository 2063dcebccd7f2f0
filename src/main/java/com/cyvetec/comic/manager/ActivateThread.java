/*
 * Reports app activation to the server from a background thread. It derives an install state,
 * makes sure Client's device identity fields are filled, then posts them. Only a response that
 * RetrofitErrorUtil does not flag as an error clears the "key_need_activate" preference, so
 * Client.activateIfNeeded keeps starting this thread until one report gets such a response.
 */
package com.cyvetec.comic.manager;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.distribution.LocalAppManager;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
import com.cyvetec.comic.storage.DefaultSharePrefUtil;
import com.cyvetec.comic.util.RetrofitErrorUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class ActivateThread extends Thread{
    final Context context;

    ActivateThread(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        PackageInfo pi = LocalAppManager.getInstance().getPackageInfo(context, context.getPackageName());
        // State 0 is sent when package info cannot be read. State 1 means the app was never
        // updated since install, because the install and update times are equal. State 2 means it
        // was updated.
        int state = 0;
        if (pi != null) {
            state = (pi.firstInstallTime == pi.lastUpdateTime) ? 1 : 2;
        }
        // Must run before the post, since it fills deviceId and hashedDeviceId.
        Client.ensureIdentity();
        Callback<EmptyDataResponse> callback = new Callback<EmptyDataResponse>() {

            @Override
            public void onFailure(Call<EmptyDataResponse> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<EmptyDataResponse> call, Response<EmptyDataResponse> response) {
                if (null != response && !RetrofitErrorUtil.handleError(KKMHApp.getInstance(), response, true)) {
                    DefaultSharePrefUtil.putBoolean("key_need_activate", false);
                }
            }
        };
        APIRestClient.getInstance().postActivate(Client.hashedDeviceId, Client.osName, state, Client.platform,
                Client.osVersion, Client.deviceModel, Client.versionName, callback);

    }
}
