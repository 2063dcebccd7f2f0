/*
 * Shows the data category switch layout only while preferences say the guide is still due. It
 * records the guide as shown before making the layout visible, so later calls skip it even if this
 * one is interrupted.
 */
package com.cyvetec.comic.business.guide;

import android.content.Context;
import android.view.View;

import com.cyvetec.comic.storage.PreferencesStorageUtil;

/**
 * DataCategory切换按钮 Guide 逻辑管理器。
 */
public class DataCategorySwitchGuideManager {
    public static void showSwitchGuide(View switchlayout, Context context) {
        if (switchlayout != null && context != null && PreferencesStorageUtil.shouldShowDataCategorySwitchGuide(context)) {
            markGuideShown(context);
            // An empty listener makes the layout clickable, so taps on it are consumed instead of
            // reaching views underneath.
            switchlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            switchlayout.setVisibility(View.VISIBLE);
        }
    }

    private static void markGuideShown(Context context) {
        PreferencesStorageUtil.markDataCategorySwitchGuideShown(context);
    }

}
