package com.cyvetec.comic.ui.base;

import android.support.v4.app.FragmentActivity;

import com.umeng.analytics.MobclickAgent;

/**
 * Base of every screen: reports the screen's session to the analytics agent and its start and stop
 * to ActivityRecordMgr, which tells foreground from background.
 */
public class StatBaseActivtiy extends FragmentActivity {

    @Override
    protected void onStart() {
        super.onStart();
        ActivityRecordMgr.getInstance().onActivityStarted(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityRecordMgr.getInstance().onActivityStopped(this);
    }
}
