/*
 * A dialog fragment that asks the reader to confirm or cancel. It is set up through a Builder,
 * which writes straight into one dialog instance, shows it under a tag and can later dismiss it.
 * The buttons report back to an optional listener.
 */
package com.cyvetec.comic.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.cyvetec.comic.ui.listener.AlertDialogClickListener;

/**
 * A confirm / cancel question shown as a dialog fragment. It is set up and shown through its
 * Builder, which also dismisses it.
 */
public class ConfirmDialog extends DialogFragment {

    private int titleRes;
    private int messageRes;
    private AlertDialogClickListener clickListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A resource id of 0 means the part was never set, so it is left out of the dialog.
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        if (messageRes != 0) {
            builder.setMessage(messageRes);
        }
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Without a listener, either button only closes the dialog.
                if (clickListener != null) {
                    clickListener.onConfirm();
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (clickListener != null) {
                    clickListener.onCancel();
                }
            }
        });
        return builder.create();
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        /**
         * Each Builder owns exactly one dialog, and every setter changes that instance before it
         * is shown.
         */
        private final ConfirmDialog dialog = new ConfirmDialog();

        private Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public static Builder create(FragmentManager fragmentManager) {
            return new Builder(fragmentManager);
        }

        public Builder setTitle(int titleRes) {
            dialog.titleRes = titleRes;
            return this;
        }

        public Builder setMessage(int messageRes) {
            dialog.messageRes = messageRes;
            return this;
        }

        public Builder setClickListener(AlertDialogClickListener clickListener) {
            dialog.clickListener = clickListener;
            return this;
        }

        public void show(String tag) {
            dialog.show(fragmentManager, tag);
        }

        public void dismiss() {
            // Does nothing if the dialog is not added. Allowing state loss keeps a dismissal that
            // comes after the host saved its state from throwing.
            if (dialog.isAdded()) {
                dialog.dismissAllowingStateLoss();
            }
        }
    }
}
