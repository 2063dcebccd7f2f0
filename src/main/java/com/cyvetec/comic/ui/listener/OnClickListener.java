package com.cyvetec.comic.ui.listener;

/**
 * Click on a list row or a control, identified by its position or id.
 */
public interface OnClickListener {
    void onClick(int which);
}
