/*
 * Gates the login screen and the device-limit dialog behind one shared static flag, so opening
 * either one also blocks the other.
 */
package com.cyvetec.comic.compat;

import android.content.Context;

import com.cyvetec.comic.account.LoginActivity;
import com.cyvetec.comic.ui.DevicesNumLimitDialogActivity;
import com.cyvetec.comic.util.LogUtil;

/**
 * 用一个全局标记保证 LoginActivity / DevicesNumLimitDialogActivity 只弹出一次，直到标记被重置
 */
public class ReLoginCompat {

    /**
     * The flag is not persisted, so a new process starts with it false again.
     */
    private static boolean reLoginDialogShown = false;

    public static void startLoginActivity(Context mContext) {
        if (reLoginDialogShown) {
            LogUtil.d("disable start LoginActivity because of 402 have shown");
        } else {
            reLoginDialogShown = true;
            LoginActivity.start(mContext);
        }
    }

    public static void startDevicesNumLimitDialog(Context mContext) {
        if (reLoginDialogShown) {
            LogUtil.d("disable start DevicesNumLimitDialogActivity because of 401 have shown");
        } else {
            reLoginDialogShown = true;
            DevicesNumLimitDialogActivity.start(mContext);
        }
    }

    /**
     * Until this is called, both start methods only log and return.
     */
    public static void resetReLoginFlag() {
        reLoginDialogShown = false;
    }
}
