/*
 * Looks up three views of the fragment's layout by id and stores them, typed, into the fragment's
 * fields; unbind() sets those fields back to null and forgets the target.
 */
package com.cyvetec.comic.hybrid;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvetec.comic.R;
import com.cyvetec.comic.ui.view.ActionBar;

/**
 * Binds the fragment's view fields and clears them on unbind; one instance serves one target.
 */
public class HybridWebFragment_ViewBinding<T extends HybridWebFragment> implements Unbinder {
  protected T target;

  public HybridWebFragment_ViewBinding(T target, View source) {
    this.target = target;

    // A required lookup fails with an exception when the id is missing or the view has another
    // type, and the message names the field.
    target.mActionBar = Utils.findRequiredViewAsType(source, R.id.title_actionbar, "field 'mActionBar'", ActionBar.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.activity_webview, "field 'mWebView'", WebView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.activity_webview_progress, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind() throws, since the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mActionBar = null;
    target.mWebView = null;
    target.mProgressBar = null;

    this.target = null;
  }
}
