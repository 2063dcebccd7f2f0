package com.cyvetec.comic.ui.fragment;

/**
 * Receives the result of a load.
 */
public interface ToInterface<T> {
    void onResult(T result);
}
