package com.cyvetec.comic.ui.listener;

/**
 * The single button of a confirm dialog was pressed.
 */
public interface OnConfirmListener {
    void onConfirm();
}
