/*
 * Limits a reply to 300 characters. ReplyActivity attaches this watcher to its edit box, and it
 * reads the cursor position back from that same view on every change.
 */
package com.cyvetec.comic.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.cyvetec.comic.util.UIUtil;

// 禁止输入超过300字
class ReplyTextWatcher
        implements TextWatcher {
    /**
     * Refreshed on every change and used only within afterTextChanged.
     */
    private int selectionStart;
    private int selectionEnd;
    final ReplyActivity activity;

    ReplyTextWatcher(ReplyActivity activity) {
        this.activity = activity;
    }

    /**
     * Over 300 characters, warns and deletes the character before the cursor plus any
     * selection. Editing here re-runs this watcher.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        this.selectionStart = activity.replyEditText.getSelectionStart();
        this.selectionEnd = activity.replyEditText.getSelectionEnd();
        int length = editable.length();
        // Example: pasting until the length is 305 with the cursor at the end. Each pass deletes
        // the single character before the cursor and triggers the watcher again, so five passes
        // bring the text back to 300.
        if (length > 300) {
            UIUtil.showToast(activity, "回复字数不能超过300字");
            editable.delete(this.selectionStart - 1, this.selectionEnd);
            return;
        }
        // Runs only when the text is within the limit, so text is never both trimmed and collapsed
        // in the same pass.
        UIUtil.collapseBlankLines(activity.replyEditText);
    }

    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
    }
}
