package com.cyvetec.comic.listener;

/**
 * Result of an action, with a code and the values that go with it.
 */
public interface OnResultListener {
    void onResult(int code, Object... args);
}
