/*
 * Hosts a TopicHistoryFragment under an action bar that has a view-history title and a right-hand
 * clear label. A tap on the clear stub is forwarded to the fragment's onClearAllClick. When the
 * activity receives a new intent, the fragment it already holds is told to stop editing and reload
 * its history; no new fragment is made. setLoadingVisible lets other code toggle the action bar's
 * loading indicator.
 */
package com.cyvetec.comic.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvetec.comic.R;
import com.cyvetec.comic.ui.base.GestureBaseActivity;
import com.cyvetec.comic.ui.fragment.TopicHistoryFragment;
import com.cyvetec.comic.ui.view.ActionBar;

public class TopicHistoryActivity extends GestureBaseActivity {

    @BindView(R.id.title_actionbar)
    ActionBar mActionBar;
    TopicHistoryFragment fragment;

    /**
     * Starts the screen from an activity context with no extra intent flags.
     */
    public static void start(Activity activity){
        Intent intent = new Intent(activity,TopicHistoryActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        ButterKnife.bind(this);
        setupViews();
    }

    private void setupViews(){
        mActionBar.setTitle(R.string.view_history);
        mActionBar.setRightText(R.string.clear);
        // Each onCreate builds a new fragment, and replace swaps it in as the only fragment in
        // content_main.
        fragment = new TopicHistoryFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragment).commit();
        mActionBar.setOnStubViewClickListener(new ActionBar.OnStubClickListener() {
            @Override
            public void onStubClick(int viewId) {
                // 2 is the right-hand "clear" stub
                if (viewId == 2) {
                    if(fragment != null){
                        fragment.onClearAllClick();
                    }
                }
            }
        });
    }

    public void setLoadingVisible(boolean b){
        mActionBar.setLoadingVisible(b);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Editing stops before the reload, so the refreshed list is not shown in the middle of an
        // edit.
        if(fragment != null){
            fragment.stopEditing();
            fragment.loadHistory();
        }
    }
}
