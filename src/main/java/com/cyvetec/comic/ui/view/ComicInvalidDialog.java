package com.cyvetec.comic.ui.view;

import android.app.Activity;
import android.view.View;

import com.cyvetec.comic.R;

/**
 * Tells the reader that a chapter is no longer available. The only way out is the button, which
 * closes the dialog and reports a negative click.
 */
public class ComicInvalidDialog extends CustomDialog {

    private OnNegativeClickListener onNegativeClickListener;

    public ComicInvalidDialog(Activity activity) {
        super(activity, R.layout.dialog_comic_invalid);
        setCancelable(false);
        setViewClickListener(R.id.negative_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onNegativeClickListener != null) {
                    onNegativeClickListener.onNegativeClick();
                }
            }
        });
    }

    public void setOnNegativeClickListener(OnNegativeClickListener onNegativeClickListener) {
        this.onNegativeClickListener = onNegativeClickListener;
    }

    public interface OnNegativeClickListener {
        void onNegativeClick();
    }
}
