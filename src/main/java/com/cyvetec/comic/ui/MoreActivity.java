package com.cyvetec.comic.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.cyvetec.comic.R;
import com.cyvetec.comic.ui.base.GestureBaseActivity;
import com.cyvetec.comic.ui.fragment.MoreFragment;
import com.cyvetec.comic.ui.view.ActionBar;

/**
 * Settings screen showing a single MoreFragment.
 */
public class MoreActivity extends GestureBaseActivity {

	private MoreFragment moreFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);

		ActionBar actionBar = (ActionBar)findViewById(R.id.title_actionbar);
		actionBar.setTitle(R.string.settings);

		moreFragment = MoreFragment.newInstance();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// replace() swaps out any fragment already in the container, so a recreated activity still
		// ends up with one MoreFragment.
		transaction.replace(R.id.content_main, moreFragment);
		transaction.commit();
	}

}
