package com.cyvetec.comic.ui.listener;

/**
 * Shows (true) or hides (false) a blocking progress indicator while a request runs.
 */
public interface IProgressShowListener {
    void showProgress(boolean show);
}
