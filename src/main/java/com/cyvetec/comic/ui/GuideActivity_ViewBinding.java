/*
 * Looks up the guide screen's splash image, guide layout and view pager by resource id and stores
 * them in the target activity's fields. On unbind it sets those three fields back to null.
 */
package com.cyvetec.comic.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvetec.comic.R;

/**
 * Binds the activity's view fields and clears them on unbind; one instance serves one target.
 */
public class GuideActivity_ViewBinding<T extends GuideActivity> implements Unbinder {
  protected T target;

  public GuideActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each typed lookup fails at once if the id is missing or its view is of another class.
    target.mSplashView = Utils.findRequiredViewAsType(source, R.id.splash, "field 'mSplashView'", ImageView.class);
    target.mGuideView = Utils.findRequiredViewAsType(source, R.id.guide, "field 'mGuideView'", RelativeLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a repeated call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSplashView = null;
    target.mGuideView = null;
    target.mViewPager = null;

    this.target = null;
  }
}
