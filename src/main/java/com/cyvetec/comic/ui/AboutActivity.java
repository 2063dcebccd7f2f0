/*
 * Fills the about screen's version line from the package manager's version name and code for this
 * package; when LogUtil.DEBUG is set, the channel from Client is added inside the parentheses
 * after a space.
 */
package com.cyvetec.comic.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvetec.comic.R;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.ui.base.GestureBaseActivity;
import com.cyvetec.comic.util.LogUtil;

public class AboutActivity extends GestureBaseActivity {

    @BindView(R.id.about_version)
    TextView versionTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);
        ButterKnife.bind(this);

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Outside debug the suffix is empty, so name 1.2 and code 12 give "v1.2(12)" after the
            // prefix.
            String channelName = LogUtil.DEBUG ? " " + Client.getChannel(this) : "";
            versionTV.setText("示例阅读器 v" + packageInfo.versionName + "(" + packageInfo.versionCode + channelName + ")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

}
