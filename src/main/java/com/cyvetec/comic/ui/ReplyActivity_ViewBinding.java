/*
 * Fills ReplyActivity's four view fields from the views under a root view, and sets them back to
 * null when unbound.
 */
package com.cyvetec.comic.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvetec.comic.R;

import io.github.rockerhieu.emojicon.EmojiconEditText;

/**
 * Binds the activity's view fields and clears them on unbind; one instance serves one target.
 */
public class ReplyActivity_ViewBinding<T extends ReplyActivity> implements Unbinder {
  protected T target;

  public ReplyActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.belowLayout = Utils.findRequiredViewAsType(source, R.id.reply_dialog_below_ly, "field 'belowLayout'", LinearLayout.class);
    // mParentLayout uses the untyped lookup, so it needs only the id and stays a plain View. The
    // other three fields are checked against their classes.
    target.mParentLayout = Utils.findRequiredView(source, R.id.parent_layout, "field 'mParentLayout'");
    // The reply box must be an EmojiconEditText from the emojicon library, not a plain EditText,
    // or the lookup throws.
    target.replyEditText = Utils.findRequiredViewAsType(source, R.id.reply_dialog_edittext, "field 'replyEditText'", EmojiconEditText.class);
    target.mSendText = Utils.findRequiredViewAsType(source, R.id.reply_dialog_send, "field 'mSendText'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Throws on a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.belowLayout = null;
    target.mParentLayout = null;
    target.replyEditText = null;
    target.mSendText = null;

    this.target = null;
  }
}
