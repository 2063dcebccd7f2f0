package com.cyvetec.comic.ui.listener;

/**
 * Two-button dialog callbacks. ConfirmDialog reports onConfirm/onCancel; the plain AlertDialog of
 * UIUtil reports its buttons as onPositiveClick/onNegativeClick, which stand for the same two
 * answers. A listener overrides the pair its dialog calls.
 */
public abstract class AlertDialogClickListener {

    public void onConfirm() {
    }

    public void onCancel() {
    }

    public void onPositiveClick() {
        onConfirm();
    }

    public void onNegativeClick() {
        onCancel();
    }
}
