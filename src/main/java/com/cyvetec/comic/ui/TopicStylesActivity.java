/*
 * Shows a topic list fragment on a screen of its own: start packs the list id, title, index and
 * source into the launching Intent, and onCreate reads them back to build the fragment once.
 */
package com.cyvetec.comic.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyvetec.comic.R;
import com.cyvetec.comic.ui.base.GestureBaseActivity;
import com.cyvetec.comic.ui.fragment.TopicStylesFragment;

/**
 * A topic list page (TopicStylesFragment) on its own screen, opened from the discover page.
 */
public class TopicStylesActivity extends GestureBaseActivity {

    /**
     * These Intent extra keys are shared by start and onCreate, so a value written under one key
     * must be read back under the same key.
     */
    private static final String EXTRA_LIST_ID = "topic_list_id";
    private static final String EXTRA_TITLE = "topic_list_title";
    private static final String EXTRA_INDEX = "topic_list_index";
    private static final String EXTRA_SOURCE = "topic_list_source";

    public static void start(Context context, String listId, String title, int index, String source) {
        Intent intent = new Intent(context, TopicStylesActivity.class);
        intent.putExtra(EXTRA_LIST_ID, listId);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_INDEX, index);
        intent.putExtra(EXTRA_SOURCE, source);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_styles);
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores it itself and adding another would stack a second copy in the
        // container. A missing index extra reads as -1.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            getSupportFragmentManager().beginTransaction().add(R.id.topic_styles_container,
                    TopicStylesFragment.newInstance(intent.getStringExtra(EXTRA_LIST_ID), intent.getStringExtra(EXTRA_TITLE),
                            intent.getIntExtra(EXTRA_INDEX, -1), intent.getStringExtra(EXTRA_SOURCE))).commit();
        }
    }
}
