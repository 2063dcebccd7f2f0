/*
 * Hosts a feed editor and two pickers, one for a related topic and one for a related game, in one
 * container. It switches between them with hide and show rather than replace, so each fragment
 * keeps its state. Fragments are created on first use under the tags "feed", "topic" and "game",
 * and after recreation they are found again by tag. Picker selections come back through
 * onTopicSelected and onGameSelected and go to the editor. The back key returns from a picker to
 * the editor, and activity results are forwarded to the editor.
 */
package com.cyvetec.comic.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.cyvetec.comic.R;
import com.cyvetec.comic.ui.base.GestureBaseActivity;
import com.cyvetec.comic.ui.fragment.FeedAddFragment;
import com.cyvetec.comic.ui.fragment.RelatedGameFragment;
import com.cyvetec.comic.ui.fragment.RelatedTopicFragment;

public class EditFeedActivity extends GestureBaseActivity {

    private FeedAddFragment feedFragment;
    private RelatedTopicFragment topicFragment;
    private RelatedGameFragment gameFragment;


    public static void start(Activity activity){
        Intent intent = new Intent(activity, EditFeedActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_single_fragment);
        // On recreation the fragment manager has already re-added the fragments, so finding them
        // by tag re-fills the fields instead of adding duplicates.
        if (savedInstanceState != null) {
            FragmentManager fm = getSupportFragmentManager();
            feedFragment = (FeedAddFragment) fm.findFragmentByTag("feed");
            topicFragment = (RelatedTopicFragment) fm.findFragmentByTag("topic");
            gameFragment = (RelatedGameFragment) fm.findFragmentByTag("game");
        }
        // Creates or restores feedFragment here, so onTopicSelected and onGameSelected can assume
        // it is non-null.
        if (feedFragment == null) {
            showFeedFragment();
        }
    }

    @Override
    public void onBackPressed() {
        // The topic picker first gets a chance to consume back itself. The game picker always
        // returns straight to the editor.
        if (topicFragment != null && topicFragment.isVisible()){
            if (!topicFragment.handleBackPressed()){
                //话题页未处理返回键时，切回编辑页
                showFeedFragment();
            }
        } else if (gameFragment != null && gameFragment.isVisible()){
            showFeedFragment();
        } else if (feedFragment != null && feedFragment.isVisible()) {
            // While the editor is visible, back is handed to the fragment and the activity does
            // not finish here. It falls through to the default only when no fragment is visible.
            feedFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (feedFragment != null) {
            // Every result is forwarded whatever its requestCode, so the editor must filter the
            // codes it cares about.
            feedFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onTopicSelected(RelatedTopicFragment.RelatedTopic topic){
        feedFragment.setTopic(topic);
    }

    public void onGameSelected(RelatedGameFragment.RelatedGame game) {
        feedFragment.setGame(game);
    }

    public void showTopicFragment(RelatedTopicFragment.RelatedTopic topic){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Created and added only on the first call; later calls reuse the same instance and only
        // update its selection.
        if (topicFragment == null){
            topicFragment = new RelatedTopicFragment();
            ft.add(R.id.fragment_container, topicFragment, "topic");
        }
        topicFragment.setSelectedTopic(topic);
        // The show methods keep one fragment visible at a time, so hiding whichever other fragment
        // is visible is enough.
        if (feedFragment != null && feedFragment.isVisible()) {
            ft.hide(feedFragment);
        } else if (gameFragment != null && gameFragment.isVisible()){
            ft.hide(gameFragment);
        }
        ft.show(topicFragment).commit();
        // The topic list is reloaded with the argument 0L each time the picker is shown.
        topicFragment.loadData(0L);
    }

    public void showFeedFragment(){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Creating the editor here is what lets onCreate rely on it when nothing was restored.
        if (feedFragment == null) {
            feedFragment = new FeedAddFragment();
            ft.add(R.id.fragment_container, feedFragment, "feed");
        }
        if (topicFragment != null && topicFragment.isVisible()) {
            ft.hide(topicFragment);
        } else if (gameFragment != null && gameFragment.isVisible()) {
            ft.hide(gameFragment);
        }
        ft.show(feedFragment).commit();
    }

    public void showGameFragment(RelatedGameFragment.RelatedGame game) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if(gameFragment == null) {
            gameFragment = new RelatedGameFragment();
            ft.add(R.id.fragment_container, gameFragment, "game");
        }
        // Unlike the topic picker, showing the game picker only sets the selection and starts no
        // load.
        gameFragment.setSelectedGame(game);
        if(feedFragment != null && feedFragment.isVisible()) {
            ft.hide(feedFragment);
        } else if(topicFragment != null && topicFragment.isVisible()) {
            ft.hide(topicFragment);
        }
        ft.show(gameFragment).commit();
    }
}
